/*
 * Carries one loaded chart script together with its version number and a flag saying whether it is
 * a candlestick pattern, as returned by ChartEntitiesService.getScripts.
 */
package com.fenvetro.tos.data.chart;

import com.fenvetro.toschart.model.ChartScript;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ChartScriptEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int version;
    private final ChartScript script;
    private final boolean candlestickPattern;

    /**
     * Objects.requireNonNull makes a null script fail here with NullPointerException, which lets
     * equals, hashCode and toString use script without a null check.
     */
    public ChartScriptEntity(@NotNull ChartScript script, boolean candlestickPattern, int version) {
        this.version = version;
        this.script = Objects.requireNonNull(script);
        this.candlestickPattern = candlestickPattern;
    }

    public int getVersion() {
        return version;
    }

    public ChartScript getScript() {
        return script;
    }

    public boolean isCandlestickPattern() {
        return candlestickPattern;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChartScriptEntity that = (ChartScriptEntity) o;

        if (version != that.version) {
            return false;
        }
        if (candlestickPattern != that.candlestickPattern) {
            return false;
        }
        return script.equals(that.script);
    }

    /**
     * Combines the three fields with the usual multiply-by-31 scheme. For example, with version 3,
     * script hash h and candlestickPattern true, the result is (93 + h) * 31 + 1, which is 2884 +
     * 31h under int overflow rules.
     */
    @Override
    public int hashCode() {
        int result = version;
        result = 31 * result + script.hashCode();
        result = 31 * result + (candlestickPattern ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ChartScriptEntity{" +
                "version=" + version +
                ", script=" + script +
                ", candlestick=" + candlestickPattern +
                '}';
    }
}
