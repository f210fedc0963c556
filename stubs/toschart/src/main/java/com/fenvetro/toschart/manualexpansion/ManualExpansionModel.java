// Stand-in for the chart engine (com.fenvetro.toschart): how many empty bars the user keeps right
// of the last bar.
package com.fenvetro.toschart.manualexpansion;

public class ManualExpansionModel {
    private volatile int barCount;

    public int getBarCount() {
        return barCount;
    }

    public void setBarCount(int barCount) {
        this.barCount = barCount;
    }
}
