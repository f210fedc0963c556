/*
 * Reports the value of one property key through the inherited event reporter, which turns the
 * value into data with the supplied producer. A report is sent each time the context signals that
 * the key has changed, and also when reportNow is called.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

/**
 * This reporter tracks {@link PropertyKey} instance and reports when value of this key changes.
 */
public class PropertyKeyReporter<V> extends AnalyticsEventReporter<V> {
    private final PropertyKey<V> propertyKey;

    public PropertyKeyReporter(ContextDescriptor cd, PropertyKey<V> propertyKey, AnalyticEvent analyticEvent,
                               @NonNls String pageName, @NonNls Function<V, String[]> dataProducer)
    {
        super(cd, analyticEvent, pageName, dataProducer);
        this.propertyKey = propertyKey;
        // The listener is registered in the constructor, so reporting starts as soon as the object
        // exists. The listener ignores its argument and reads the current value from the context
        // at the time of the change.
        cd.addListener(propertyKey, key -> report(propertyKey.getValue(cd)));
    }

    /**
     * Reports the current value right away, without waiting for the key to change.
     */
    public void reportNow() {
        report(propertyKey.getValue(cd));
    }
}
