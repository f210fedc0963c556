// Stand-in for the chart engine (com.fenvetro.toschart): whether a chart has data.
package com.fenvetro.toschart.core.runtime;

public class ChartDataState {
    private final ChartDataStateType type;
    private final String message;

    private ChartDataState(ChartDataStateType type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * No symbol is shown.
     */
    public static ChartDataState empty() {
        return new ChartDataState(ChartDataStateType.EMPTY, null);
    }

    public static ChartDataState waitingForData(String message) {
        return new ChartDataState(ChartDataStateType.WAITING_FOR_DATA, message);
    }

    public static ChartDataState noData(String message) {
        return new ChartDataState(ChartDataStateType.NO_DATA, message);
    }

    public static ChartDataState hasData() {
        return new ChartDataState(ChartDataStateType.DATA, null);
    }

    public ChartDataStateType getType() {
        return type;
    }

    /**
     * The text to show the user, or null.
     */
    public String getMessage() {
        return message;
    }
}
