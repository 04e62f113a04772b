package com.velvetec.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * State one client shares with its locator: the listener results go to, the location services
 * diagnostics and the buffer of captured events for the next report. The root checks write which
 * checks ran and what they found into the static sets.
 */
public class ClientContext {
    public static final Set<String> startedChecks = Collections.synchronizedSet(new LinkedHashSet<String>());
    public static final Map<String, String> checkResults = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private final VelveTecClientListener listener;
    private final Map<String, String> diagnostics = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, Map<String, Object>> eventBuffer = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Object>>());

    public ClientContext(VelveTecClientListener listener) {
        this.listener = listener;
    }

    public VelveTecClientListener getListener() {
        return listener;
    }

    public Map<String, String> getDiagnostics() {
        return diagnostics;
    }

    public Map<String, Map<String, Object>> getEventBuffer() {
        return eventBuffer;
    }
}
