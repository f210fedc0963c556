// Stand-in for the chart engine (com.fenvetro.toschart): a study or other indicator on a chart.
package com.fenvetro.toschart.core;

import java.io.Serializable;

public class Indicator implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private boolean hidden;

    public Indicator(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean getHidden() {
        return hidden;
    }

    /**
     * Hides or shows the indicator on the chart.
     */
    public void assignHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
