/*
 * Pairs a chart entity's string content with a ChartEntityInfo built from its key and version, so
 * getKey and getVersion delegate to that info.
 */
package com.fenvetro.tos.data.chart;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class ChartEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ChartEntityInfo info;
    private final String value;

    /**
     * The key and version are folded into a fresh ChartEntityInfo instead of being stored as
     * separate fields.
     */
    public ChartEntity(@NotNull ChartEntityInfo.Key key, @NotNull String value, int version) {
        this.info = new ChartEntityInfo(key, version);
        this.value = value;
    }

    public int getVersion() {
        return info.getVersion();
    }

    @NotNull
    public ChartEntityInfo.Key getKey() {
        return info.getKey();
    }

    @NotNull
    public String getValue() {
        return value;
    }

    /**
     * Equality uses getClass, so a subclass instance never equals a ChartEntity. It compares the
     * info first, which means key plus version through ChartEntityInfo.equals, and then the value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChartEntity that = (ChartEntity) o;

        if (!info.equals(that.info)) {
            return false;
        }
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        int result = info.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }
}
