package com.fenvetro.tos.thinkscript.data;

/**
 * Insulate instance of related provider from dynamically changing.
 * Intended use it for chart context and time zone provider.
 */
public class CoreApiProxy {

    private Object chartContext;

    public CoreApiProxy(Object timeZoneProvider) {
        assignProvider(timeZoneProvider);
    }

    public void assignProvider(Object chartContext) {
        this.chartContext = chartContext;
    }

    /**
     * Unchecked cast. A wrong T fails with ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T takeProvider() {
        return (T) chartContext;
    }
}
