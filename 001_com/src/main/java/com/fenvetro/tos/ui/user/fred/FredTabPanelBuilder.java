/*
 * Builds the FRED tab, which holds a chart, a catalogue with its own symbol selector and home
 * button, and an error panel, all wired to one navigation controller. build creates the controller
 * first and passes it to the chart builder, the catalogue's selection callback and the error
 * panel. Only at the end does it give the finished tab panel to the controller and the sharing
 * service. Until then the controller's navigation methods do nothing. Each createSymbolSelector
 * call makes a new selector, so the chart, the catalogue and the error panel each get their own.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.fred.FredDataLoader;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.techchart.TosChartPlaceholderComponentProvider;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.toschart.fred.search.FredSearchEngine;
import com.fenvetro.toschart.fred.ui.FredPanel;
import com.fenvetro.toschart.fred.ui.chart.FredChart;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredNavigationController;
import com.fenvetro.toschart.widgets.shrinkable.DefaultShrinkableLayoutLogic;
import com.fenvetro.toschart.widgets.shrinkable.NotShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * Builder for FRED tab panel.
 */
class FredTabPanelBuilder {

    private final ContextDescriptor cd;

    private final FredDataLoader dataLoader;

    private final FredSearchEngine searchEngine;

    private final Consumer<FredInstrument> instrumentSelectionCallback;

    private final Runnable goToCatalogueCallback;

    private final FredSharingService sharingService;

    public FredTabPanelBuilder(
            ContextDescriptor cd,
            FredDataLoader dataLoader,
            Consumer<FredInstrument> instrumentSelectionCallback,
            Runnable goToCatalogueCallback,
            FredSharingService sharingService) {
        this.cd = cd;
        this.dataLoader = dataLoader;
        // The search engine is created here from cd rather than passed in, so every tab panel this
        // builder builds shares it.
        this.searchEngine = new FredSearchAgent(cd);
        this.instrumentSelectionCallback = instrumentSelectionCallback;
        this.goToCatalogueCallback = goToCatalogueCallback;
        this.sharingService = sharingService;
    }

    /**
     * Each call makes a new controller and tab panel, and hands the new panel to
     * sharingService.setPanel.
     */
    public FredTabPanel build(FredLookAndFeel laf) {
        // The controller comes first because the chart, the catalogue callback and the error panel
        // all need it. Its fredTabPanel stays null until the end of this method, so goHome and
        // goToPrevScreen are no-ops until then and getPrevScreenName returns "".
        final TosFredNavigationController navigationController = new TosFredNavigationController();
        final FredChart chart = new TosSymbolSelectorFredChartBuilder(cd, laf, navigationController, createSymbolSelector(cd), sharingService).buildChart();
        final FredPanel catalogue = UIName.set(new FredPanel(laf, () -> new TosChartPlaceholderComponentProvider(cd),
                dataLoader::loadCategory, searchEngine, instrument -> {
            // The symbol is recorded before the outer callback runs, so any code reached from that
            // callback already sees it through getLastSymbol.
            navigationController.setLastOpenedSymbol(instrument.getSymbol());
            instrumentSelectionCallback.accept(instrument);
        }), "FredTabPanelBuilder.1");
        final JPanel cataloguePanel = buildFredCatalogueContainer(catalogue, laf, navigationController);
        final FredErrorPanel errorPanel = UIName.set(new FredErrorPanel(cd, laf,
                createSymbolSelector(cd),
                navigationController), "FredTabPanelBuilder.3");

        final FredTabPanel fredTabPanel = UIName.set(new FredTabPanel(chart,
                cataloguePanel,
                catalogue,
                errorPanel), "FredTabPanelBuilder.2");
        // This closes the loop: the controller can only switch screens once it knows the panel it
        // was built for.
        navigationController.setFredTabPanel(fredTabPanel);
        sharingService.setPanel(fredTabPanel);
        return fredTabPanel;
    }

    /**
     * Puts the catalogue in the center and a separate symbol selector on top. The selector carries
     * a shrinkable panel that holds the home button.
     */
    private JPanel buildFredCatalogueContainer(final FredPanel catalogue, FredLookAndFeel laf,
                                               FredNavigationController navigationController) {
        final JPanel container = UIName.set(new JPanel(new BorderLayout()), "FredTabPanelBuilder.4");
        container.add(catalogue, BorderLayout.CENTER);

        final DescriptiveSymbolSelector symbolSelector = createSymbolSelector(cd);

        final JPanel symbolSelectorPanel = UIName.set(new JPanel(new ShrinkableLayoutManager(DefaultShrinkableLayoutLogic.EVENLY,
                VerticalAlignment.FILL)), "FredTabPanelBuilder.6");

        final JButton homeButton = laf.getComponentFactory().createFlatButton();
        homeButton.setIcon(laf.getFredLaf().getGoHomeIcon());
        homeButton.addActionListener(e -> navigationController.goHome());
        // The home button is given non-shrinking constraints.
        symbolSelectorPanel.add(homeButton, new ShrinkableConstraints(NotShrinkableLogic.INSTANCE, 0));

        // The 600 and 800 here are the same arguments TosFredTopPanelMixin uses for the chart's
        // top panel.
        symbolSelector.addResizableComponent(symbolSelectorPanel, 600, 800);

        container.add(symbolSelector, BorderLayout.NORTH);
        return container;
    }

    /**
     * Every selector made here is limited to the FRED instrument namespace and validated with
     * SymbolValidator.COMPOSITE. All of them share the UI name "FredTabPanelBuilder.5".
     */
    private static DescriptiveSymbolSelector createSymbolSelector(ContextDescriptor cd) {
        return UIName.set(new DescriptiveSymbolSelector(cd, SymbolValidator.COMPOSITE, true,
                WatchListMenuMode.NO_MENU, false, false, true, InstrumentNamespace.FRED), "FredTabPanelBuilder.5");
    }

    /**
     * The class is non-static so it can reach the builder's goToCatalogueCallback. The builder's
     * build method sets both of its fields after construction.
     */
    private class TosFredNavigationController implements FredNavigationController {

        private FredTabPanel fredTabPanel;

        private String lastOpenedSymbol;

        /**
         * Shows the first level of the catalogue and then runs the catalogue callback. It does
         * nothing before setFredTabPanel.
         */
        @Override
        public void goHome() {
            if (fredTabPanel != null) {
                fredTabPanel.showCatalogueFirstLevel();
                goToCatalogueCallback.run();
            }
        }

        /**
         * Returns to the catalogue page last shown, unlike goHome, and then runs the same
         * callback.
         */
        @Override
        public void goToPrevScreen() {
            if (fredTabPanel != null) {
                fredTabPanel.showCatalogue();
                goToCatalogueCallback.run();
            }
        }

        /**
         * This is null until an instrument has been picked in the catalogue.
         */
        @Nullable
        @Override
        public String getLastSymbol() {
            return lastOpenedSymbol;
        }

        @Override
        public String getPrevScreenName() {
            // Before the panel is set, this returns an empty string instead of a page name.
            return fredTabPanel == null ? "" : fredTabPanel.getCataloguePageName();
        }

        public void setFredTabPanel(FredTabPanel fredTabPanel) {
            this.fredTabPanel = fredTabPanel;
        }

        public void setLastOpenedSymbol(String lastOpenedSymbol) {
            this.lastOpenedSymbol = lastOpenedSymbol;
        }
    }
}
