/*
 * Holds extra labels, such as with_oco or close, that OrderOriginPathManager appends after the
 * action label in an order origin path.
 */
package com.fenvetro.tos.analytics.order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Provides additional info for {@link OrderOriginAction}
 */
public class OrderOriginActionOptions {
    public static final OrderOriginActionOptions EMPTY =
        new OrderOriginActionOptions(Collections.emptyList());
    public static final OrderOriginActionOptions WITH_OCO = new OrderOriginActionOptions("with_oco");
    public static final OrderOriginActionOptions WITH_STOP = new OrderOriginActionOptions("with_stop");
    public static final OrderOriginActionOptions WITH_STOPLIMIT = new OrderOriginActionOptions("with_stoplimit");
    public static final OrderOriginActionOptions CLOSE = new OrderOriginActionOptions("close");

    private final List<String> options;

    public OrderOriginActionOptions(String... options) {
        this(Arrays.asList(options));
    }

    public OrderOriginActionOptions(List<String> options) {
        // The list is copied here and again in getOptions, so neither the caller's list nor a
        // returned list can change the shared constants such as EMPTY or WITH_STOP.
        this.options = new ArrayList<>(options);
    }

    public List<String> getOptions() {
        return new ArrayList<>(options);
    }
}
