/*
 * Holds one parlay card selection row: its number, description and status, plus a timestamp
 * string. The date and time getters reformat that timestamp for display.
 */
package com.wh.us.model.parlaycards;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WHParlayCardEntry {
    private String parlayCardSelectionNumber, parlayCardSelectionDescription, parlayCardSelectionStatus;
    private String date, time;

    public String getParlayCardSelectionNumber() {
        return parlayCardSelectionNumber;
    }

    public void setParlayCardSelectionNumber(String parlayCardSelectionNumber) {
        this.parlayCardSelectionNumber = parlayCardSelectionNumber;
    }

    public String getParlayCardSelectionDescription() {
        return parlayCardSelectionDescription;
    }

    public void setParlayCardSelectionDescription(String parlayCardSelectionDescription) {
        this.parlayCardSelectionDescription = parlayCardSelectionDescription;
    }

    public String getParlayCardSelectionStatus() {
        return parlayCardSelectionStatus;
    }

    public void setParlayCardSelectionStatus(String parlayCardSelectionStatus) {
        this.parlayCardSelectionStatus = parlayCardSelectionStatus;
    }

    /**
     * Parses the stored value with "yyyy-MM-dd'T'HH:mm:ssZ", where Z expects an offset such as
     * +0000. It reformats the result as "dd MMM yyyy" using the default locale and time zone. If
     * the value is null or does not match, the stack trace is printed and the raw string is
     * returned.
     */
    public String getDate() {
        String formattedDate = this.date;
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(this.date);
            formattedDate = new SimpleDateFormat("dd MMM yyyy").format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Derives the time from the value given to setDate, using the same input pattern. It outputs a
     * 12-hour clock with an AM/PM marker. On failure it returns that raw string.
     */
    public String getTime() {
        String formattedTime = this.date;
        Date time = null;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(this.date);
            formattedTime = new SimpleDateFormat("hh:mm:ss aa").format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedTime;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void getFormattedDateTime() {

    }
}
