// Stand-in for the chart engine (com.fenvetro.toschart): told when a window is pinned on top of the
// others or unpinned.
package com.fenvetro.toschart.widgets;

public interface PinActionListener {
    void onPin(boolean pinned);
}
