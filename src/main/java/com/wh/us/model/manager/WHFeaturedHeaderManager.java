package com.wh.us.model.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wh.us.interfaces.WHFeaturedHeaderDownloadListener;
import com.wh.us.interfaces.WHParseDownloadListener;
import com.wh.us.model.object.WHFeaturedHeader;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the featured header from the configured image URL and texts, keeping it in memory once
 * its image has been downloaded.
 */
public class WHFeaturedHeaderManager implements WHFeaturedHeaderDownloadListener {

    private static final String TAG = "WHFeaturedHeaderManager";
    private static WHFeaturedHeaderManager featuredHeaderManager;

    private WHParseDownloadListener parseDownloadListener;
    private WHFeaturedHeader featureHeader;
    private String featureHeaderImageUrl;
    private String downloadingImageUrl;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The listener given last hears the outcome of a download.
     */
    public static WHFeaturedHeaderManager shareManager(Context context, WHParseDownloadListener listener) {
        if (featuredHeaderManager == null) {
            featuredHeaderManager = new WHFeaturedHeaderManager();
        }
        featuredHeaderManager.parseDownloadListener = listener;
        return featuredHeaderManager;
    }

    public WHFeaturedHeader getFeatureHeader() {
        return featureHeader;
    }

    /**
     * True when the header of the configured image URL is already loaded. Otherwise false; when an
     * image URL is configured its download starts, and the listener then gets the header or an
     * error.
     */
    public boolean loadHeaderFromCached() {
        String imageUrl = WHEnvironmentManager.shared().getFeatureHeaderImageUrl();
        if (featureHeader != null && imageUrl.equals(featureHeaderImageUrl)) {
            return true;
        }
        featureHeader = null;
        if (!WHUtility.isEmpty(imageUrl) && !imageUrl.equals(downloadingImageUrl)) {
            downloadImage(imageUrl);
        }
        return false;
    }

    private void downloadImage(final String imageUrl) {
        downloadingImageUrl = imageUrl;
        Request request;
        try {
            request = new Request.Builder().url(imageUrl).get().build();
        } catch (IllegalArgumentException e) {
            downloadFailedWithError(WHConstant.HTTP_STATUS_BASE_URL_UNAVAILABLE, e);
            return;
        }
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    public void run() {
                        downloadFailedWithError(0, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int statusCode = response.code();
                byte[] bytes = response.body().bytes();
                final Bitmap bitmap = statusCode == WHConstant.HTTP_STATUS_CODE_SUCCESS
                        ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                handler.post(new Runnable() {
                    public void run() {
                        if (bitmap == null) {
                            int error = statusCode == WHConstant.HTTP_STATUS_CODE_SUCCESS ? WHConstant.JSON_DATA_PARSE_ERROR : statusCode;
                            downloadFailedWithError(error, null);
                        } else if (imageUrl.equals(downloadingImageUrl)) {
                            downloadImageFinished(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void downloadImageFinished(Bitmap imageBmp) {
        WHEnvironmentManager environmentManager = WHEnvironmentManager.shared();
        featureHeaderImageUrl = downloadingImageUrl;
        downloadingImageUrl = null;
        String headerText = environmentManager.getFeatureHeaderTitleText();
        String subHeaderText = environmentManager.getFeatureHeaderContentText();
        // Empty texts are passed as null, so the header hides their lines.
        featureHeader = new WHFeaturedHeader(imageBmp, WHUtility.isEmpty(headerText) ? null : headerText,
                WHUtility.isEmpty(subHeaderText) ? null : subHeaderText);
        if (parseDownloadListener != null) {
            parseDownloadListener.featureHeaderDownloadDidFinished(featureHeader);
        }
    }

    @Override
    public void downloadFailedWithError(int errorCode, Exception error) {
        Log.i(TAG, "downloadFailedWithError: " + errorCode, error);
        downloadingImageUrl = null;
        if (parseDownloadListener != null) {
            parseDownloadListener.downloadWithError(errorCode);
        }
    }
}
