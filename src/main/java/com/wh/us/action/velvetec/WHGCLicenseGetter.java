/*
 * Supplies the VelveTec license to one data-refresh listener, reporting start, finish or error
 * under TAG. doGet either serves a license held in memory, or one in storage whose expiry is still
 * in the future, or issues a GET to the environment's license URL. The reply flows through
 * doOnPostExecute, handleDownloadDidSuccess and parseJSON, which stores the license and expiry
 * string together so a later doGet can reuse them. Callers read the result with getLicense after
 * the finish callback.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Fetches the VelveTec license, reusing the stored copy until its expiry date has passed.
 */
@Instrumented
public class WHGCLicenseGetter implements WHDownloadTaskListener {

    public static final String TAG = "WHGCLicenseGetter";

    private static final String LICENSE_KEY = "license";
    private static final String EXPIRE_DATE_KEY = "expires";
    /**
     * Parses both stored and downloaded expiry strings; Z expects a numeric offset such as +0000
     * after the seconds, and any other form makes getParsedDate return null.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

    private WHDownloader downloader;
    private WHDataRefreshListener dataRefreshListener;
    private WHDataStorageManager storageManager;

    private String license;
    private Activity activity;
    private Date expireDate;
    private String licenseUrl;

    public WHGCLicenseGetter(Activity activity, WHDataRefreshListener dataRefreshListener){
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        this.licenseUrl = WHEnvironmentManager.shared().getVelveTecLicenceUrl();
        this.storageManager = WHDataStorageManager.shareManager(activity);
    }

    /**
     *
     * @param forceLoad boolean flag to force fetch from server and skip cache
     */
    public void doGet(boolean forceLoad){
        Log.i(TAG, "doGet() started");
        // forceLoad wipes the stored license and expiry instead of reading them, so later calls
        // cannot reuse them either.
        if(forceLoad){
            saveValuesToStore(null, null);
        } else {
            setLicenseFromStore();
        }

        // A license already known finishes at once, with start then finish under TAG, so the
        // locator moves straight on to the geo packet; otherwise the result comes back through
        // doOnPostExecute.
        if(license!=null){
            doOnPreExecute();
            dataRefreshListener.dataRefreshDidFinish(TAG);
        } else {
            initDownloader();
            downloader.processRequest();
        }
    }

    private void initDownloader(){
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.setRequestType(WHHttpRequestType.GET);
        downloader.setRequestURLString(licenseUrl);
    }

    private void setLicenseFromStore(){
        expireDate = getParsedDate(storageManager.getVelveTecLicenseExpire());
        // Stored values count only when the expiry is strictly after now; an empty or unparsable
        // expiry is treated as stale and the stored license is not read.
        if(expireDate!=null && expireDate.after(new Date())){
            Log.i(TAG, "existing fresh license available. Skipping download.");
            license = storageManager.getVelveTecLicense();
        } else {
            expireDate = null;
        }
    }

    private void handleDownloadDidSuccess(String responseText){
        // An empty body, or one that yields no license key, ends as error 400.
        if(dataRefreshListener!=null && !WHUtility.isEmpty(responseText)){
            parseJSON(responseText);
            if(license!=null){
                dataRefreshListener.dataRefreshDidFinish(TAG);
            } else {
                downloadWithError(400);
            }
        } else {
            downloadWithError(400);
        }
    }

    @Override
    public void downloadDidFinish(String responseText) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(responseText);
            // Reads only the license; expiry parsing and storage happen in parseJSON on the
            // doOnPostExecute path.
            license = jsonObject.getString(LICENSE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "downloadDidFinish: " + responseText);
    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.i(TAG, "downloadWithError: " + errorCode);
        if(dataRefreshListener!=null){
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String responseText) {
        if(statusCode == 200){
            handleDownloadDidSuccess(responseText);
        } else {
            downloadWithError(statusCode);
        }
    }

    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener!=null){
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    private void parseJSON(String responseText){
        Log.d(TAG, responseText);
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(responseText);
            license = jsonObject.getString(LICENSE_KEY);
            // The license is assigned before expires is read, so a body lacking expires still
            // yields a license, but nothing is stored and the next doGet downloads again.
            String expireString = jsonObject.getString(EXPIRE_DATE_KEY);
            expireDate = getParsedDate(expireString);
            saveValuesToStore(license, expireString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveValuesToStore(String license, String date){
        // Null arguments clear both stored values, which is how forceLoad discards the cache.
        storageManager.setVelveTecLicense(license);
        storageManager.setVelveTecLicenseExpire(date);
    }

    private Date getParsedDate(String dateString){
        // Null or empty input and parse failures both give null, which callers treat as no valid
        // expiry.
        if(!WHUtility.isEmpty(dateString)){
            try {
                return dateFormatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getLicense() {
        return license;
    }
}
