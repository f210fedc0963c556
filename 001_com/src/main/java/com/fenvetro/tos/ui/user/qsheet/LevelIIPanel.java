/*
 * Collapsible trade grid panel that wraps a grid allocator of Level II gadgets and binds its own
 * configuration context under the parent's. The constructor remaps bid and ask actions for alert
 * or simulated-trade contexts and marks the context as a trade grid panel. It then builds the
 * title from the allocator's name and grid control plus a lazy menu button, all hidden while
 * collapsed. Preferences go straight to the allocator, and export is delegated to the allocator
 * through an inner exporter titled with the current account. Turning on customization mode expands
 * the panel, and detaching hands off to the all-products detach helper using the parent context.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.AlertLayout;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.oeditor.SymbolAlertActionItem;
import com.fenvetro.tos.ui.user.oeditor.SymbolAnalysisActionItem;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.simeditor.AnalysisLayout;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.GridContainer;
import com.fenvetro.tos.ui.user.util.GridMenuHelper;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class LevelIIPanel extends ConfigurableDropDownPanel implements PropertyListener, ConfigurableLayout,
    DetachableComponent, GridContainer
{
    /**
     * Flag bound on this panel's own context and set to true there in the constructor.
     */
    public static final PropertyKey<Boolean> IS_TRADE_GRID_PANEL = new PropertyKey<>();

    @NonNls
    private static final String DROPDOWN_NAME = "TRADE_GRID";

    /**
     * Format string with one %s, filled by LevelIIExporter.getTitle with the account's display
     * name.
     */
    private static final String EXPORT_TITLE = LocalizerHook.getString_u(
        "userbase.qsheet.LevelIIExporter.ExportTitle", "Trade Grid for %s");

    private final LevelIIGridAllocator allocator;
    private final ContextDescriptor cd;
    /**
     * Kept apart from cd because detaching looks up the detachable component and runs the detach
     * helper in the parent context.
     */
    private final ContextDescriptor parentCd;
    private final Exportable exportable;
    /**
     * Title components that doSetExpanded shows or hides together with the content.
     */
    private final JComponent[] gridSetupComponents;

    public LevelIIPanel(ContextDescriptor parentCD, boolean orderGroupTemplateActionEnabled) {
        super(parentCD, AllProductsPanelType.TRADE_GRID.getTitle(),
            AllProductsPanelType.TRADE_GRID.getConfigurationName());

        this.parentCd = parentCD;

        cd = ConfigurationPoint.bind(parentCD, this);
        // Runs before the allocator is built, so the action remapping is already registered in cd
        // when the allocator is constructed.
        reorderActionItems(cd);
        cd.bind(IS_TRADE_GRID_PANEL);
        IS_TRADE_GRID_PANEL.setValue(cd, true);

        allocator = new LevelIIGridAllocator(cd, GadgetType.LEVEL_II, orderGroupTemplateActionEnabled);
        exportable = new LevelIIExporter();
        gridSetupComponents = new JComponent[] {allocator.getNameAndGridControl(), createMenuButton(this)};
        setTitle(UIName.set(new DefaultTitlePanel(null, gridSetupComponents), "LevelIIPanel.1"));
        setContent(allocator.getGridContent());
        // Starts collapsed, which also hides the grid setup components through the override below.
        doSetExpanded(false);

        // Raw key cast so this panel can register for customization-mode changes, which are
        // handled in propertyFired.
        cd.addListener((PropertyKey) Util.CUSTOMIZATION_MODE_KEY, this);
    }

    private JComponent createMenuButton(DetachableComponent detachableComponent) {
        LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "LevelIIPanel.2");
        menuButton.setProvider(new MenuItemsProvider() {
            @Override
            public List<List<JMenuItem>> getMenuItems() {
                // Three groups: the gadget menu, the symbols items and a detach item tied to this
                // panel.
                return Arrays.asList(
                    Collections.singletonList(allocator.getGadgetMenu()),
                    GridMenuHelper.createSymbolsMenuItems(cd, allocator, menuButton),
                    Collections.singletonList(TitlePanel.createDetachMenuItem(cd, detachableComponent))
                );
            }
        });
        return menuButton;
    }

    private static void reorderActionItems(ContextDescriptor contextDescriptor) {
        // The alerts tab is tested first, so it wins if both flags are set, and bid and ask become
        // alert actions. In the simulated trades tab bid maps to sell and ask to buy, and any
        // other context keeps its default actions.
        if (AlertLayout.IS_ALERTS_TAB.getValue(contextDescriptor)) {
            ActionRegistry.registerAction(contextDescriptor, SymbolActionItem.BID, SymbolAlertActionItem.BID);
            ActionRegistry.registerAction(contextDescriptor, SymbolActionItem.ASK, SymbolAlertActionItem.ASK);
            ActionRegistry.hideAction(contextDescriptor, SymbolActionItem.AT_PRICE_CANCEL);
        } else if (AnalysisLayout.IS_SIMULATED_TRADES_TAB.getValue(contextDescriptor)) {
            ActionRegistry.registerAction(contextDescriptor, SymbolActionItem.BID, SymbolAnalysisActionItem.SELL);
            ActionRegistry.registerAction(contextDescriptor, SymbolActionItem.ASK, SymbolAnalysisActionItem.BUY);
            ActionRegistry.hideAction(contextDescriptor, SymbolActionItem.BUY_ADVANCED);
            ActionRegistry.hideAction(contextDescriptor, SymbolActionItem.SELL_ADVANCED);
            ActionRegistry.hideAction(contextDescriptor, SymbolActionItem.AT_PRICE_CANCEL);
        }
    }

    @Override
    protected void doSetExpanded(boolean isExpanded) {
        super.doSetExpanded(isExpanded);
        for (JComponent gridSetupComponent : gridSetupComponents)
            gridSetupComponent.setVisible(isExpanded);
    }

    @Override
    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    @Override
    public GridPanelAllocator getGrid() {
        return allocator;
    }

    @Override
    public void updateDetachedTitle() {
        allocator.updateDetachedTitle();
    }

    /**
     * The cd argument is the new detached context; the component detached is whatever the parent
     * context registers, which is not necessarily this panel.
     */
    @Override
    public Container detachComponent(ContextDescriptor cd) {
        DetachableComponent detachableComponent = DetachableAllProductsPanel.QSHEET_DETACHABLE_COMPONENT.getValue(parentCd);
        return DetachableAllProductsPanel.detachAllProductsPanel(parentCd, cd, detachableComponent, AllProductsPanelType.TRADE_GRID);
    }

    public void exportTo(Exporter exporter) {
        exportable.exportTo(exporter);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        allocator.storeConfiguration(node);
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    public void loadConfiguration(Preferences node) {
        allocator.configure(1, 3, node);
    }

    @Override
    public String getLayoutName() {
        return DROPDOWN_NAME;
    }

    @Override
    public void reset() {
        // Only clears the allocator's loaded grid names; the current gadgets and stored
        // preferences are not changed here.
        allocator.clearLoadedGridNames();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only expands; turning customization mode off leaves the panel as it is.
        if (Util.CUSTOMIZATION_MODE_KEY == key && Util.CUSTOMIZATION_MODE_KEY.getValue(cd) && !isExpanded())
            setExpanded(true);
    }

    private class LevelIIExporter implements Exportable.DDEExportable {
        @Override
        @NonNls
        public String getFileNameSuffix() {
            return "TradeGrid";
        }

        @Override
        public long getFileTimestamp() {
            // The timestamp is taken on each call, so every export gets the current time.
            return System.currentTimeMillis();
        }

        @Override
        public void exportTo(Exporter exporter) {
            allocator.exportTo(exporter);
        }

        @Override
        public boolean canExport() {
            return allocator.canExport();
        }

        @Override
        public String getTitle() {
            AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
            // Without a current account summary, the title is formatted with an empty name.
            return String.format(EXPORT_TITLE, as == null ? "" : as.getGUIName());
        }
    }

    private static class LevelIIGridAllocator extends GridPanelAllocator {
        LevelIIGridAllocator(ContextDescriptor cd, GadgetType default_type, boolean orderGroupTemplateActionEnabled) {
            // Copies every DEFAULT_CONFIG setting except the last flag, which comes from the
            // constructor argument.
            super(cd, default_type, "", 3, 1, new TradeGadgetConfig(
                TradeGadgetConfig.DEFAULT_CONFIG.getConfig(), TradeGadgetConfig.DEFAULT_CONFIG.isVisible(),
                TradeGadgetConfig.DEFAULT_CONFIG.isOldConfigApplied(), orderGroupTemplateActionEnabled));
        }

        @Override
        protected JPanel createGridContentPanel() {
            return UIName.set(new JPanel(new BorderLayout()) {
                @Override
                public Dimension getMinimumSize() {
                    // Minimum equals preferred, so the layout cannot squeeze the rows below the
                    // height computed next.
                    return getPreferredSize();
                }

                @Override
                public Dimension getPreferredSize() {
                    Dimension dimension = super.getPreferredSize();
                    // rows with a 4px gutter each, 6px gap between rows
                    dimension.height = rowCount * (4 + maxRowSize) + 1 +
                        (rowCount - 1) * 6;
                    // With rowCount 3 and maxRowSize 20: 3 × 24 + 1 + 2 × 6 = 85; the width stays
                    // the BorderLayout preferred width.
                    return dimension;
                }
            }, "LevelIIPanel.3");
        }
    }
}
