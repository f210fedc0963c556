/*
 * Builds the quote tab, with a FullQuotePanel in the center under a title bar. The title bar holds
 * the panel's watch list spinner, a symbol group button and a scan query menu button. The
 * constructor binds the subscription filter for the context when that is permitted, then creates
 * the panel, the export adapter and the title widgets. Most public methods forward to the panel.
 * detachComponent builds a fresh layout and copies columns, watch list, the editing flag and sort
 * state into it, and getMenuButton supplies reset, detach, sidebar and print/export entries only
 * for detachable instances.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.SortingModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.plaf.LazyMenuButton;
import com.fenvetro.tos.ui.user.plaf.MenuItemsProvider;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SymbolGroupActionItem;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.dnd.DefaultDragableConfigProvider;
import com.fenvetro.tos.ui.user.util.dnd.DraggableConfigProvider;
import com.fenvetro.tos.ui.user.watchlist.WatchListActionItem;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

/**
 * Quote tab: a {@link FullQuotePanel} under a title bar with a watch list spinner,
 * a symbol group button and a scan query menu button.
 */
public class FullQuoteLayout extends ConfigurableTab implements DetachableComponent, Resettable {
    private static final String QUOTE_ON = LocalizerHook.getString_u(
        "userbase.fullquote.FullQuoteLayout.QuoteOn", "Quote on ");
    private static final String SHOW_SCAN_QUERY_MENU = LocalizerHook.getString_u(
        "userbase.fullquote.FullQuoteLayout.ShowScanQueryMenu", "Show scan query menu");

    /**
     * Field initializers run after the ConfigurableTab constructor returns, so cd is already set
     * when the constructor body below uses it.
     */
    private final ContextDescriptor cd = getContextDescriptor();
    private final boolean detachable;
    private final FullQuotePanel fqPanel;
    private final Exportable.DDEExportable exportable;

    /**
     * isLazy is passed straight to the superclass, while detachable only decides whether
     * getMenuButton returns a menu.
     */
    public FullQuoteLayout(ContextDescriptor parentCD, boolean detachable, boolean isLazy) {
        super(parentCD, LayoutType.QUOTE, isLazy);
        ActionRegistry.hideAction(cd, SymbolActionItem.LOOKUP);
        this.detachable = detachable;
        // Binding does nothing unless the lazy-loading permission and the user GUI module check
        // both pass; see FullQuoteSubscriptionFilter.bindIfAllowed.
        FullQuoteSubscriptionFilter.bindIfAllowed(cd);
        this.fqPanel = UIName.set(new FullQuotePanel(cd, WatchListMenuMode.SIMPLE), "FullQuoteLayout.2");

        setLayout(new BorderLayout());
        // The print/export menu items in getMenuButton use this adapter. Title and file timestamp
        // are computed at each call, so every export carries the time it ran, and export
        // availability follows the panel.
        exportable = new Exportable.DDEExportable() {
            public String getTitle() {
                return QUOTE_ON + CommonFormatters.formatDateTime(System.currentTimeMillis());
            }

            @NonNls
            public String getFileNameSuffix() {
                return "Quote";
            }

            public long getFileTimestamp() {
                return System.currentTimeMillis();
            }

            public void exportTo(Exporter exporter) {
                fqPanel.exportTo(exporter);
            }

            public boolean canExport() {
                return fqPanel.canExport();
            }
        };
        Component[] leftTitleExtra = {fqPanel.getSpinner(), SymbolGroupActionItem.createSymbolGroupButton(cd)};
        LazyMenuButton fqMenuButton = UIName.set(new LazyMenuButton(), "FullQuoteLayout.3");
        fqMenuButton.setToolTipText(SHOW_SCAN_QUERY_MENU);
        // The panel's watch list spinner produces the items when the provider is asked, so they
        // reflect the watch list current at that moment; the button passes itself to the spinner.
        fqMenuButton.setProvider(new MenuItemsProvider() {
            public List<List<JMenuItem>> getMenuItems() {
                return fqPanel.getSpinner().createWatchListMenuExtraGroups(fqMenuButton);
            }
        });
        Component[] rightTitleExtra = {fqMenuButton};
        // The left extras are the watch list spinner and the symbol group button, and the right
        // extra is the scan query menu button. The title takes the NORTH slot and the panel fills
        // the center.
        JComponent fqTitle = (JComponent) UIName.set(new DefaultTitlePanel(leftTitleExtra, rightTitleExtra, true), "FullQuoteLayout.5");
        add(UIName.set(new StaticSection(fqTitle), "FullQuoteLayout.1"), BorderLayout.NORTH);
        add(fqPanel, BorderLayout.CENTER);
    }

    public void disableTableEditing() {
        fqPanel.setEditingDisabled(true);
    }

    public void setWatchListID(int watchListID) {
        fqPanel.setWatchListId(watchListID);
    }

    @Override
    public DraggableConfigProvider createDraggableConfigProvider() {
        return new DefaultDragableConfigProvider(cd);
    }

    @Override
    public FullQuoteLayout detachComponent(ContextDescriptor cd) {
        // The copy is built with the caller's context, as detachable and not lazy. Its panel
        // starts from defaults, so the state below is copied over from this panel.
        FullQuoteLayout layout = UIName.set(new FullQuoteLayout(cd, true, false), "FullQuoteLayout.6");
        layout.fqPanel.setColumns(fqPanel.getColumns());
        layout.fqPanel.setWatchListId(fqPanel.getWatchListId());
        layout.fqPanel.setEditingDisabled(fqPanel.isEditingDisabled());
        // Sort column, mode and formula are copied together through a single setSorting call on
        // the copy's table.
        copySortingModelProperties(layout);
        layout.updatePanelLayoutKey();
        return layout;
    }

    private void copySortingModelProperties(FullQuoteLayout layout) {
        SortingModel<FullQuoteEntity> source = fqPanel.table.getSortingModel();
        SortingModel<FullQuoteEntity> target = layout.fqPanel.table.getSortingModel();
        target.setSorting(source.getSortingColumn(), source.getSorting(), source.getSortingFormula());
    }

    @Override
    public void reset() {
        fqPanel.reset();
    }

    public void setColumnConfiguratorTitle(String title) {
        fqPanel.setColumnConfiguratorTitle(title);
    }

    /**
     * Reset and detach get no separate buttons here; getMenuButton offers both as menu items
     * instead.
     */
    public boolean isShowResetButton() {
        return false;
    }

    public boolean isShowDetachButton() {
        return false;
    }

    public boolean isShowMenuButton() {
        return true;
    }

    /**
     * Non-detachable tabs get null, so only detachable ones have this menu. The provider builds
     * the groups in this order: reset, detach, an optional show-in-sidebar group, then the
     * print/export groups.
     */
    public JComponent getMenuButton(final DetachActionListener detachActionListener) {
        if (!detachable)
            return null;
        final LazyMenuButton menuButton = UIName.set(new LazyMenuButton(), "FullQuoteLayout.4");
        menuButton.setProvider(new MenuItemsProvider() {
            public List<List<JMenuItem>> getMenuItems() {
                List<List<JMenuItem>> result = new LinkedList<List<JMenuItem>>();
                result.add(Arrays.asList(TitlePanel.createResetMenuItem(FullQuoteLayout.this, menuButton)));
                result.add(Arrays.asList(
                    TitlePanel.createDetachMenuItem(detachActionListener)));
                // The context carries this tab's current watch list. When createActionMenu returns
                // null, the sidebar group is left out.
                ActionContext context = new ActionContext(cd, ActionGroup.LOCAL, fqPanel.wlAgent.getWatchList(), null);
                JMenuItem showInSidebar = context.createActionMenu(WatchListActionItem.SHOW_IN_SIDEBAR);
                if (showInSidebar != null) {
                    List<JMenuItem> items = new LinkedList<JMenuItem>();
                    items.add(showInSidebar);
                    result.add(items);
                }
                // SubscriptionFilteredPrintExport supplies the print and export groups and
                // receives the exportable adapter built in the constructor.
                result.addAll(
                        new SubscriptionFilteredPrintExport(cd, FullQuoteLayout.this, menuButton, exportable).getAllMenuItemGroups());
                return result;
            }
        });
        return menuButton;
    }
}
