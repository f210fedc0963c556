/*
 * Opens charts outside their usual host: openDetachedChart puts a caller-built chart view into a
 * new 800 by 600 child frame with its own detached context, and createChart builds a chart gadget
 * for a symbol, time frame and list of classic pattern models, returning its content. The view
 * comes from ChartViewProvider, which receives the frame and a chart context named Widget_BigChart
 * nested under the detached one.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.model.TimeFrameAggregationSettings;
import com.fenvetro.toschart.patterns.mixins.PatternsSubgraphMixin;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.toschart.patterns.model.PatternsModel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TosChartOpening {

    private TosChartOpening() {
    }

    public static void openDetachedChart(@NotNull ContextDescriptor cd, @Nullable Component relativeTo, @NotNull ChartViewProvider chartViewProvider) {
        ContextDescriptor detachedContext = DetachedFrame.createDetachedContext(cd);
        ContextDescriptor chartingCd = new ContextDescriptor(detachedContext, "Widget_BigChart");

        DetachedFrame frame = UIName.set(new ChildFrame(detachedContext), "WidgetChartView.1");
        JComponent chartView = chartViewProvider.createChartView(frame, chartingCd);
        // Layout name and content are set before sizing, placement and showing; a null relativeTo
        // centers the frame on screen.
        frame.setContentLayoutName("QUOTE_WIDGET_CHART");
        frame.setContent(chartView);
        frame.setSize(new Dimension(800, 600));
        frame.setLocationRelativeTo(relativeTo);
        frame.setVisible(true);
    }

    public static JComponent createChart(@NotNull ContextDescriptor chartingCd, @NotNull String symbol, @NotNull TimeFrame timeFrame,
                                         @NotNull List<ClassicPatternStorableModel> models) {
        // The charting key is bound on the context before the gadget is constructed.
        chartingCd.bind(ChartGadget.CHARTING);
        ChartGadget gadget = new ChartGadget(chartingCd, true) {
            @Override
            protected void createCharting(ContextDescriptor cd) {
                // Base charting must exist first; aggregation is then applied only if the time
                // frame changes it, the symbol is set, and with a patterns mixin the local
                // patterns are replaced by the given models while existing fib models are kept.
                super.createCharting(cd);
                TimeFrameAggregationSettings settings = TimeFrameAggregationSettings.createFromTimeFrame(timeFrame);
                getCharting().getCommands().applyChartAggregationOnlyIfChanged(settings);
                getCharting().getCommands().setSymbol(symbol);
                PatternsSubgraphMixin<?, ?> subgraphMixin = (PatternsSubgraphMixin<?, ?>) getCharting().getChart()
                        .getSubgraphMixin(PatternsSubgraphMixin.class);
                if (subgraphMixin != null) {
                    PatternsModel patternsModel = subgraphMixin.getModel();
                    patternsModel.getLocalModel().setModel(new LocalPatternsModel(
                            models, patternsModel.getLocalModel().getFibModels()));
                }
            }
        };

        // The symbol is also stored in the gadget's context after construction.
        SymbolProperty.KEY.setValue(gadget.getContextDescriptor(), symbol);
        return gadget.getContent();
    }

    @FunctionalInterface
    public interface ChartViewProvider {

        JComponent createChartView(DetachedFrame frame, ContextDescriptor cd);
    }
}
