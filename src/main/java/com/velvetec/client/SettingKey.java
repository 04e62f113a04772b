package com.velvetec.client;

/**
 * The settings asked from the configuration host, each with the value used when the host sends
 * none. Flags are "1" or "0"; times are in milliseconds and accuracies in meters.
 */
public enum SettingKey {
    CONFIG_TAG("config_tag", ""),
    SAMPLE_COUNT("sample_count", "0"),
    RESCAN_INTERVAL("rescan_interval_ms", "30000"),
    MIN_SCAN_INTERVAL("min_scan_interval_ms", "1"),
    MAX_ATTEMPTS("max_attempts", "5"),
    AUTO_WIFI_ON("auto_wifi_on", "1"),
    PROVIDER_MODE("provider_mode", "1"),
    NETWORK_ACCURACY_LIMIT("network_accuracy_limit", "280"),
    GPS_ACCURACY_LIMIT("gps_accuracy_limit", "200"),
    PREFER_NETWORK("prefer_network", "0"),
    LOCATING_ENABLED("locating_enabled", "1"),
    BUILD_KEYWORDS("build_keywords", ""),
    EXTRA_SEARCH_PATHS("extra_search_paths", ""),
    IGNORED_CHECKS("ignored_checks", ""),
    ROOTED_ROM_PROCESSES("rooted_rom_processes", ""),
    CUSTOM_PATHS("custom_paths", ""),
    ENGINE_URL("engine_url", ""),
    ENGINE_KEY("engine_key", ""),
    ENGINE_IV("engine_iv", ""),
    REQUEST_TIMEOUT("request_timeout_ms", "60000"),
    UPDATE_INTERVAL("update_interval_ms", "60000"),
    TRUE_IP_URL("true_ip_url", ""),
    BEACON_UUIDS("beacon_uuids", ""),
    BEACON_SCAN_PERIOD("beacon_scan_period_ms", "5000"),
    WIFI_ACTIVATION_THRESHOLD("wifi_activation_threshold", "280"),
    GSM_FALLBACK("gsm_fallback", "1"),
    WIFI_ACCESS_POINTS("wifi_access_points", "1"),
    OLSD("olsd", "0"),
    ROM_BUILD_INFO("rom_build_info", "0"),
    FUSED_AS_NETWORK("fused_as_network", "0");

    private final String settingName;
    private final String defaultValue;

    SettingKey(String settingName, String defaultValue) {
        this.settingName = settingName;
        this.defaultValue = defaultValue;
    }

    public String getSettingName() {
        return settingName;
    }

    String getDefaultValue() {
        return defaultValue;
    }
}
