package com.wh.us.model.object;

/**
 * A model for the navigation drawer item
 **/
public class WHNavigationDrawerItem {

    /**
     * Plain drawer entry; an item either opens an external link or is an in-app entry.
     */
    private String title;
    private int lightIconId;
    private WHExternalLink externalLink;

    /**
     * @param title       the title to display in this menu item
     * @param lightIconId the icon for this menu item
     */
    public WHNavigationDrawerItem(String title, int lightIconId, WHExternalLink externalLink) {
        this.title = title;
        this.lightIconId = lightIconId;
        this.externalLink = externalLink;
    }

    public String getTitle() {
        return title;
    }

    public WHExternalLink getExternalLink()
    {
        return externalLink;
    }

    public int getLightIconId() {
        return lightIconId;
    }

    public boolean isExternalLinkItem()
    {
        // A null link is what marks an in-app item.
        return (externalLink != null);
    }
}
