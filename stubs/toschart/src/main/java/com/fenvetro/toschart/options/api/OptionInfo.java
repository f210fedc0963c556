// Stand-in for the chart engine (com.fenvetro.toschart): an option marked on a chart.
package com.fenvetro.toschart.options.api;

public final class OptionInfo {
    private final String opraCode;

    /**
     * @param opraCode the option's OPRA code, without the leading dot of its symbol
     */
    public OptionInfo(String opraCode) {
        this.opraCode = opraCode;
    }

    public String getOpraCode() {
        return opraCode;
    }
}
