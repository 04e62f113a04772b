package com.wh.us.model.accountcreation;

import com.wh.us.utils.WHUtility;

/**
 * The applicant's address as read from the scanned ID or typed in during sign-up.
 */
public class WHACAddress {
    private String street1;
    private String street2;
    private String city;
    private String state;
    private String zip;

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * The full address on one line, e.g. "1 Main St Apt 2, Reno, NV 89501"; the ID screen and the
     * analytics event show this.
     */
    @Override
    public String toString() {
        String street = WHUtility.isEmpty(street2) ? valueOf(street1) : valueOf(street1) + " " + street2;
        return street + ", " + valueOf(city) + ", " + valueOf(state) + " " + valueOf(zip);
    }

    private static String valueOf(String part) {
        return part == null ? "" : part;
    }
}
