/*
 * Downloads the app configuration and passes its sections to the shared managers. The blacklist
 * goes into this object's lists, versions to WHAppVersionManager, links to WHEnvironmentManager,
 * and properties to the license, feature and environment managers. fetchAppConfig starts a GET,
 * and doOnPostExecute parses a 200 body. It then reports dataRefreshDidFinish even when the status
 * was not 200 or parsing failed. Sections are parsed in a fixed order, and a missing or malformed
 * section stops the rest, so the managers for later sections keep their previous configuration.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHAppVersionManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHLicenseManager;
import com.wh.us.utils.WHAPIHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHFetchAppConfig implements WHDownloadTaskListener {

    /**
     * Instance fields
     */
    public String TAG = "WHFetchAppConfig";

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    /**
     * Asset names from the blacklist "file" entries. The list is empty until a config is parsed
     * and is replaced by a new list on each parse.
     */
    private List<String> blackFiles;
    private List<String> blackPrograms;

    /**
     * Constructor
     */
    public WHFetchAppConfig(Activity activity, WHDataRefreshListener listener) {
        this.activity = activity;
        this.dataRefreshListener = listener;

        this.blackFiles = new ArrayList<String>();
        this.blackPrograms = new ArrayList<String>();
    }

    /**
     * Getters and setters
     */
    public List<String> getBlackFiles() {
        return this.blackFiles;
    }

    public List<String> getBlackPrograms() {
        return this.blackPrograms;
    }

    /**
     * Public methods
     */
    public void fetchAppConfig() {
        WHDownloader downloader = new WHDownloader(this, this.activity);

        downloader.setRequestType(WHHttpRequestType.GET);

        String url;
        url = buildConfigUrl();
        Log.i(TAG, "URL: " + url);
        downloader.setRequestURLString(url);

        downloader.addRequestProperty(WHAPIHelper.getUserAgent(this.activity));
        downloader.isJSONType = true;

        downloader.processRequest();
    }

    /**
     * Protected, so a subclass can override the endpoint. "configurations" is appended with no
     * separator to the base URL resource.
     */
    protected String buildConfigUrl() {
        return activity.getString(R.string.app_config_url) + "configurations";
    }

    private void parseAppConfigResponseData(int status, String data) {
        // Non-200 responses leave every stored configuration untouched.
        if (status != HttpURLConnection.HTTP_OK) {
            return;
        }

        // The section key names come from string resources rather than literals.
        String blacklistKey = activity.getString(R.string.json_app_config_blacklist_key);
        String versionsKey = activity.getString(R.string.json_app_config_versions_key);
        String linksKey = activity.getString(R.string.json_app_config_links_key);
        String propertiesKey = activity.getString(R.string.json_app_config_properties_key);

        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(data);
            // getJSONObject and getJSONArray throw when a key is missing, so the helpers' null
            // checks never see a missing section. For example, a response without the versions key
            // keeps the new blacklist but skips versions, links and properties.
            parseAndSaveBlackListData(jsonObject.getJSONObject(blacklistKey));
            parseAndSaveVersionsData(jsonObject.getJSONObject(versionsKey));
            parseAndSaveLinksData(jsonObject.getJSONObject(linksKey));
            parseAndSavePropertiesData(jsonObject.getJSONArray(propertiesKey));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void parseAndSaveBlackListData(JSONObject jsonBlackList) throws JSONException {
        if (jsonBlackList == null) {
            return;
        }

        // Both lists are reset before filling, so a config without "file" or "program" clears the
        // previous entries.
        this.blackFiles = new ArrayList<String>();
        this.blackPrograms = new ArrayList<String>();

        if (jsonBlackList.has("file")) {
            JSONArray jsonBlackFiles = jsonBlackList.getJSONArray("file");
            for (int index = 0; index < jsonBlackFiles.length(); index++) {
                JSONObject jsonBlackFile = jsonBlackFiles.getJSONObject(index);
                // Entries without assetName are skipped. A non-object element makes getJSONObject
                // throw, which ends parsing of the whole config.
                if (jsonBlackFile.has("assetName")) {
                    String assetName = jsonBlackFile.getString("assetName");
                    this.blackFiles.add(assetName);
                    Log.i(TAG, "BlackList Files: " + assetName);
                }
            }

        }

        if (jsonBlackList.has("program")) {
            JSONArray jsonBlackPrgs = jsonBlackList.getJSONArray("program");
            for (int index = 0; index < jsonBlackPrgs.length(); index++) {
                JSONObject jsonBlackPrg = jsonBlackPrgs.getJSONObject(index);
                if (jsonBlackPrg.has("assetName")) {
                    String assetName = jsonBlackPrg.getString("assetName");
                    this.blackPrograms.add(assetName);
                    Log.i(TAG, "BlackList Programs: " + assetName);
                }
            }

        }
    }

    private void parseAndSaveVersionsData(JSONObject versions) throws JSONException {

        if (versions == null) {
            return;
        }

        WHAppVersionManager.shared().setConfig(this.activity, versions);
    }

    private void parseAndSaveLinksData(JSONObject links) throws JSONException {
        if (links == null) {
            return;
        }

        WHEnvironmentManager.shared().setConfig(this.activity, links);
    }

    private void parseAndSavePropertiesData(JSONArray properties) throws JSONException {
        if (properties == null) {
            return;
        }

        // The same array goes to three managers in this order; an exception thrown by an earlier
        // manager means the later ones are not called.
        WHLicenseManager.shared().setConfig(this.activity, properties);
        WHFeatureManager.shared().setConfig(this.activity, properties);
        WHEnvironmentManager.shared().setProperties(this.activity, properties);
    }

    /**
     * WHDownloadTaskListener implementation
     *
     */
    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void doOnPostExecute(int status, String data) {
        // Parsing runs before the finish notification, so the listener can read the blacklist and
        // manager settings as soon as it is told.
        parseAppConfigResponseData(status, data);

        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void downloadDidFinish(String data) {
        // Do nothing
    }

    @Override
    public void downloadWithError(int status) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(status, TAG);
        }
    }

}
