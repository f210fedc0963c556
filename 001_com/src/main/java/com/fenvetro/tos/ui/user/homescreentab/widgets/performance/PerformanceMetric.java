/*
 * Names the figures a performance widget can show, each with a localized label that serves as
 * title and checkbox text.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.performance;

import com.fenvetro.tos.localizer.LocalizerHook;

enum PerformanceMetric {

    /**
     * Declaration order is the order checkboxes appear and the order getVisibleMetrics returns
     * selected metrics.
     */
    USED_MEMORY(LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.UsedMemory",
        "Used Memory")
    ),
    FREE_MEMORY(LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.FreeMemory",
        "Free Memory")
    ),
    CPU_LOAD(LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.CpuLoad",
        "CPU Load")
    ),
    THROUGHPUT(LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.Throughput",
        "Throughput")
    ),
    PING(LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.Ping", "Ping")),
    CONNECTION_TIME(LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.ConnectionTime",
        "Connection time")),
    QUOTES_RECEIVED(LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.QuotesReceived",
        "Quotes received"));


    /**
     * Localized once when the enum loads.
     */
    private final String label;

    PerformanceMetric(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
