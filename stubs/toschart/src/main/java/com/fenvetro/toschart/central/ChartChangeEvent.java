// Stand-in for the chart engine (com.fenvetro.toschart): a change of a chart's state.
package com.fenvetro.toschart.central;

public class ChartChangeEvent {
    /**
     * What changed.
     */
    public enum Kind {
        LAYOUT
    }

    private final Kind kind;

    private ChartChangeEvent(Kind kind) {
        this.kind = kind;
    }

    /**
     * The areas of the chart were laid out anew.
     */
    public static ChartChangeEvent createLayoutChangedEvent() {
        return new ChartChangeEvent(Kind.LAYOUT);
    }

    public Kind getKind() {
        return kind;
    }
}
