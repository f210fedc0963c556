/*
 * Builds the spread scanner tab: a criteria panel on top and a SpreadResultsPanel below, with
 * scans run by a SpreadsAgent. The constructor sets up only the placeholder and the results panel.
 * init runs later through delayTillShown: it creates the agent and the query panel, wires the Scan
 * button to pass the criteria formula to the agent, and registers the results panel as the agent's
 * listener. Saved configuration keeps the criteria text minus its FILTER:SPREAD entry, and
 * detaching copies that configuration into a fresh instance.
 */
package com.fenvetro.tos.ui.user.spreads;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.spreads.SpreadsAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.scanner.ScanQueryPanel;
import com.fenvetro.tos.ui.user.scanner.WatchListScannerLayout;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.slide.divider.SlideStrategy;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntrySliderModel;
import com.fenvetro.tos.util.WatchListModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SpreadScannerLayout extends ConfigurableTab implements DetachableComponent, Resettable {
    public static final String SEARCH_RESULTS_TITLE = LocalizerHook.getString_u("userbase.spreads.SpreadScannerLayout.SearchResultsTitle", "Search Results");
    public static final String PLACEHOLDER_TEXT = LocalizerHook.getString_u("userbase.spreads.SpreadScannerLayout.PlaceholderText", "Press Scan to see results");
    private static final String SPREADS = LocalizerHook.getString_u("userbase.spreads.SpreadScannerLayout.Spreads", "spreads");

    private static final Node<String> CRITERIA_NODE = Node.ofString("CRITERIA");
    /**
     * Start of the criteria entry that filterSpreadField removes. The remaining criteria are saved
     * under CRITERIA_NODE.
     */
    private static final String FILTER_SPREAD_PREFIX = "FILTER:SPREAD";

    private final ContextDescriptor cd = getContextDescriptor();
    private SpreadsAgent spreadsAgent;
    private ScanQueryPanel queryPanel;
    private final SpreadResultsPanel resultsPanel;

    public SpreadScannerLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.SPREAD_HACKER, isLazy);

        // Moves the compose-alert action into the ORDER action group, the group the results table
        // is built with.
        ActionRegistry.relocateAction(cd, AlertActionItem.COMPOSE_ALERT, ActionGroup.ORDER, 0x206);
        // Sets the hint shown before any scan; the results panel stops the placeholder animation
        // when quotes update.
        TosPlaceholderStatusKeyUtil.bind(cd, true);
        TosPlaceholderStatusKeyUtil.setText(cd, PLACEHOLDER_TEXT);

        resultsPanel = UIName.set(new SpreadResultsPanel(cd), "SpreadScannerLayout.1");

        // queryPanel and spreadsAgent are assigned only in init, and reset, storeConfiguration and
        // loadConfiguration dereference queryPanel, so they rely on init having run.
        delayTillShown(this::init);
    }

    private void init() {
        spreadsAgent = new SpreadsAgent(cd);
        setLayout(new BorderLayout());

        JButton searchButton = WatchListScannerLayout.createSearchButton();
        queryPanel = new ScanQueryPanel(cd, WatchListModel.createModel(WatchList.Type.COMPLEX_SPREAD), searchButton, null);

        JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "SpreadScannerLayout.6");
        GridBagConstraints gbc = new GridBagConstraints();
        // Each child gets its own row and stretches sideways. The query panel keeps its preferred
        // height, while the results section, added after weighty becomes 1, takes all spare
        // vertical space.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        content.add(queryPanel.getPanel(), gbc);
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        content.add(UIName.set(new StaticSection(SEARCH_RESULTS_TITLE, null, resultsPanel), "SpreadScannerLayout.2"), gbc);

        add(UIName.set(new OnDemandDisabledWrapper(cd, content), "SpreadScannerLayout.3"), BorderLayout.CENTER);

        searchButton.addActionListener(e -> {
            // Invalid criteria are reported by the query panel and stop the scan. Otherwise the
            // stored field string becomes the agent's formula and the placeholder animation
            // starts.
            if (queryPanel.checkAndShowErrorsOrWarnings(SPREADS, true))
                return;

            spreadsAgent.setWatchListFormula(queryPanel.storeFields());
            TosPlaceholderStatusKeyUtil.startAnimation(cd);
        });

        // Registers the results panel as the agent's SpreadsListener, so scan results reach the
        // table through it.
        spreadsAgent.setListener(resultsPanel);
    }

    @Override
    public SpreadScannerLayout detachComponent(ContextDescriptor cd) {
        SpreadScannerLayout layout = UIName.set(new SpreadScannerLayout(cd, false), "SpreadScannerLayout.5");
        LayoutPreferences node = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(node);
        ConfigurationPoint.KEY.getValue(layout.getContextDescriptor()).loadConfiguration(node);
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void reset() {
        // Clears the criteria watch list and every result, pinned ones included.
        queryPanel.setWatchList(null);
        resultsPanel.clear();
    }

    @Override
    protected OrderEntrySliderModel createOrderEntrySliderModel() {
        return new OrderEntrySliderModel(SlideStrategy.SMOOTH_ALWAYS_RESIZE);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        // The criteria string is saved without its FILTER:SPREAD entry.
        String filters = queryPanel.storeFields();
        filters = filterSpreadField(filters);
        node.put(CRITERIA_NODE, filters);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        String filters = node.get(CRITERIA_NODE);
        // The entry is stripped on load too, so a saved string that still holds it is not
        // restored; the results table is then emptied.
        filters = filterSpreadField(filters);
        queryPanel.setFormula(filters, true);
        resultsPanel.clear();
    }

    // omit the FILTER:SPREAD entry (up to its ';' separator) when storing or restoring the scanner
    private static String filterSpreadField(String filters) {
        if (filters == null)
            return null;

        int start = filters.indexOf(FILTER_SPREAD_PREFIX);
        if (start < 0)
            return filters;

        // Only the first occurrence is removed, and it ends at the first ';' after it. For
        // 'A;FILTER:SPREAD=x;B' start is 2 and the result is 'A;B'. With no later ';', everything
        // from the prefix on is dropped, so 'A;FILTER:SPREAD=x' gives 'A;'.
        int end = filters.indexOf(';', start);
        String filtered = filters.substring(0, start) + (end >= 0 ? filters.substring(end + 1) : "");
        return filtered;
    }

    @Override
    public boolean isShowDetachButton() {
        return false;
    }

    @Override
    public boolean isShowResetButton() {
        return false;
    }

    @Override
    public boolean isShowMenuButton() {
        return true;
    }

    @Override
    protected JComponent createMenuButton(DetachActionListener detachActionListener) {
        MenuButton menuButton = UIName.set(new MenuButton(), "SpreadScannerLayout.4");
        // The menu holds reset, detach, then the print and export groups, with the results panel
        // as the export source.
        menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton))
            .addGroup(TitlePanel.createDetachMenuItem(detachActionListener))
            .addAllGroups(new PrintExport(cd, this, menuButton, resultsPanel).getAllMenuItemGroups());

        return menuButton;
    }
}
