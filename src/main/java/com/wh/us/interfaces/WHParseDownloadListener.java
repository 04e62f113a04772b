/*
 * Delivers a downloaded featured header, or an error code when the download fails.
 */
package com.wh.us.interfaces;

import com.wh.us.model.object.WHFeaturedHeader;

public interface WHParseDownloadListener {
    void featureHeaderDownloadDidFinished(WHFeaturedHeader featuredHeader);
    void downloadWithError(int errorCode);
}
