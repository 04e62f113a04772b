/*
 * Recognises NMEA sentences by their first comma-separated field and copies the values they carry
 * into a GpsLocation. A static table maps each supported sentence tag to a SentenceParser.
 * isNmeaSentence checks that table, and parseSentence looks up the parser, runs it, and then marks
 * the location stale whether or not parsing succeeded. Each parser checks its field count and
 * required fields and returns false without writing anything if a coordinate fails to parse.
 * Otherwise it sets the fields it covers.
 */
package com.velvetec.location;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class NmeaParser
{
    /**
     * Keys include the leading dollar sign and are upper case; lookups upper-case the first field
     * to match.
     */
    private static final Map<String, SentenceParser> PARSERS = new LinkedHashMap<String, SentenceParser>();

    static
    {
        PARSERS.put("$GPGGA", new GgaSentenceParser());
        PARSERS.put("$GPGLL", new GglSentenceParser());
        PARSERS.put("$GPRMC", new RmcSentenceParser());
        PARSERS.put("$GPRMZ", new RmzSentenceParser());
        PARSERS.put("$GPVTG", new VtgSentenceParser());
    }

    private static boolean isBlank(String s)
    {
        return TextUtils.isEmpty(s);
    }

    /**
     * Splits ddmm.mmmm into two degree digits and minutes. For example, 4807.038 with S gives
     * -(07.038/60 + 48) = -48.1173. Any parse failure returns Float.MAX_VALUE, which callers treat
     * as invalid.
     */
    private static float parseLatitude(String src, String dir)
    {
        try
        {
            float lat = (Float.parseFloat(src.substring(2)) / 60 + Float.parseFloat(src.substring(0, 2)));
            return dir.startsWith("S") ? -lat : lat;
        }
        catch (Exception e)
        {
            return Float.MAX_VALUE;
        }
    }

    /**
     * Works like latitude but with three degree digits. For example, 01131.000 with W gives
     * -(31.000/60 + 11) = -11.5167.
     */
    private static float parseLongitude(String src, String dir)
    {
        try
        {
            float lng = (Float.parseFloat(src.substring(3)) / 60 + Float.parseFloat(src.substring(0, 3)));
            return dir.startsWith("W") ? -lng : lng;
        }
        catch (Exception e)
        {
            return Float.MAX_VALUE;
        }
    }

    public interface SentenceParser
    {
        boolean parse(String[] params, GpsLocation dst);
    }

    public static boolean isNmeaSentence(String sentence)
    {
        if (TextUtils.isEmpty(sentence))
            return false;

        // Only the part before the first comma decides. For example, $gpgga,... is accepted
        // because it is upper-cased before the lookup.
        String[] params = sentence.split(",");
        return (0 < params.length && PARSERS.containsKey(params[0].toUpperCase()));
    }

    /**
     * Anything without a leading dollar sign returns false and leaves dst untouched.
     */
    public static boolean parseSentence(String sentence, GpsLocation dst)
    {
        if (sentence.startsWith("$"))
        {
            String[] params = sentence.split(",");
            if (0 == params.length)
                return false;

            String key = params[0].toUpperCase();
            boolean res = false;

            if (PARSERS.containsKey(key))
                res = PARSERS.get(key).parse(params, dst);

            // Runs even when the parser rejected the sentence or no parser matched, so every
            // dollar-prefixed sentence can stamp the location.
            dst.markStale();

            return res;
        }

        return false;
    }

    private static class GgaSentenceParser implements SentenceParser
    {
        @Override
        public boolean parse(String[] params, GpsLocation dst)
        {
            // Fields 1-5, 7 and 9 must be present; field 1 is stored as the bearing correction, field
            // 7 as the satellite count.
            if (params.length < 10 || isBlank(params[1]) || isBlank(params[2]) ||
                    isBlank(params[3]) || isBlank(params[4]) || isBlank(params[5]) || isBlank(params[7]) || isBlank(params[9]))
                return false;

            float lat = parseLatitude(params[2], params[3]);
            // A coordinate that failed to parse stops the parser before any field of dst is set.
            if (lat >= Float.MAX_VALUE)
                return false;

            float lng = parseLongitude(params[4], params[5]);
            if (lng >= Float.MAX_VALUE)
                return false;

            dst.setLatitude(lat);
            dst.setLongitude(lng);
            dst.setBearingCorrection(Float.parseFloat(params[1]));
            dst.setSatelliteCount(Integer.parseInt(params[7]));
            dst.setAltitude(Float.parseFloat(params[9]));
            return true;
        }
    }

    /**
     * Reads latitude from fields 1 and 2 and longitude from 3 and 4, and stores field 5 as the
     * bearing correction.
     */
    private static class GglSentenceParser implements SentenceParser
    {
        @Override
        public boolean parse(String[] params, GpsLocation dst)
        {
            if (params.length < 6 || isBlank(params[1]) || isBlank(params[2]) ||
                    isBlank(params[3]) || isBlank(params[4]) || isBlank(params[5]))
                return false;

            float lat = parseLatitude(params[1], params[2]);
            if (lat >= Float.MAX_VALUE)
                return false;

            float lng = parseLongitude(params[3], params[4]);
            if (lng >= Float.MAX_VALUE)
                return false;

            dst.setLatitude(lat);
            dst.setLongitude(lng);
            dst.setBearingCorrection(Float.parseFloat(params[5]));
            return true;
        }
    }

    private static class RmcSentenceParser implements SentenceParser
    {
        @Override
        public boolean parse(String[] params, GpsLocation dst)
        {
            // Field 2 is not checked. Fields 1 and 3 to 8 must be present, with field 1 stored as
            // the bearing correction, field 7 as the speed and field 8 as the bearing.
            if (params.length < 9 || isBlank(params[1]) || isBlank(params[3]) || isBlank(params[4]) ||
                    isBlank(params[5]) || isBlank(params[6]) || isBlank(params[7]) || isBlank(params[8]))
                return false;

            float lat = parseLatitude(params[3], params[4]);
            if (lat >= Float.MAX_VALUE)
                return false;

            float lng = parseLongitude(params[5], params[6]);
            if (lng >= Float.MAX_VALUE)
                return false;

            dst.setLatitude(lat);
            dst.setLongitude(lng);
            dst.setBearingCorrection(Float.parseFloat(params[1]));
            dst.setSpeed(Float.parseFloat(params[7]));
            dst.setBearing(Float.parseFloat(params[8]));
            return true;
        }
    }

    private static class RmzSentenceParser implements SentenceParser
    {
        @Override
        public boolean parse(String[] params, GpsLocation dst)
        {
            // Only field 1 is read, and it is stored as the altitude.
            if (params.length < 2 || isBlank(params[1]))
                return false;

            dst.setAltitude(Float.parseFloat(params[1]));
            return true;
        }
    }

    private static class VtgSentenceParser implements SentenceParser
    {
        @Override
        public boolean parse(String[] params, GpsLocation dst)
        {
            // Only field 5 is read, as the speed.
            if (params.length < 6 || isBlank(params[5]))
                return false;

            dst.setSpeed(Float.parseFloat(params[5]));
            return true;
        }
    }
}
