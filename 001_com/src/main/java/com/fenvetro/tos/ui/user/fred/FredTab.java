/*
 * Hosts the FRED view inside a configurable, detachable tab and keeps the tab's symbol property
 * and the FRED panel in step. Changes to the symbol property of the tab's own child context
 * descriptor arrive in propertyFired, which validates the symbol and either loads the instrument
 * asynchronously into the panel or shows the error view. The panel reports chart selections back
 * through selectInstrument. The panel is built only once a look and feel is known, so
 * configuration loaded earlier is parked and applied at build time.
 */
package com.fenvetro.tos.ui.user.fred;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.fred.FredCentral;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.techchart.laf.TosFredLookAndFeel;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class FredTab extends ConfigurableTab
        implements PropertyListener, LAFAware, DetachableComponent, Resettable {

    private static final Logging log = Logging.getLogging(FredTab.class);

    @NonNls
    private static final String EXPORT_NAME = "FRED";
    private static final String EMPTY_SYMBOL = "";

    private final ContextDescriptor cd;
    private final FredSymbolValidator symbolValidator = new FredSymbolValidator();
    private final FredCentral dataLoader;
    private final FredTabPanelBuilder panelBuilder;

    /**
     * Holds a configuration that arrived before any panel existed; rebuildPanel applies it once
     * and then clears it.
     */
    @Nullable
    private Preferences storedConfiguration;

    private SeahorseLookAndFeel laf;
    private FredTabPanel panel;

    public FredTab(ContextDescriptor parentCD, boolean isLazy) {
        super(createInnerCD(parentCD), LayoutType.FRED, isLazy);
        setLayout(new BorderLayout());
        cd = getContextDescriptor();
        dataLoader = FredCentral.lookup(cd);
        FredSharingService sharingService = new FredSharingService(cd);
        // The builder receives callbacks so the panel can push a chosen instrument into the symbol
        // property or clear the selector.
        panelBuilder = new FredTabPanelBuilder(cd, dataLoader, this::selectInstrument, this::cleanSymbolSelector, sharingService);
        cd.bind(SymbolProperty.KEY);
        cd.bind(SymbolGroupProperty.KEY);
        // Any call that arrives before the panel exists is ignored, because propertyFired checks
        // for a null panel.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        // Every change on the root key is checked, but only a disconnected state drops the chart
        // subscription; the panel and symbol are left as they are.
        cd.addListener(SystemContext.ROOT, key -> {
            boolean disconnected = !SystemContext.ROOT.isConnected(cd);
            if (disconnected) {
                cleanChartSubscription();
            }
        });
        ActionRegistry.registerAction(cd, SymbolActionItem.FRED_CHART_SHARE, new ShareFredChartAction(sharingService));
        ActionRegistry.registerAction(cd, SymbolActionItem.FRED_CHART_PRINT, new PrintFredChartAction(cd, () -> panel));
    }

    private FredTab(ContextDescriptor cd, FredTab sourceTab) {
        // Builds a fully wired tab first, then takes the source's look and feel so that
        // rebuildPanel can create a panel and copy the source panel's settings into it.
        this(cd, false);
        laf = sourceTab.laf;
        rebuildPanel(sourceTab.panel);
        copySymbolGroup(sourceTab);
    }

    private void copySymbolGroup(FredTab sourceTab) {
        // copy context descriptor settings
        SymbolProperty symbolGroupKey = SymbolGroupProperty.KEY.getSymbolGroupKey(sourceTab.cd);
        // Index 0 is left alone, so only a non-zero symbol group is carried over to the detached
        // tab.
        if (symbolGroupKey != null && symbolGroupKey.getIndex() != 0) {
            SymbolGroupProperty.KEY.setSymbolGroupKey(cd, symbolGroupKey);
        }
    }

    private static ContextDescriptor createInnerCD(ContextDescriptor parentCD) {
        return new ContextDescriptor(parentCD);
    }

    @Override
    public void reset() {
        cleanSymbolSelector();
        if (panel != null) {
            panel.reset();
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // A rebuild happens only when the look and feel instance changes; the old panel is passed
        // in so its settings survive.
        if (this.laf != laf) {
            this.laf = laf;
            rebuildPanel(panel);
        }
    }

    private void rebuildPanel(@Nullable FredTabPanel oldPanel) {
        if (laf == null) {
            return;
        }
        panel = panelBuilder.build(new TosFredLookAndFeel(cd, laf));
        // A stored configuration wins over the old panel's settings. It is consumed here, so a
        // later rebuild copies from the panel instead.
        if (storedConfiguration != null) {
            SymbolSelector.restoreGroup(cd, storedConfiguration);
            panel.loadConfiguration(storedConfiguration);
            storedConfiguration = null;
        } else if (oldPanel != null) {
            panel.copyConfiguration(oldPanel);
        }
        updateSymbolSelector();
        updateView();
    }

    private void updateSymbolSelector() {
        if (panel.getState() == FredTabPanel.State.CHART) {
            selectInstrument(panel.getInstrument());
        }
    }

    private void selectInstrument(FredInstrument instrument) {
        SymbolProperty.KEY.setValue(cd, instrument.getSymbol());
    }

    private void cleanChartSubscription() {
        if (panel != null) {
            panel.getChart().getSubscriptionModel().setSubscriptionKey(FredSubscriptionKey.EMPTY_SUBSCRIPTION);
        }
    }

    private void cleanSymbolSelector() {
        // Setting the empty string rather than null makes propertyFired clear the chart
        // subscription without jumping back to the catalogue, which only a null symbol in the
        // chart state triggers.
        SymbolProperty.KEY.setValue(cd, EMPTY_SYMBOL);
        SymbolGroupProperty.KEY.setSymbolGroupKey(cd, null);
    }

    private void updateView() {
        removeAll();
        if (panel != null) {
            add(panel, BorderLayout.CENTER);
        }
    }

    @Override
    public FredTab detachComponent(ContextDescriptor cd) {
        return UIName.set(new FredTab(cd, this), "FredTab.1");
    }

    @Override
    public JComponent getMenuButton(DetachActionListener detachActionListener) {
        MenuButton menuButton = UIName.set(new MenuButton(), "FredTab.2");
        menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton));
        menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener));
        menuButton.addAllGroups(new PrintExport(cd, this, menuButton, EXPORT_NAME).getAllMenuItemGroups());
        return menuButton;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != SymbolProperty.KEY) {
            return;
        }
        if (panel != null) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            // Example: while the panel shows a chart the symbol becomes null, so the group is
            // cleared and the catalogue's first level is shown. An empty string in the same state
            // skips this step.
            boolean symbolResetByUser = symbol == null && panel.getState() == FredTabPanel.State.CHART;
            if (symbolResetByUser) {
                SymbolGroupProperty.KEY.setSymbolGroupKey(cd, null);
                panel.showCatalogueFirstLevel();
            }

            boolean symbolReset = symbol == null || symbol.isEmpty();
            if (symbolReset) {
                cleanChartSubscription();
                return;
            }

            String errorMessage = symbolValidator.verifySymbol(symbol);
            if (errorMessage == null) {
                // Loading is asynchronous and the panel reference is taken now; failures are only
                // logged, and this code leaves the current view unchanged.
                dataLoader.loadInstrument(symbol)
                        .thenAccept(panel::showChart)
                        .exceptionally(FredTab::logError);
            } else {
                panel.showError(symbol);
            }
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // Nothing panel-specific is written until a panel exists, so before then only the base
        // settings are stored.
        if (panel != null) {
            panel.storeConfiguration(node);
            SymbolSelector.storeGroup(cd, node);
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // An empty node clears the symbol and group before the base class loads, so a blank layout
        // starts with no symbol.
        if (node.isEmpty()) {
            cleanSymbolSelector();
        }
        super.loadConfiguration(node);
        if (panel != null) {
            panel.loadConfiguration(node);
            SymbolSelector.restoreGroup(cd, node);
            updateSymbolSelector();
        } else {
            storedConfiguration = node;
        }
    }

    /**
     * Returns null typed as Void so it fits exceptionally, which needs a function producing the
     * future's result type.
     */
    private static Void logError(Throwable error) {
        log.error(error.toString());
        return null;
    }
}
