// Stand-in for the chart engine (com.fenvetro.toschart): an event of a chart.
package com.fenvetro.toschart.facade.event;

public class ChartEvent {
    private final ChartEventType eventType;
    private final Object data;

    public ChartEvent(ChartEventType eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }

    public ChartEventType getEventType() {
        return eventType;
    }

    /**
     * What came with the event; may be null.
     */
    public Object getData() {
        return data;
    }
}
