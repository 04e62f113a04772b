package com.velvetec.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Result of the installed package query: packages asking for mock locations, and the packages
 * collected with their details.
 */
public class PermissionReport {
    private final Set<String> mockLocationPackages = new LinkedHashSet<String>();
    private final List<AppInfo> apps = new ArrayList<AppInfo>();

    public Set<String> getMockLocationPackages() {
        return mockLocationPackages;
    }

    public List<AppInfo> getApps() {
        return apps;
    }
}
