/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android.instrumentation), which no registry serves:
 * the JSONObject calls its plugin wraps, passed straight to org.json (no monitoring here).
 */
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
