/*
 * Hosts a Time & Sales table for one symbol and keeps its quantity filter in step with the current
 * instrument. Symbol and user-property changes arrive through propertyFired, which subscribes the
 * agent (products resolve to their reference symbol) and marks the quantity step for refresh. Data
 * arrives through timeSalesUpdated, which reloads the table while holding the scroll position. Min
 * and max filter quantities are kept per instrument type in two maps: loadConfiguration fills them
 * from preferences, edits to the size header update them, and storeConfiguration writes them back.
 * Work that needs a resolved instrument waits on flags, and for the filter quantities on a polling
 * timer, until the instrument is known.
 */
package com.fenvetro.tos.ui.user.tsales;

import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.TimeSalesAgent;
import com.fenvetro.tos.ui.user.centrals.TimeSalesListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.SymbolSelectorGadget;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.jetbrains.annotations.NonNls;

public class TimeSalesGadget extends SymbolSelectorGadget implements PropertyListener, TimeSalesListener {

    /**
     * Gadgets built by the factory are embedded (standalone false), so they get no symbol selector
     * and do not restore a symbol from preferences; the one-argument constructor makes a
     * standalone gadget.
     */
    public static final CoreSupportGadgetFactory<TimeSalesGadget> FACTORY =
        cd -> new TimeSalesGadget(cd, false);
    @NonNls
    public static final String MIN_QUANTITY_PROPERTY_PREFIX = "MIN_QTY_";
    @NonNls
    public static final String MAX_QUANTITY_PROPERTY_PREFIX = "MAX_QTY_";
    /**
     * Sentinel preference value: a key holding it loads as a null quantity, that is, no bound for
     * that instrument type.
     */
    @NonNls
    private static final String DUMMY_EMPTY_FILTER = "Achtung!";

    /**
     * Filter bounds remembered per instrument type. A key mapped to null still counts as present,
     * and applying it clears the table's bound.
     */
    private final Map<InstrumentType, Double> minQuantitites =
        new HashMap<InstrumentType, Double>();
    private final Map<InstrumentType, Double> maxQuantitites =
        new HashMap<InstrumentType, Double>();
    private final TimeSalesAgent timeSalesAgent = new TimeSalesAgent(cd);
    private final InstrumentAgent instrumentAgent = new InstrumentAgent(cd);
    private TimeSalesTable table;
    private JScrollPane sp;

    private static final float MINIMUM_WIDTH_FS = 10f;
    private static final float MINIMUM_HEIGHT_FS = 5f;
    private static final float DEFAULT_HEIGHT_FS = 14f;

    private Timer updateQuantityTimer;
    /**
     * Set when the symbol or user properties change, and cleared once the step reaches the filter
     * manager; this lets the update wait until an instrument resolves.
     */
    private boolean needUpdateQuantityStep;
    /**
     * Set when a size-header edit stops, and cleared once the table's current bounds are copied
     * into the maps for the current instrument type.
     */
    private boolean needRememberQuantity;

    public TimeSalesGadget(ContextDescriptor cd) {
        this(cd, true);
    }

    public TimeSalesGadget(ContextDescriptor parentCd, boolean standalone) {
        super(parentCd, GadgetType.TIME_SALES, standalone);
        ActionRegistry.registerAction(this.cd, PositionActionItem.RESET_POSITION, null);
        ActionRegistry.registerAction(this.cd, PositionActionItem.ADJUST_CASH, null);
        // The table is built before any listener is registered, so every propertyFired call finds
        // it set.
        setContent(createTablePanel());
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addListener((PropertyKey) UserProperties.KEY, this);
        timeSalesAgent.setListener(this);
        init();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            // Products are subscribed under their reference symbol, so the agent's subscription
            // can differ from the selected symbol.
            String symbol = resolveSymbol(SymbolProperty.KEY.getValue(cd));
            if (timeSalesAgent.getSubscription() != null && !timeSalesAgent.getSubscription().equals(symbol))
                // clear old data if symbol was changed
                table.setEntities(Collections.<TimeSalesEntity>emptyList());
            timeSalesAgent.setSubscription(symbol);
            // A new symbol may have a different quantity step and different predefined quantities,
            // so both are refreshed. While the instrument is unresolved, the step update is
            // skipped and retried on later data updates.
            needUpdateQuantityStep = true;
            updateQuantityControlExtentIfNecessary();
            updateQuantities();
        } else if (key == UserProperties.KEY) {
            needUpdateQuantityStep = true;
            updateQuantityControlExtentIfNecessary();
        }
    }

    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new Dimension(fontSizeResolver.convertFontSizeToPixels(MINIMUM_WIDTH_FS),
            fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    public void timeSalesUpdated() {
        // Pending step and filter-memory updates are retried here, because each data update may
        // come after the instrument has resolved.
        updateQuantityControlExtentIfNecessary();
        rememberFilteringQuantitiesIfNecessary();
        // Remember top time & sales position
        Point pos = sp.getViewport().getViewPosition();
        int count = table.getRowCount();
        table.setEntities(timeSalesAgent.getCurrentData());
        if (pos.y == 0)
            return; // was already at the top -- OK
        // For a view scrolled away from the top, the position moves down by the added row count
        // times the row height, so the same rows stay visible as new trades land above them.
        // Example: 3 added rows at a 16-pixel row height move the view 48 pixels.
        if (table.getRowCount() < count)
            return; // size has decreased somehow
        // new rows were added -- keep view position
        pos.translate(0, (table.getRowCount() - count) * table.getRowHeight());
        sp.getViewport().setViewPosition(pos);
    }

    @Override
    public void configure(Preferences node) {
        table.configure(node);
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        if (standalone)
            SymbolSelector.restoreSymbolAndGroup(cd, node);
        // Keys are matched by prefix, and the rest of the key names an instrument type; keys with
        // neither prefix, such as table settings, are ignored here. A value that is neither the
        // sentinel nor a number makes Double.valueOf throw NumberFormatException.
        for (String s : node.keys()) {
            String quantity = node.get(s, DUMMY_EMPTY_FILTER);
            if (s.startsWith(MIN_QUANTITY_PROPERTY_PREFIX)) {
                this.minQuantitites.put(InstrumentType.find(s.substring(MIN_QUANTITY_PROPERTY_PREFIX.length())),
                    DUMMY_EMPTY_FILTER.equals(quantity) ? null : Double.valueOf(quantity));
                continue;
            }
            if (s.startsWith(MAX_QUANTITY_PROPERTY_PREFIX)) {
                this.maxQuantitites.put(InstrumentType.find(s.substring(MAX_QUANTITY_PROPERTY_PREFIX.length())),
                    DUMMY_EMPTY_FILTER.equals(quantity) ? null : Double.valueOf(quantity));
            }
        }
        // Update UI
        updateQuantities();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        SymbolSelector.storeSymbolAndGroup(cd, node);
        table.storeConfiguration(node);
        for (InstrumentType instrumentType : InstrumentType.values()) { // store in static order
            Double min = minQuantitites.get(instrumentType);
            // Only non-null bounds are written, via Double.toString, which loadConfiguration
            // parses back.
            if (min != null)
                node.put(MIN_QUANTITY_PROPERTY_PREFIX + instrumentType, min.toString());
            Double max = maxQuantitites.get(instrumentType);
            if (max != null)
                node.put(MAX_QUANTITY_PROPERTY_PREFIX + instrumentType, max.toString());
        }
    }

    private JComponent createTablePanel() {
        table = TimeSalesTable.createStandardTable(cd);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Newest trades come first by default, so new trades land above the visible rows, which is
        // the case timeSalesUpdated compensates for.
        table.getSortingModel().setSorting(TimeSalesEntityColumn.TIME_COLUMN, SortingMode.DESC);
        sp = UIName.set(new RubberScrollPane(table), "TimeSalesGadget.4");
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.setColumnHeaderView(table.getTableHeader());
        JPanel tablePanel = UIName.set(new JPanel(new BorderLayout()), "TimeSalesGadget.2");
        // A standalone gadget adds a symbol selector and wraps the scroll pane in a placeholder
        // panel; an embedded gadget shows the scroll pane alone.
        if (standalone) {
            tablePanel.add(UIName.set(new DescriptiveSymbolSelector(cd), "TimeSalesGadget.1"), BorderLayout.NORTH);
            tablePanel.add(UIName.set(new TosEmptySymbolSelectorPlaceholderPanel(cd, sp), "TimeSalesGadget.3"),
                BorderLayout.CENTER);
        } else
            tablePanel.add(sp, BorderLayout.CENTER);
        return tablePanel;
    }

    private void init() {
        // Uses the shared static SIZE_COLUMN header and registers the listener for this gadget's
        // table. When an edit stops, the table applies its new bounds and they are saved for the
        // current instrument type; a cancelled edit changes nothing.
        TimeSalesEntityColumn.SIZE_COLUMN.getColumnEditableHeader().addCellEditorListener(table,
            new CellEditorListener() {
                @Override
                public void editingStopped(ChangeEvent e) {
                    table.applyFilteringQuantities();
                    needRememberQuantity = true;
                    rememberFilteringQuantitiesIfNecessary();
                }

                @Override
                public void editingCanceled(ChangeEvent e) {}
            });
    }

    private void updateQuantityControlExtentIfNecessary() {
        if (!needUpdateQuantityStep)
            return;
        Instrument instrument = getCurrentInstrument();
        if (instrument == null)
            return;
        // The step comes from a user property chosen by the platform mode and the instrument's
        // order rules.
        OrderEditingHelper helper = new OrderEditingHelperProvider().getHelper(Util.getPlatformMode(cd));
        double quantityStep =
            UserProperties.get(cd, helper.getQuantityStepProperty(OrderRulesSet.valueOf(instrument)));
        table.getQuantityFilterManager().setQuantityStep(quantityStep);
        needUpdateQuantityStep = false;
    }

    private void updateQuantities() {
        Instrument instrument = getCurrentInstrument();
        if (instrument != null)
            updateQuantities(instrument);
        else if (updateQuantityTimer == null) { // We need to know when instrument with this symbol will be resolved
            // Only one polling timer exists at a time. Once the instrument resolves, it stops
            // itself, applies the stored bounds and reloads the data; it also stops without
            // applying anything when ACTIVE_FRAME_KEY has no value.
            updateQuantityTimer = Threads.createTimer(500, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Instrument instrument = getCurrentInstrument();
                    if (instrument == null) {
                        if (DetachedFrame.ACTIVE_FRAME_KEY.getValue(cd) == null) {
                            // If a detached frame is closed, terminate the timer.
                            updateQuantityTimer.stop();
                            updateQuantityTimer = null;
                        }
                        return;
                    }
                    updateQuantityTimer.stop();
                    updateQuantityTimer = null;
                    updateQuantities(instrument);
                    // Force re-query data before filtering.
                    timeSalesUpdated();
                }
            });
            updateQuantityTimer.start();
        }
    }

    private void updateQuantities(Instrument currentInstrument) {
        // Bounds are applied only for types with a stored entry, so a type never configured leaves
        // the table's current bounds unchanged.
        if (minQuantitites.containsKey(currentInstrument.getType()))
            table.setMinInterestedQuantity(minQuantitites.get(currentInstrument.getType()));
        if (maxQuantitites.containsKey(currentInstrument.getType()))
            table.setMaxInterestedQuantity(maxQuantitites.get(currentInstrument.getType()));
        // The predefined minimums feed isPredefinedFilter in the filter manager, and the header is
        // repainted to show the new bounds.
        OrderEditingHelper helper = new OrderEditingHelperProvider().getHelper();
        List<Double> predefinedMinQuantities =
            helper.getPredefinedQuantities(OrderRulesSet.valueOf(currentInstrument));
        table.getQuantityFilterManager().setPredefinedMinQuantities(predefinedMinQuantities);
        table.getTableHeader().repaint();
    }

    private void rememberFilteringQuantitiesIfNecessary() {
        if (!needRememberQuantity)
            return;
        InstrumentType instrumentType = getCurrentInstrumentType();
        if (instrumentType == null)
            return;
        // Bounds are stored under the resolved instrument type, so all symbols of one type share
        // them.
        minQuantitites.put(instrumentType, table.getQuantityFilterManager().getMinQuantity());
        maxQuantitites.put(instrumentType, table.getQuantityFilterManager().getMaxQuantity());
        // The flag is cleared before timeSalesUpdated, which calls back into this method and then
        // returns at once instead of recursing.
        needRememberQuantity = false;
        timeSalesUpdated(); // re-filter current data
    }

    /**
     * Products take the type of their reference instrument, and other instruments take their own
     * type. Returns null when either lookup is unresolved.
     */
    private InstrumentType getCurrentInstrumentType() {
        Instrument instrument = instrumentAgent.getInstrument(timeSalesAgent.getSubscription());
        if (instrument == null)
            return null;
        if (!instrument.isProduct())
            return instrument.getType();
        String refSymbol = instrument.getRefSymbol();
        if (refSymbol == null)
            return null;
        Instrument refInstrument = instrumentAgent.getInstrument(refSymbol);
        return refInstrument == null ? null : refInstrument.getType();
    }

    /**
     * A product is replaced by its reference symbol when that symbol is known; unresolved symbols
     * and plain symbols pass through unchanged.
     */
    private String resolveSymbol(String symbol) {
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        if (instrument != null && instrument.isProduct() && instrument.getRefSymbol() != null)
            return instrument.getRefSymbol();
        return symbol;
    }

    /**
     * Follows the same lookup as getCurrentInstrumentType but returns the instrument itself, which
     * stays null until both lookups resolve.
     */
    private Instrument getCurrentInstrument() {
        Instrument instrument = instrumentAgent.getInstrument(timeSalesAgent.getSubscription());
        if (instrument == null)
            return null;
        if (!instrument.isProduct())
            return instrument;
        String refSymbol = instrument.getRefSymbol();
        if (refSymbol == null)
            return null;
        return instrumentAgent.getInstrument(refSymbol);
    }
}
