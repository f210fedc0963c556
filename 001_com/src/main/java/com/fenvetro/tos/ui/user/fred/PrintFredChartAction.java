/*
 * Provides a "Print..." menu action for the FRED chart currently shown in the tab. The action is
 * offered and runs only when the supplied panel exists and is in the CHART state. A separate
 * printable chart, built with a printing look-and-feel, is created on the first execution and
 * reused afterwards. Before each print it copies size and settings from the live chart.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.techchart.laf.TosFredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredChartBuilder;
import com.fenvetro.toschart.fred.ui.chart.printing.PrintableFredChart;
import com.fenvetro.toschart.printing.ChartPrinter;

import java.util.function.Supplier;

import javax.swing.JMenuItem;

class PrintFredChartAction extends AbstractActionItem {

    private static final String PRINT = LocalizerHook.getString_u(
            "userbase.fred.PrintFredChartAction.Print", "Print...");

    private final Supplier<FredTabPanel> panelProvider;

    private final ContextDescriptor cd;

    /**
     * This stays null until the first successful executeAction and is then kept for later prints.
     */
    private PrintableFredChart printableChart;

    private final TosFredLookAndFeel printingLaf;

    public PrintFredChartAction(ContextDescriptor cd, Supplier<FredTabPanel> panelProvider) {
        super(PRINT);
        this.cd = cd;
        this.panelProvider = panelProvider;
        // The printing look-and-feel is created once per action and serves both for building the
        // printable chart and as the source of the print font.
        this.printingLaf = TosFredLookAndFeel.createPrintingLaf(cd);
    }

    private static boolean isActionAvailable(final FredTabPanel panel) {
        return panel != null && panel.getState() == FredTabPanel.State.CHART;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // When the tab is not showing a chart, this returns null instead of a menu item.
        if (!isActionAvailable(panelProvider.get())) {
            return null;
        }
        return super.createActionMenu(action_context);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        final FredTabPanel panel = panelProvider.get();
        // The panel is fetched and checked again because its state may have changed since the menu
        // was built.
        if (!isActionAvailable(panel)) {
            return;
        }

        if (printableChart == null) {
            final FredChartBuilder chartBuilder = new TosPrintableFredChartBuilder(cd,
                    printingLaf);
            printableChart = new PrintableFredChart(chartBuilder.buildChart());
        }

        // Copying on every print makes the output follow the live chart's current size and
        // settings, not those from the first print.
        printableChart.copySizeAndSettings(panel.getChart());

        ChartPrinter.INSTANCE.printChart(printableChart, printingLaf.getFontLookAndFeel().getFont());
    }
}
