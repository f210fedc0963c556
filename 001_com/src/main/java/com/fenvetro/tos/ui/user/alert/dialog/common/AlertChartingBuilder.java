/*
 * Charting builder for alert chart previews: it passes the "isolated" name, false and one shared
 * ChartBehaviour to TosChartingBuilder, together with the caller's descriptor, gadget and closing
 * invoker.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;
import com.fenvetro.tos.util.Invoker;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ChartFeature;

import java.util.Arrays;
import java.util.EnumSet;

public class AlertChartingBuilder extends TosChartingBuilder {
    /**
     * Shared by every instance; it enables only the SCALING and YAXIS chart features.
     */
    private static final ChartBehaviour CHART_BEHAVIOUR = new ChartBehaviour(
        300, 80, 2.5,
        EnumSet.copyOf(Arrays.asList(ChartFeature.SCALING, ChartFeature.YAXIS)));

    public AlertChartingBuilder(ContextDescriptor cd, ChartGadget panel, Invoker closingInvoker) {
        super(cd, panel, "isolated", false, CHART_BEHAVIOUR, closingInvoker);
    }
}
