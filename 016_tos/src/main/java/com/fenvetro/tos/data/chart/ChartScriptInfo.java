/*
 * Summarizes one chart script without its body: uuid, display name, script type, candlestick flag,
 * version and an optional shared link. These are the items listed by
 * ChartEntitiesService.getAllScriptInfos.
 */
package com.fenvetro.tos.data.chart;

import com.fenvetro.toschart.model.ChartScript;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChartScriptInfo implements Serializable {
    private static final long serialVersionUID = 2L;

    private final String uuid;
    private final String name;
    private final int version;
    private final ChartScript.Type type;
    private final boolean candlestickPattern;
    @Nullable
    private final String sharedLink;

    public ChartScriptInfo(
        @NotNull String uuid,
        @NotNull String name,
        @NotNull ChartScript.Type type,
        boolean candlestickPattern,
        int version,
        @Nullable String sharedLink
    ) {
        // A null uuid, name or type is rejected with NullPointerException, so equals can
        // dereference them directly. version and candlestickPattern are primitives, and sharedLink
        // may stay null.
        this.uuid = Objects.requireNonNull(uuid);
        this.name = Objects.requireNonNull(name);
        this.type = Objects.requireNonNull(type);
        this.candlestickPattern = candlestickPattern;
        this.version = version;
        this.sharedLink = sharedLink;
    }

    @NotNull
    public String getUuid() {
        return uuid;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public boolean isCandlestickPattern() {
        return candlestickPattern;
    }

    public ChartScript.Type getType() {
        return type;
    }

    @Nullable
    public String getSharedLink() {
        return sharedLink;
    }

    /**
     * Unlike the getClass check in ChartScriptEntity, instanceof lets a subclass instance equal a
     * ChartScriptInfo. sharedLink is compared with Objects.equals, so two null links match, and
     * every field, version included, must agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartScriptInfo)) {
            return false;
        }
        ChartScriptInfo that = (ChartScriptInfo) o;
        return version == that.version &&
            candlestickPattern == that.candlestickPattern &&
            uuid.equals(that.uuid) &&
            name.equals(that.name) &&
            type == that.type &&
            Objects.equals(sharedLink, that.sharedLink);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps equal infos in the same bucket.
     * A null sharedLink counts as 0 inside Objects.hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, version, type, candlestickPattern, sharedLink);
    }

    @Override
    public String toString() {
        return "ChartScriptInfo{" +
            "uuid='" + uuid + '\'' +
            ", name='" + name + '\'' +
            ", version=" + version +
            ", type=" + type +
            ", candlestickPattern=" + candlestickPattern +
            ", sharedLink='" + sharedLink + '\'' +
            '}';
    }
}
