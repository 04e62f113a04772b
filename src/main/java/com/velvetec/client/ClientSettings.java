package com.velvetec.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings from the configuration host's answer, read by setting name. A setting the host did not
 * send, or sent in a form that does not parse, keeps its SettingKey default.
 */
public class ClientSettings {
    private final Map<String, String> values;

    public ClientSettings(Map<String, String> values) {
        this.values = values != null ? values : new HashMap<String, String>();
    }

    private String get(SettingKey key) {
        String value = values.get(key.getSettingName());
        return value != null ? value.trim() : key.getDefaultValue();
    }

    private int getInt(SettingKey key) {
        try {
            return Integer.parseInt(get(key));
        } catch (NumberFormatException e) {
            return Integer.parseInt(key.getDefaultValue());
        }
    }

    private boolean getFlag(SettingKey key) {
        String value = get(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public String getConfigTag() {
        return get(SettingKey.CONFIG_TAG);
    }

    public int getSampleCount() {
        return getInt(SettingKey.SAMPLE_COUNT);
    }

    public int getRescanIntervalMs() {
        return getInt(SettingKey.RESCAN_INTERVAL);
    }

    public int getMinScanIntervalMs() {
        return getInt(SettingKey.MIN_SCAN_INTERVAL);
    }

    public int getMaxAttempts() {
        return getInt(SettingKey.MAX_ATTEMPTS);
    }

    public boolean isAutoWifiOn() {
        return getFlag(SettingKey.AUTO_WIFI_ON);
    }

    public int getProviderMode() {
        return getInt(SettingKey.PROVIDER_MODE);
    }

    public int getNetworkAccuracyLimit() {
        return getInt(SettingKey.NETWORK_ACCURACY_LIMIT);
    }

    public int getGpsAccuracyLimit() {
        return getInt(SettingKey.GPS_ACCURACY_LIMIT);
    }

    public boolean isPreferNetwork() {
        return getFlag(SettingKey.PREFER_NETWORK);
    }

    public boolean isLocatingEnabled() {
        return getFlag(SettingKey.LOCATING_ENABLED);
    }

    /**
     * Passive mode is any provider mode other than 1, the GPS mode.
     */
    public boolean isPassiveMode() {
        return getProviderMode() != 1;
    }

    public String getBuildKeywords() {
        return get(SettingKey.BUILD_KEYWORDS);
    }

    public String getExtraSearchPaths() {
        return get(SettingKey.EXTRA_SEARCH_PATHS);
    }

    public String getIgnoredChecks() {
        return get(SettingKey.IGNORED_CHECKS);
    }

    public String getRootedRomProcesses() {
        return get(SettingKey.ROOTED_ROM_PROCESSES);
    }

    public String getCustomPaths() {
        return get(SettingKey.CUSTOM_PATHS);
    }

    public String getEngineUrl() {
        return get(SettingKey.ENGINE_URL);
    }

    public String getEngineKey() {
        return get(SettingKey.ENGINE_KEY);
    }

    public String getEngineIv() {
        return get(SettingKey.ENGINE_IV);
    }

    public int getRequestTimeout() {
        return getInt(SettingKey.REQUEST_TIMEOUT);
    }

    public int getUpdateInterval() {
        return getInt(SettingKey.UPDATE_INTERVAL);
    }

    public String getTrueIpUrl() {
        return get(SettingKey.TRUE_IP_URL);
    }

    public String getBeaconUuids() {
        return get(SettingKey.BEACON_UUIDS);
    }

    public int getBeaconScanPeriod() {
        return getInt(SettingKey.BEACON_SCAN_PERIOD);
    }

    public int getWifiActivationThreshold() {
        return getInt(SettingKey.WIFI_ACTIVATION_THRESHOLD);
    }

    public boolean isGsmFallback() {
        return getFlag(SettingKey.GSM_FALLBACK);
    }

    public boolean isWifiAccessPoints() {
        return getFlag(SettingKey.WIFI_ACCESS_POINTS);
    }

    public boolean isOlsd() {
        return getFlag(SettingKey.OLSD);
    }

    public boolean isRomBuildInfo() {
        return getFlag(SettingKey.ROM_BUILD_INFO);
    }

    public boolean isFusedAsNetwork() {
        return getFlag(SettingKey.FUSED_AS_NETWORK);
    }
}
