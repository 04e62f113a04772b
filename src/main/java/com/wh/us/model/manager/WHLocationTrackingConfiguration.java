/*
 * Holds GPS tracking limits for one shared instance, storing the durations as millisecond longs.
 * Setters take seconds and multiply by 1000, except setGpsQueryRateAtBorder, which stores its
 * argument as is, and setGpsMaxAccuracy, which keeps meters. Most getters substitute a default
 * when the stored value is zero or negative and write that default back, so later reads see it.
 */
package com.wh.us.model.manager;

public class WHLocationTrackingConfiguration {

    /*
     * Settings for LBS (Location Based Services) tracking.
     */

    private static WHLocationTrackingConfiguration locationTrackingConfig;

    private long gpsMaxAge;
    private long gpsQueryRateAtBorder;
    private double gpsMaxAccuracy;  //accuracy
    private long gpsQueryRate;
    private long gpsTimeoutAtBorder;
    private long gpsTimeout;  //timeout

    private final static double DEFAULT_MAX_AGE_IN_SECONDS = 60.0;
    private final static double DEFAULT_MAX_ACCURACY_IN_METERS = 500.0;
    private final static double DEFAULT_QUERY_RATE_MINUTES = 2.0;
    private final static double DEFAULT_TIMEOUT_IN_SECONDS = 120.0;

    /**
     * Defaults: a 60 s max age becomes 60000 ms, accuracy is 500 m, a query rate of 2.0 becomes
     * 2000 ms, and a 120 s timeout becomes 120000 ms. The border timeout and border query rate
     * stay 0.
     */
    protected WHLocationTrackingConfiguration() {
        setGpsMaxAge(DEFAULT_MAX_AGE_IN_SECONDS);
        setGpsMaxAccuracy(DEFAULT_MAX_ACCURACY_IN_METERS);
        setGpsQueryRate(DEFAULT_QUERY_RATE_MINUTES);
        setGpsTimeout(DEFAULT_TIMEOUT_IN_SECONDS);
    }

    public static WHLocationTrackingConfiguration shareConfiguration(){
        if (locationTrackingConfig == null) {
            locationTrackingConfig = new WHLocationTrackingConfiguration();
        }
        return locationTrackingConfig;
    }

    public long getGpsTimeoutInMilliseconds() {
        // Example: setGpsTimeout(0.0004) truncates to 0 ms, so this returns and stores 120000.
        long timeout = gpsTimeout > 0 ? gpsTimeout : 1000 * 120;
        gpsTimeout = timeout;
        return timeout;
    }

    public void setGpsTimeout(double gpsTimeoutInSeconds) {
        gpsTimeout = (long) (gpsTimeoutInSeconds * 1000);
    }

    public long getGpsTimeoutAtBorderInMilliseconds() {
        long gpsTimeoutOnBorder = gpsTimeoutAtBorder > 0 ? gpsTimeoutAtBorder : 1000 * 120;
        gpsTimeoutAtBorder = gpsTimeoutOnBorder;
        return gpsTimeoutOnBorder;
    }

    /**
     * The argument is treated as seconds and multiplied by 1000, with the fraction truncated.
     */
    public void setGpsTimeoutAtBorderInMilliSeconds(double gpsTimeoutAtBorderInSeconds) {
        this.gpsTimeoutAtBorder = (long) (gpsTimeoutAtBorderInSeconds * 1000);
    }

    public double getGpsMaxAccuracyInMeters() {
        double accuracyInMeters = gpsMaxAccuracy > 0 ? gpsMaxAccuracy: DEFAULT_MAX_ACCURACY_IN_METERS;
        gpsMaxAccuracy = accuracyInMeters;
        return  accuracyInMeters;
    }

    public void setGpsMaxAccuracy(double accuracy) {
        this.gpsMaxAccuracy = accuracy;
    }

    public long getGpsQueryRateInMilliseconds() {
        // A zero or negative rate falls back to 2000 ms.
        long gpsQueryRate = this.gpsQueryRate > 0 ? this.gpsQueryRate : 1000 * 2;
        this.gpsQueryRate = gpsQueryRate;
        return gpsQueryRate;
    }

    public void setGpsQueryRate(double gpsQueryRateInSeconds) {
        gpsQueryRate = (long) (gpsQueryRateInSeconds * 1000);
    }

    public long getGpsMaxAgeInMilliseconds() {
        long gpsMaxAge = this.gpsMaxAge > 0 ? this.gpsMaxAge: 1000 * 60;
        this.gpsMaxAge = gpsMaxAge;
        return this.gpsMaxAge;
    }

    public void setGpsMaxAge(double gpsMaxAgeSeconds) {
        this.gpsMaxAge = (long) (gpsMaxAgeSeconds * 1000);
    }

    public long getGpsQueryRateAtBorder() {
        return gpsQueryRateAtBorder;
    }

    public void setGpsQueryRateAtBorder(double gpsQueryRateAtBorder) {
        // Its getter has no fallback, so a value that was never set reads as 0; the cast truncates
        // fractions.
        this.gpsQueryRateAtBorder = (long) gpsQueryRateAtBorder;
    }
}
