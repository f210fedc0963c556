/*
 * Immutable triple of a version, a historic version and a historic day id, with two shared
 * constants at the extremes. equals is not overridden, so comparing with the constants by equals
 * only matches the same instance.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class NgOmsAccountVersion implements Serializable {

    /**
     * Every component is Integer.MAX_VALUE, which the long fields hold unchanged after widening.
     */
    public static final NgOmsAccountVersion LATEST_NGOMS_VERSION = new NgOmsAccountVersion(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

    public static final NgOmsAccountVersion ZERO_NGOMS_VERSION = new NgOmsAccountVersion(0, 0, 0);

    private final long version;
    private final long historicVersion;
    private final int historicDayId;

    public NgOmsAccountVersion(long version, long historicVersion, int historicDayId) {
        this.version = version;
        this.historicVersion = historicVersion;
        this.historicDayId = historicDayId;
    }

    public long getVersion() {
        return version;
    }

    public long getHistoricVersion() {
        return historicVersion;
    }

    public int getHistoricDayId() {
        return historicDayId;
    }

    private static final long serialVersionUID = -2756161770681190210L;
}
