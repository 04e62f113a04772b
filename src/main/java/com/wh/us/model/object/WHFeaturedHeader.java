package com.wh.us.model.object;

import android.graphics.Bitmap;

/**
 * The featured header above the sports list: its background image and two lines of text.
 */
public class WHFeaturedHeader {
    private Bitmap backgroundImage;
    private String headerText;
    private String subHeaderText;

    public WHFeaturedHeader(Bitmap backgroundImage, String headerText, String subHeaderText) {
        this.backgroundImage = backgroundImage;
        this.headerText = headerText;
        this.subHeaderText = subHeaderText;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getSubHeaderText() {
        return subHeaderText;
    }
}
