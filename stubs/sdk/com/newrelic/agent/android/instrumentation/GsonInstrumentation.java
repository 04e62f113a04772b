/*
 * Stand-in for New Relic's Android agent (com.newrelic.agent.android.instrumentation), which no registry serves:
 * the Gson calls its plugin wraps, passed straight to Gson (no monitoring here).
 */
package com.newrelic.agent.android.instrumentation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonInstrumentation {

    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) throws JsonSyntaxException {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(Gson gson, String json, Type typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Gson gson, Object src) {
        return gson.toJson(src);
    }
}
