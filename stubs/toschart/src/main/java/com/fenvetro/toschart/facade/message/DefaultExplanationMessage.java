// Stand-in for the chart engine (com.fenvetro.toschart): a message shown on a chart.
package com.fenvetro.toschart.facade.message;

public class DefaultExplanationMessage {
    private final String message;
    private volatile boolean disabled;

    public DefaultExplanationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A disabled message is not shown on charts.
     */
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
