/*
 * Base repository for bet slip calls. It points its URL at the BET_SLIP endpoint on the configured
 * bet slip base URL and reads the ETag from response headers, leaving parsing to subclasses.
 */
package com.wh.us.model.betslip;

import android.app.Activity;

import com.google.gson.JsonSyntaxException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.utils.WHExternalEndpoint;

import java.util.List;

public class WHBetSlipUpdater extends WHBaseRepository {

    private static String ETAG_HEADER_KEY = "ETAG";

    public WHBetSlipUpdater(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
        setUrl(getEndpoint());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.BET_SLIP.uri(WHEnvironmentManager.shared().getBetSlipBaseUrl());
    }

    @Override
    protected void parseData(int responseCode, String responseString) throws JsonSyntaxException {
        throw new UnsupportedOperationException("Method is unsupported and needs to be overrided by subclass");
    }

    protected String getETag() {
        // Returns an empty string when the headers are missing, lack the ETAG key or hold an empty
        // list. Otherwise it returns the first value with all double quotes removed, so "\"v1\""
        // becomes v1.
        if (responseHeaderFields == null || !responseHeaderFields.containsKey(ETAG_HEADER_KEY))
            return "";

        String retVal = "";
        List<String> lst = responseHeaderFields.get(ETAG_HEADER_KEY);
        if (lst != null && lst.size() >= 1) {
            retVal = lst.get(0).replaceAll("\"", "");
        }

        return retVal;
    }
}
