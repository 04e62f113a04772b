/*
 * Time helpers: a clamped count calculation, and a writer that appends the current GMT time as
 * year-month-day hour:minute:second.millis to a StringBuilder, using StringUtils.appendPadded for
 * fixed-width fields.
 */
package com.garsazo.common.util;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils
{
    /**
     * Returns requested - planned + dateDiff, clamped to 0..requested, or 0 when dateDiff is not
     * positive. Example: diff 3, planned 10, requested 8 gives 1; diff 5, planned 0, requested 4
     * gives 9, clamped to 4.
     */
    public static int remainingCount(long aDateDiff, long aNumberPlanned, int aNumberRequested)
    {
        int lNumberAvg;
        if (aDateDiff <= 0)
        {
            lNumberAvg = 0;
        }
        else
        {
            lNumberAvg = (int)Math.max(0, ((aNumberRequested - aNumberPlanned) + aDateDiff));
            lNumberAvg = Math.min(lNumberAvg, aNumberRequested);
        }

        return lNumberAvg;
    }

    public static void appendTimestamp(StringBuilder aBuilder)
    {
        Calendar lCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        aBuilder.append(String.valueOf(lCal.get(Calendar.YEAR)));
        aBuilder.append('-');
        // Calendar.MONTH counts from 0, so +1 yields 1..12.
        StringUtils.appendPadded(aBuilder, String.valueOf(lCal.get(Calendar.MONTH) + 1), 2, '0', true);
        aBuilder.append('-');
        StringUtils.appendPadded(aBuilder, String.valueOf(lCal.get(Calendar.DAY_OF_MONTH)), 2, '0', true);
        aBuilder.append(' ');
        StringUtils.appendPadded(aBuilder, String.valueOf(lCal.get(Calendar.HOUR_OF_DAY)), 2, '0', true);
        aBuilder.append(':');
        StringUtils.appendPadded(aBuilder, String.valueOf(lCal.get(Calendar.MINUTE)), 2, '0', true);
        aBuilder.append(':');
        StringUtils.appendPadded(aBuilder, String.valueOf(lCal.get(Calendar.SECOND)), 2, '0', true);
        aBuilder.append('.');
        // Milliseconds are padded to three digits, so 7 becomes "007".
        StringUtils.appendPadded(aBuilder, String.valueOf(lCal.get(Calendar.MILLISECOND)), 3, '0', true);
    }
}
