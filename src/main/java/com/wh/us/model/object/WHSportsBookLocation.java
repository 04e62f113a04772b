package com.wh.us.model.object;

import com.wh.us.utils.WHUtility;

/**
 * A sportsbook location as parsed from the locations endpoints, with the beacon regions used to
 * confirm a visit. errorMessage holds the server's "error" text when it sent one instead.
 */
public class WHSportsBookLocation {
    private String id;
    private String name;
    private String streetAddress;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String phone;
    private String website;
    private double latitude;
    private double longitude;
    private WHBeacon primaryBeacon;
    private WHBeacon secondaryBeacon;
    private String errorMessage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The id as a number, -1 when it isn't one.
     */
    public int getIdInt() {
        return WHUtility.parseInteger(id, -1);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public WHBeacon getPrimaryBeacon() {
        return primaryBeacon;
    }

    public void setPrimaryBeacon(WHBeacon primaryBeacon) {
        this.primaryBeacon = primaryBeacon;
    }

    public WHBeacon getSecondaryBeacon() {
        return secondaryBeacon;
    }

    public void setSecondaryBeacon(WHBeacon secondaryBeacon) {
        this.secondaryBeacon = secondaryBeacon;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The postal address on one line, e.g. "3131 Las Vegas Blvd S, Las Vegas, NV 89109"; missing
     * parts are left out.
     */
    public String toDisplayString() {
        String cityLine = join(" ", state, zip);
        return join(", ", streetAddress, city, cityLine);
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (WHUtility.isEmpty(part)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part.trim());
        }
        return builder.toString();
    }
}
