/*
 * Plain holder for a titled link: its url, a feature string, and two flags for whether to post to
 * it and whether to open it in a browser.
 */
package com.wh.us.model.object;

public class WHExternalLink {
    private String title;
    private String url;
    private String featureString;
    private boolean shouldPost;
    private boolean shouldOpenInBrowser;
    /**
     * An instance field, so each object computes its own copy of the class's simple name.
     */
    public String TAG = WHExternalLink.class.getSimpleName();


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFeatureString() {
        return featureString;
    }

    public void setFeatureString(String featureString) {
        this.featureString = featureString;
    }

    public boolean isShouldPost() {
        return shouldPost;
    }

    public void setShouldPost(boolean shouldPost) {
        this.shouldPost = shouldPost;
    }

    public boolean isShouldOpenInBrowser() {
        return shouldOpenInBrowser;
    }

    public void setShouldOpenInBrowser(boolean shouldOpenInBrowser) {
        this.shouldOpenInBrowser = shouldOpenInBrowser;
    }
}
