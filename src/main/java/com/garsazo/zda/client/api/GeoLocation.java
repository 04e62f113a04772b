package com.garsazo.zda.client.api;

import com.garsazo.zda.agent.location.GeoDistance;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The GeoLocation class abstracts a device location.  It provides methods to get the
 * location information and to display the object as a string.
 *
 */
public class GeoLocation {
    /**
     * Device latitude.
     */
    protected double latitude = 0.0;

    /**
     * Device longitude.
     */
    protected double longitude = 0.0;

    /**
     * Location acquisition mechanism.
     */
    protected String method = "Unknown";

    /**
     * Location accuracy in meters.
     */
    protected double accuracy = 0.0;

    /**
     * Time location was received as ms since 1-1-1970.
     */
    protected long timestamp = 0;

    /**
     * Device speed
     */
    protected double speed = 0.0;

    public GeoLocation() {
    }

    public GeoLocation(double latitude, double longitude, double accuracy, long timestamp, String method, double speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.method = method;
        this.speed = speed;
    }

    public GeoLocation(GeoLocation location) {
        latitude = location.latitude;
        longitude = location.longitude;
        method = location.method;
        accuracy = location.accuracy;
        timestamp = location.timestamp;
        speed = location.speed;
    }

    /**
     * @return The location accuracy in precision area
     */
    public double getAccuracy() {
        return accuracy;
    }

    /**
     * Result is in metres: the distance is computed with an earth radius of 6376.5, taken as
     * kilometres, then multiplied by 1000. Longitude is passed before latitude for both points.
     */
    public double getDistanceTo(GeoLocation location) {
        double distance = (GeoDistance.distance(getLongitude(), getLatitude(),
                location.getLongitude(), location.getLatitude(),
                6376.5) * 1000);

        return distance;
    }

    /**
     * @return The device latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return The device longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @return The location retrieval method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @return device speed
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * @return The timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Always true in this class, so the Valid line in toString is always true.
     */
    public boolean isValid() {
        return true;
    }

    public void setAccuracy(double accuracy_) {
        accuracy = accuracy_;
    }

    public void setLatitude(double latitude_) {
        latitude = latitude_;
    }

    public void setLongitude(double longitude_) {
        longitude = longitude_;
    }

    public void setMethod(String method_) {

        method = method_;
    }

    public void setSpeed(double speed_) {
        speed = speed_;
    }

    public void setTimestamp(long timestamp_) {
        timestamp = timestamp_;
    }

    /**
     * Builds a string representation of this location object.
     *
     * @return String representation of this location.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Valid=" + isValid() + "\n");
        buffer.append("Latitude=" + getLatitude() + "\n");
        buffer.append("Longitude=" + getLongitude() + "\n");
        buffer.append("Method=" + getMethod() + "\n");
        buffer.append("Accuracy=" + getAccuracy() + "\n");
        buffer.append("Speed=" + getSpeed() + "\n");

        // append the timestamp as local date and time
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        Date date = new Date(getTimestamp());
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at zero, so one is added; January prints as 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int seconds = cal.get(Calendar.SECOND);
        // Fields are not zero padded; 5 past 9 on 3 March prints as 9:5 on -3-3.
        buffer.append("Timestamp=").append(year).append("-").append(month)
              .append("-").append(day).append(" ").append(hours).append(":")
              .append(minutes).append(":").append(seconds).append("\n");

        return buffer.toString();
    }
}
