package com.wh.us.model.object;

import java.util.UUID;

/**
 * A beacon region of a sportsbook location: proximity UUID, major, minor and identifier.
 */
public class WHBeacon {
    private UUID uuid;
    private int major;
    private int minor;
    private String identifier;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
