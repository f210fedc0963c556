/*
 * Variant of AnalyticsReporter that builds report data from an event through a supplied function.
 * The function is called only when reports are stored, and a null result means no report is sent
 * for that event.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

public class AnalyticsEventReporter<E> extends AnalyticsReporter {

    private final Function<E, String[]> dataProducer;

    public AnalyticsEventReporter(ContextDescriptor cd,
                                  AnalyticEvent analyticEvent,
                                  @NonNls String pageName,
                                  @NonNls Function<E, String[]> dataProducer) {
        super(cd, analyticEvent, pageName);
        this.dataProducer = dataProducer;
    }

    public void report(E event) {
        if (!service.shouldStoreReports()) {
            return;
        }
        String[] data = dataProducer.apply(event);
        if (data != null) {
            reportImpl(data);
        }
    }
}
