/*
 * Holds a script's first bar of data and first visible bar. updateFirstBars reports whether the
 * visible start moved.
 */
package com.fenvetro.tos.thinkscript.data.internal;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class ScriptBorders {

    private int firstVisibleBar;
    private int firstBarOfData;

    public int getFirstBarOfData() {
        return firstBarOfData;
    }

    public int getFirstVisibleBar() {
        return firstVisibleBar;
    }

    public boolean updateFirstBars(int aFirstBarOfData, int aFirstVisibleBar) {
        int oldFirstVisibleBar = firstVisibleBar;
        firstBarOfData = aFirstBarOfData;
        firstVisibleBar = aFirstVisibleBar;
        // Returns true only when the visible bar changed. For example, going from (0, 5) to (3, 5)
        // updates firstBarOfData but returns false.
        return oldFirstVisibleBar != aFirstVisibleBar;
    }
}
