// Stand-in for the chart engine (com.fenvetro.toschart): the custom bubbles of thinkScript studies.
package com.fenvetro.toschart.thinkscript.dataprovider;

public class ThinkscriptCustomBubblesProvider {
    /**
     * The bubbles thinkScript puts above bars.
     */
    public static final ThinkscriptCustomBubblesProvider UP_BUBBLES = new ThinkscriptCustomBubblesProvider(true);

    /**
     * The bubbles thinkScript puts below bars.
     */
    public static final ThinkscriptCustomBubblesProvider DOWN_BUBBLES = new ThinkscriptCustomBubblesProvider(false);

    private final boolean up;

    private ThinkscriptCustomBubblesProvider(boolean up) {
        this.up = up;
    }

    public boolean isUp() {
        return up;
    }
}
