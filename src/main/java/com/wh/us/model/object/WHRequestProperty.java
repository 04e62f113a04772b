package com.wh.us.model.object;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request header: its name and value.
 */
public class WHRequestProperty {
    private String header;
    private String value;

    public WHRequestProperty(String header, String value) {
        this.header = header;
        this.value = value;
    }

    public String getHeader() {
        return header;
    }

    public String getValue() {
        return value;
    }

    /**
     * The header as a one-entry map, the form WebView.loadUrl takes extra headers in.
     */
    public Map<String, String> getHeaderMap() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put(header, value);
        return headerMap;
    }
}
