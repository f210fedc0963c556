// Stand-in for the chart engine (com.fenvetro.toschart): the user's corrections of chart data.
package com.fenvetro.toschart.correction.api;

public class MutableCorrectionsModel {
    private volatile String corrections = "";

    /**
     * The user's corrections of chart data, as stored text.
     */
    public String getCorrections() {
        return corrections;
    }

    public void setCorrections(String corrections) {
        this.corrections = corrections;
    }
}
