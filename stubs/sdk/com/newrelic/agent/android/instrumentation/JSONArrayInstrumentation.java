/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android.instrumentation), which no registry serves:
 * the JSONArray call its plugin wraps, passed straight to org.json (no monitoring here).
 */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayInstrumentation {

    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
