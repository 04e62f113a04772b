package com.wh.us.utils;

import static org.junit.Assert.assertEquals;

import com.wh.us.misc.WHInValidWagerType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WHUtilityTest {
    private TimeZone defaultTimeZone;

    @Before
    public void setUp() {
        defaultTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultTimeZone);
    }

    @Test
    public void formatsMoneyWithTwoDecimalsRoundedHalfUp() {
        assertEquals("1,234.50", WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas("1234.5", false));
        assertEquals("$1,000,000.01", WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas("1000000.005", true));
        assertEquals("", WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas("n/a", false));
        // A wager field keeps a plain number it can parse back.
        assertEquals("1234.57", WHUtility.getPrettyDollarAmount(" 1234.567"));
        assertEquals("5.00", WHUtility.getPrettyDollarAmount("5"));
        assertEquals("", WHUtility.getPrettyDollarAmount(""));
    }

    @Test
    public void showsServerTimesInTheDeviceTimeZone() {
        String startsAt = "2024-09-09T03:05:00Z";
        assertEquals("Sun", WHUtility.getDayNameInWeekStringFromDateAndTimeString(startsAt));
        assertEquals("Sep 8", WHUtility.getDateStringFromDateAndTimeString(startsAt));
        assertEquals("8:05 PM", WHUtility.getTimeStringFromDateAndTimeString(startsAt));
        String effectiveAt = "2024-12-31T23:30:00.000-05:00";
        assertEquals("12/31/2024", WHUtility.getDateStringWithSlashesFromISO8601String(effectiveAt));
        assertEquals("8:30 PM", WHUtility.getTimeStringFromISO8601String(effectiveAt));
        assertEquals("", WHUtility.getTimeStringFromISO8601String("tomorrow"));
    }

    @Test
    public void refusesAWagerThatIsNotAPositiveNumber() {
        assertEquals(WHInValidWagerType.INVALID, WHUtility.isValidWager(null, "5,00"));
        assertEquals(WHInValidWagerType.INVALID, WHUtility.isValidWager(null, "-5"));
    }
}
