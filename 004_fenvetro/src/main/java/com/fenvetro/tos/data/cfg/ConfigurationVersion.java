package com.fenvetro.tos.data.cfg;

import java.io.Serializable;

/**
 * Ordering uses only version, while equals and hashCode also use timestamp. Two instances with the
 * same version but different timestamps are neither before, after nor equal.
 */
public class ConfigurationVersion implements Serializable {
    private static final long serialVersionUID = 2185172057157223713L;

    public static final ConfigurationVersion ZERO_VERSION = new ConfigurationVersion(0L, 0L);
    public static final ConfigurationVersion LATEST_VERSION = new ConfigurationVersion(Long.MAX_VALUE, Long.MAX_VALUE);

    private final long timestamp;
    private final long version;

    public static ConfigurationVersion getCurrentVersion(long version) {
        // Stamps the version with the current wall-clock time, which isActual later checks.
        return new ConfigurationVersion(version, System.currentTimeMillis());
    }

    /**
     * The argument order is (version, timestamp), the reverse of the field order.
     */
    private ConfigurationVersion(long version, long timestamp) {
        this.version = version;
        this.timestamp = timestamp;
    }

    /**
     * Whether this version is before given one.
     * @param another version to compare with
     * @return true if this version is before given one
     */
    public boolean isBefore(ConfigurationVersion another) {
        return version < another.version;
    }

    /**
     * Whether this version is after given one.
     * @param another version to compare with
     * @return true if this version is after given one
     */
    public boolean isAfter(ConfigurationVersion another) {
        return version > another.version;
    }

    /**
     * Whether this version is before given one.
     * @param another version to compare with
     * @return true if this version is before given one
     */
    public boolean isBefore(long another) {
        return version < another;
    }

    /**
     * Whether this version is after given one.
     * @param another version to compare with
     * @return true if this version is after given one
     */
    public boolean isAfter(long another) {
        return version > another;
    }

    /**
     * If we haven't received this version in 1 hour, we assume it is obsolete.
     */
    public boolean isActual() {
        long now = System.currentTimeMillis();
        // Actual only within 3,600,000 ms (one hour) after the timestamp. A future timestamp
        // fails, and so do ZERO_VERSION (timestamp 0) and LATEST_VERSION (timestamp
        // Long.MAX_VALUE).
        return now > timestamp && now - timestamp < 3600_000L;
    }

    protected Object readResolve() {
        // Only the maximum version maps back to the shared LATEST_VERSION; other versions
        // deserialize as new objects and must be compared with equals.
        if (version == Long.MAX_VALUE)
            return LATEST_VERSION;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfigurationVersion)) return false;

        ConfigurationVersion that = (ConfigurationVersion) o;

        if (version != that.version) return false;
        if (timestamp != that.timestamp) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (int) (version ^ (version >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ConfigurationVersion@" + version + "/" + timestamp;
    }
}
