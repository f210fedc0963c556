/*
 * Captures one plot's values from the script's first visible bar through its last real bar, so
 * calculation results can be compared later. createSnapshot reads each bar from the plot into a
 * zero-based array, and getFirstVisibleIndex maps array slot 0 back to its bar. equals matches
 * snapshots by name, start index and values within a tolerance of 1e-4.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import java.io.Serializable;
import java.util.Arrays;

public class PlotResultSnapshot implements Serializable {
    private final String name;
    private final boolean isVisible;
    private final int firstVisibleIndex;
    private final double[] data;

    public PlotResultSnapshot(String name, boolean visible, int firstVisibleIndex, double ... data) {
        this.name = name;
        this.isVisible = visible;
        this.firstVisibleIndex = firstVisibleIndex;
        // The varargs array is stored and returned as is, so writing into the array from getData
        // changes this snapshot.
        this.data = data;
    }

    public static PlotResultSnapshot createSnapshot(IBasePlot plot, ScriptPublicApi script) {
        String name = plot.getName();
        boolean isVisible = !plot.isHidden();
        int firstVisibleBar = script.getFirstVisibleBar();
        int lastBar = script.getScriptDataAccessApi().getLastRealIndex();
        // The length counts both ends: first visible bar 5 and last bar 9 give 5 values, with bar
        // 5 in slot 0. When lastBar is exactly one less than firstVisibleBar the array is empty,
        // and any smaller lastBar throws NegativeArraySizeException.
        double[] data = new double[lastBar - firstVisibleBar + 1];

        for (int i=firstVisibleBar; i<=lastBar; i++) {
            try {
                data[i - firstVisibleBar] = plot.takeValue(i);
            } catch (ThinkScriptArgumentException e) {
                // A failure on any bar aborts the whole snapshot.
                throw new IllegalStateException(e);
            }
        }
        return new PlotResultSnapshot(name, isVisible, firstVisibleBar, data);
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public int getFirstVisibleIndex() {
        return firstVisibleIndex;
    }

    public double[] getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PlotResultSnapshot that = (PlotResultSnapshot) o;
        if (firstVisibleIndex != that.firstVisibleIndex) {
            return false;
        }
        if (!arrayEquals(data, that.data, 1e-4)) {
            return false;
        }
        return name.equals(that.name);
    }

    /**
     * Treats two NaNs as equal: their difference is NaN, and NaN > eps is false. A NaN against a
     * number never matches. Example with eps 1e-4: 1.00005 matches 1.0, but 1.0002 does not; a
     * negative eps works as its absolute value.
     */
    private static boolean arrayEquals(double[] a, double[] b, double eps) {
        eps = Math.abs(eps);
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (Double.isNaN(a[i]) != Double.isNaN(b[i]) || Math.abs(a[i] - b[i]) > eps) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (isVisible ? 1 : 0);
        result = 31 * result + firstVisibleIndex;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        return "PlotResultSnapshot{" +
            "name='" + name + '\'' +
            ", isVisible=" + isVisible +
            ", firstVisibleIndex=" + firstVisibleIndex +
            ", data=" + Arrays.toString(data) +
            '}';
    }
}
