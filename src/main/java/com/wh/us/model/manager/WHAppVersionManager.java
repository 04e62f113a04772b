/*
 * Holds the app version status from a server JSON response in one lazily created shared instance.
 * setConfig copies in the supported and current flags plus version, link and text, and callers
 * read them back through the query methods. Until setConfig succeeds, both flags are false, so
 * isNotSupported and isNotCurrent return true, and the strings are empty.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WHAppVersionManager {

  private static WHAppVersionManager versionManager;

  private boolean isSupported;
  private boolean isCurrent;

  private String version;
  private String url;
  private String text;


  /* setup */
  private WHAppVersionManager() {
    this.isSupported = false;
    this.isCurrent = false;
    this.version = "";
    this.url = "";
    this.text = "";
  }

  public static WHAppVersionManager shared() {
    if (versionManager == null) {
      versionManager = new WHAppVersionManager();
    }

    return versionManager;
  }



  /* config */
  public void setConfig(Context context, JSONObject response) throws JSONException {
    // JSON keys come from string resources, so the context is used only for lookups. Supported,
    // current and version are required: a missing key throws JSONException, and fields assigned
    // before that point keep their new values.
    String JSON_SUPPORTED_KEY = context.getString(R.string.json_version_supported_key);
    String JSON_CURRENT_KEY = context.getString(R.string.json_version_current_key);

    String JSON_VERSION_KEY = context.getString(R.string.json_version_version_key);
    String JSON_URL_KEY = context.getString(R.string.json_version_version_url_key);
    String JSON_TEXT_KEY = context.getString(R.string.json_version_version_text_key);

    this.isSupported = response.getBoolean(JSON_SUPPORTED_KEY);
    this.isCurrent = response.getBoolean(JSON_CURRENT_KEY);

    this.version = response.getString(JSON_VERSION_KEY);
    // The URL and text keys are optional; when one is absent, the previous value is kept, which is
    // an empty string at first.
    if (response.has(JSON_URL_KEY)) {
      this.url = response.getString(JSON_URL_KEY);
    }
    if (response.has(JSON_TEXT_KEY)) {
      this.text = response.getString(JSON_TEXT_KEY);
    }
  }



  /* validation */
  public boolean isNotSupported() {
    return !this.isSupported;
  }

  public boolean isNotCurrent() {
    return !this.isCurrent;
  }


  /* models */
  public String getVersion() {
    return this.version;
  }

  public String getVersionUrl() {
    return this.url;
  }

  public String getVersionText() {
    return this.text;
  }

}
