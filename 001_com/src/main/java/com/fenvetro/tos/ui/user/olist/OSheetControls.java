/*
 * Builds the filter bar above the public order list (a symbol selector, a spread combo, an
 * editable order-count combo and a refresh button) and turns their state into a PublicOrderFilter.
 * Control events and symbol property changes on cd lead to refresh, which reads the three inputs
 * and passes them to applyFilter. applyFilter validates them, shows error balloons for bad values,
 * and otherwise asks PublicOrderAgent to reload the list. The refresh button also marks a pending
 * load: it is disabled when a reload is requested and re-enabled by publicOrdersListChanged when
 * the matching result arrives. Selections made in code are wrapped in eventController.enter/leave
 * so that actionPerformed ignores the events they fire.
 */
package com.fenvetro.tos.ui.user.olist;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.PublicOrderFilter;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledComponent;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ComboBoxErrorBalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.centrals.orders.PublicOrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.PublicOrderListener;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Panel with filter controls for order sheet.
 */
class OSheetControls extends CustomPanel implements PropertyListener, PublicOrderListener, ActionListener {

    /**
     * Preset choices of the order-count combo. Index 2 (100) is the default selected in the
     * constructor and in reset, and 100 is also the largest count applyFilter accepts.
     */
    private static final Integer[] ELEMENTS_COUNTS = {20, 50, 100};

    private static final String REFRESH_BUTTON_TEXT = LocalizerHook.getString_u("userbase.olist.OSheetControls.RefreshButtonText", "Refresh");
    private static final String SPREAD_LABEL = LocalizerHook.getString_u("userbase.olist.OSheetControls.SpreadLabel", "Spread: ");
    private static final String ORDERS_COUNT_LABEL = LocalizerHook.getString_u("userbase.olist.OSheetControls.OrdersCountLabel", "Orders count:");
    private static final String ALL_SPREADS_ITEM = LocalizerHook.getString_u("userbase.olist.OSheetControls.AllSpreadsItem", "All");
    private static final String INVALID_COUNT = LocalizerHook.getString_u("userbase.olist.OSheetControls.InvalidCount", "Invalid order number");
    private static final String BIG_COUNT = LocalizerHook.getString_u("userbase.olist.OSheetControls.BigCount", "Orders count should be less or equal than ");
    private static final String FORMAT_ERROR = LocalizerHook.getString_u("userbase.olist.OSheetControls.FormatError", "Symbol format error: ");

    /**
     * Context for the symbol property, the agent and reload requests; status text is cleared on
     * statuscd instead.
     */
    private final ContextDescriptor cd;

    private final ContextDescriptor statuscd;

    /**
     * Copied into every filter built by applyFilter through setIse.
     */
    private final boolean iseOnly;

    /**
     * While entered, busy() is true and actionPerformed returns at once, so selections made in
     * code do not trigger a refresh.
     */
    private final EventController eventController = new EventController();

    private final SymbolSelector symbolSelector;

    private final JComboBox<SpreadListItem> spreadSelector;

    private final CustomComboBox<Integer> ordersCountSelector;

    private final JComponent labeledOrdersCountSelector;

    private final JButton refreshButton;

    private final SymbolSelectorComboBox selectorComboBox;

    /**
     * Last count taken from the count combo; set to -1 when the typed text is not an integer, so
     * that applyFilter reports it as invalid.
     */
    private int ordersCount;

    /**
     * Filter most recently sent for reload; null before the first load and after reset. Incoming
     * results are matched against it in publicOrdersListChanged.
     */
    private PublicOrderFilter currentFilter;

    /**
     * Every visible spread with more than one leg, rebuilt by buildSpreadList; used as the spread
     * set when the All item is selected.
     */
    private Set<Spread> allMultilegsSpread;

    /**
     * Each show method disposes the previous controller for its combo before creating a new one,
     * so each combo has at most one live balloon.
     */
    private ComboBoxErrorBalloonTipController countController;
    private ComboBoxErrorBalloonTipController symbolController;

    OSheetControls(ContextDescriptor cd, ContextDescriptor statuscd) {
        this(cd, statuscd, false);
    }

    OSheetControls(ContextDescriptor cd, ContextDescriptor statuscd, boolean iseOnly) {
        this.cd = cd;
        this.statuscd = statuscd;
        this.iseOnly = iseOnly;
        DescriptiveSymbolSelector.assignLAF(this);

        symbolSelector = new SymbolSelector(cd, SymbolValidator.ANY);

        selectorComboBox = symbolSelector.getSymbolSelectorOnly();

        // Local agent whose only use here is registering this panel as its public-order listener.
        PublicOrderAgent publicOrderAgent = new PublicOrderAgent(cd);

        spreadSelector = (JComboBox) UIName.set(new LabeledFlatComboBox<SpreadListItem>(SPREAD_LABEL), "OSheetControls.1");
        ordersCountSelector = (CustomComboBox) UIName.set(new CustomComboBox<Integer>(ELEMENTS_COUNTS) {
            @Override
            public void updateUI() {
                super.updateUI();
                // A look-and-feel change disposes any open error balloons; the null checks are
                // needed because updateUI can run before either controller has been created.
                if (countController != null) {
                    countController.dispose();
                }
                if (symbolController != null) {
                    symbolController.dispose();
                }
            }
        }, "OSheetControls.3");
        // Editable so the user can type a count that is not a preset; the typed text reaches
        // applyOrdersCount through an action event.
        ordersCountSelector.setEditable(true);
        labeledOrdersCountSelector = (JComponent) UIName.set(new LabeledComponent(ORDERS_COUNT_LABEL, ordersCountSelector), "OSheetControls.5");
        refreshButton = (JButton) UIName.set(new FlatButton(REFRESH_BUTTON_TEXT), "OSheetControls.2");

        layoutControls();
        buildSpreadList(null);

        // Listeners are attached only after the spread list has been filled, so its initial
        // population fires nothing here.
        cd.addListener(SymbolProperty.KEY, this);
        publicOrderAgent.setListener(this);
        spreadSelector.addActionListener(this);
        ordersCountSelector.addActionListener(this);
        refreshButton.addActionListener(this);
        selectorComboBox.addActionListener(this);

        try {
            // Selects the 100 entry with events suppressed, then reads it into ordersCount; the
            // constructor itself requests no load.
            eventController.enter();

            ordersCountSelector.setSelectedIndex(2);
        } finally {
            eventController.leave();
        }
        ordersCount = (Integer) ordersCountSelector.getSelectedItem();
    }

    private void layoutControls() {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(true), "OSheetControls.4");

        titlePanel.addToTheLeft(symbolSelector.getSelectorComponent());
        titlePanel.addToTheLeft(spreadSelector);
        titlePanel.addToTheRight(labeledOrdersCountSelector);
        titlePanel.addToTheRight(refreshButton);

        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.CENTER);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            refresh();
        }
    }

    /**
     * Refills the spread combo with All followed by every visible spread that has more than one
     * leg. It selects the entry for the given spread, or All (index 0) when the argument is null
     * or not found.
     */
    private void buildSpreadList(Spread spread) {
        int selectedIndex = 0;
        try {
            // Events are suppressed for the whole rebuild, since removing, adding and selecting
            // items can fire action events on the combo.
            eventController.enter();

            spreadSelector.removeAllItems();
            spreadSelector.addItem(SpreadListItem.ALL); // Add "ALL" at the top in any case

            allMultilegsSpread = EnumSet.noneOf(Spread.class);
            for (Spread sp : Spread.VISIBLE_VALUES) {
                if (sp.getLegsCount() > 1) {
                    spreadSelector.addItem(new SpreadListItem(sp));
                    allMultilegsSpread.add(sp);
                }
                if (sp.equals(spread)) {
                    selectedIndex = spreadSelector.getItemCount() - 1;
                }
            }
            spreadSelector.setSelectedIndex(selectedIndex);
        } finally {
            eventController.leave();
        }
    }

    /**
     * Parses the typed count and refreshes. If parsing fails, ordersCount stays -1: "abc" or ""
     * gives -1 and the invalid-count balloon. "150" parses and gets the too-big balloon instead.
     */
    private void applyOrdersCount(String ordersCountStr) {
        ordersCount = -1;
        try {
            ordersCount = Integer.parseInt(ordersCountStr);
        } catch (NumberFormatException ignored) {
            // Ignored.
        }
        refresh();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ignores events fired while selections are being set in code.
        if (eventController.busy()) {
            return;
        }
        if (e.getSource() == spreadSelector) {
            refresh();
            return;
        }

        // Symbol combo events are checked here only when its editor has focus. Empty text does
        // nothing, and an invalid symbol runs refresh so that applyFilter shows the symbol
        // balloon. A valid symbol falls through, matches none of the later sources and causes no
        // action in this method.
        if (e.getSource() == selectorComboBox && selectorComboBox.getEditor().getEditorComponent().isFocusOwner()) {
            String text = selectorComboBox.getText();
            if (text.isEmpty()) {
                return;
            }
            String error = SymbolUtil.isValidUnderlyingSymbol(text);
            if (error != null) {
                refresh();
                return;
            }
        }

        if (e.getSource() == ordersCountSelector) {
            // Reads the editor text rather than the selected item, so a typed value that is not in
            // the list is used.
            applyOrdersCount(ordersCountSelector.getEditor().getItem().toString());
            return;
        }

        if (e.getSource() == refreshButton) {
            refresh();
        }
    }

    /**
     * Reads the current symbol, spread and count and hands them to applyFilter; every reload
     * request in this class goes through here.
     */
    private void refresh() {
        applyFilter(symbolSelector.getSymbol(), getSelectedSpread(), ordersCount);
    }

    @Nullable
    private Spread getSelectedSpread() {
        SpreadListItem spreadListItem = (SpreadListItem) spreadSelector.getSelectedItem();
        // A null result means the All item (or no selection), which applyFilter turns into all
        // multileg spreads.
        return spreadListItem != null ? spreadListItem.getSpread() : null;
    }

    /**
     * Shows an error balloon on the count combo, replacing any earlier one. It registers the
     * symbol editor, spread combo, refresh and group buttons with the controller.
     */
    private void showCountBalloon(String text) {
        ErrorBalloonTip balloonTip = UIName.set(new ErrorBalloonTip(text), "OSheetControls.6");
        if (countController != null && !countController.isDisposed()) {
            countController.dispose();
        }
        countController = new ComboBoxErrorBalloonTipController(balloonTip, ordersCountSelector, true);
        countController.addFocusableComponent(refreshButton);
        countController.addFocusableComponent((JComponent) selectorComboBox.getEditor().getEditorComponent());
        countController.addFocusableComponent(spreadSelector);
        countController.addFocusableComponent(symbolSelector.getGroupButton());
        countController.addExceptComponent((JComponent) selectorComboBox.getEditor().getEditorComponent());
        countController.addExceptComponent(refreshButton);
        countController.addExceptComponent(symbolSelector.getGroupButton());
        countController.show(4);
    }

    /**
     * Same as showCountBalloon but anchored on the symbol combo, with the count editor registered
     * in place of the symbol editor.
     */
    private void showSymbolBalloon(String text) {
        ErrorBalloonTip balloonTip = UIName.set(new ErrorBalloonTip(text), "OSheetControls.7");
        if (symbolController != null && !symbolController.isDisposed()) {
            symbolController.dispose();
        }
        symbolController = new ComboBoxErrorBalloonTipController(balloonTip, selectorComboBox, true);
        symbolController.addFocusableComponent(refreshButton);
        symbolController.addFocusableComponent((JComponent) ordersCountSelector.getEditor().getEditorComponent());
        symbolController.addFocusableComponent(spreadSelector);
        symbolController.addFocusableComponent(symbolSelector.getGroupButton());
        symbolController.addExceptComponent((JComponent) ordersCountSelector.getEditor().getEditorComponent());
        symbolController.addExceptComponent(refreshButton);
        symbolController.addExceptComponent(symbolSelector.getGroupButton());
        symbolController.show(4);
    }


    /**
     * Validation comes before loading. A count outside 1..100 and a malformed non-empty symbol
     * each show their own balloon, and both checks run before returning, so both errors can show
     * at once. The count check reads the ordersCount field, which refresh also passes in as count.
     */
    private void applyFilter(String symbol, Spread spread, int count) {
        // Clears earlier status text on statuscd at the start of every attempt, whether valid or
        // not.
        TosPlaceholderStatusKeyUtil.clearText(statuscd);
        boolean ret = false;
        if (ordersCount <= 0) {
            showCountBalloon(INVALID_COUNT);
            ret = true;
        } else if (ordersCount > 100) {
            showCountBalloon(BIG_COUNT + "100");
            ret = true;
        }
        if (symbol != null && !symbol.isEmpty()) {
            String error = SymbolUtil.isValidUnderlyingSymbol(symbol);
            if (error != null) {
                showSymbolBalloon(FORMAT_ERROR + error);
                ret = true;
            }
        }
        if (ret) {
            return;
        }
        PublicOrderFilter filter = new PublicOrderFilter();

        // A symbol made only of spaces passes the empty check above but is left out here, so the
        // filter gets no symbol restriction.
        if (symbol != null && !symbol.trim().isEmpty()) {
            filter.setUnderlyingSymbol(symbol);
        }
        // A specific spread restricts the filter to that spread; All uses the whole multileg set.
        if (spread != null) {
            filter.addSpread(spread);
        } else {
            filter.setSpreads(allMultilegsSpread);
        }
        filter.setIse(iseOnly);
        filter.setResults(count);

        // Reloads when the button is enabled (no load pending) or when the new filter differs from
        // the pending one by equals or by result count. Repeating the same filter while a load is
        // pending sends nothing. Disabling the button marks the load as pending until
        // publicOrdersListChanged sees the matching result.
        if (refreshButton.isEnabled() || !filter.equals(currentFilter) || filter.getResults() != currentFilter.getResults()) {
            // Here new public orders should be pulled
            currentFilter = filter;
            refreshButton.setEnabled(false);
            PublicOrderAgent.reloadPublicOrdersList(cd, filter);
        }
    }

    /**
     * Restores the controls from a saved filter and reloads; a null filter is ignored. A filter
     * holding more than one spread selects All, and exactly one spread selects that spread.
     */
    public void setViewFilter(PublicOrderFilter filter) {
        if (filter == null) {
            return;
        }
        symbolSelector.setSymbol(filter.getUnderlyingSymbol());
        Iterator<Spread> it = filter.getSpreadsIterator();
        Spread cspread = it.next();
        if (it.hasNext()) {
            buildSpreadList(null);
        } else {
            buildSpreadList(cspread);
        }
        // The count is stored directly rather than parsed from the combo, then shown in the combo
        // with events suppressed.
        ordersCount = filter.getResults();
        try {
            eventController.enter();

            ordersCountSelector.setSelectedItem(ordersCount);
        } finally {
            eventController.leave();
        }
        refresh();
    }

    public PublicOrderFilter getCurrentFilter() {
        return currentFilter;
    }

    @Override
    public void publicOrdersListChanged(PublicOrderFilter filter, Collection<OrderDataNode> nodes) {
        // Re-enables the button only for results that match the pending filter by both equals and
        // result count; results for other filters leave it disabled.
        if (filter.equals(currentFilter) && filter.getResults() == currentFilter.getResults()) {
            refreshButton.setEnabled(true);
        }
    }

    /**
     * Returns the controls to their defaults (count 100, All spreads, no symbol) without
     * requesting a load. Clearing currentFilter means the next applyFilter sees a differing filter
     * and reloads.
     */
    public void reset() {
        try {
            currentFilter = null;

            eventController.enter();

            ordersCountSelector.setSelectedIndex(2);
            ordersCount = (Integer) ordersCountSelector.getSelectedItem();
            spreadSelector.setSelectedIndex(0);
            // The symbol listener is removed while the symbol is cleared, so a resulting symbol
            // property change does not call refresh; it is then added back.
            cd.removeListener(SymbolProperty.KEY, this);
            symbolSelector.setSymbolIfNotShowing(null);
            cd.addListener(SymbolProperty.KEY, this);
        } finally {
            eventController.leave();
        }
    }

    /**
     * Combo entry holding either a spread, shown by its localized name, or a plain label with no
     * spread. ALL is the label entry, and its null spread stands for every multileg spread.
     */
    private static class SpreadListItem {
        private static final SpreadListItem ALL = new SpreadListItem(ALL_SPREADS_ITEM);
        @Nullable
        private final Spread spread;
        @Nullable
        private final String guiName;

        public SpreadListItem(Spread spread) {
            this(spread, null);
        }

        public SpreadListItem(String guiName) {
            this(null, guiName);
        }

        public SpreadListItem(@Nullable Spread spread, @Nullable String guiName) {
            this.spread = spread;
            this.guiName = guiName;
        }

        @Nullable
        public Spread getSpread() {
            return spread;
        }

        @Override
        public String toString() {
            if (spread != null) {
                return spread.getLocalizedGuiName();
            } else {
                return guiName;
            }
        }
    }
}
