/*
 * Coordinates the six panel states of the all-products view. It creates them in a fixed default
 * order, derives their availability from the current symbol, options list, ThinkBack flag and
 * on-demand mode, and forwards their changes to two listener groups. Aggregated-state listeners
 * hear about flag changes, while ordering listeners hear about reorders and configuration loads.
 * Symbol and ThinkBack property changes re-pick the underlying panel's mode. A detached panel type
 * stored in the context switches the model to detached mode with only that panel on.
 */
package com.fenvetro.tos.ui.user.qsheet.panelsmodel;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.DetachableAllProductsPanel;
import com.fenvetro.tos.ui.user.qsheet.OptionsPanelModel;
import com.fenvetro.tos.ui.user.qsheet.UnderlyingPanelMode;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.Util;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

import static com.fenvetro.tos.ui.user.qsheet.DetachableAllProductsPanel.QSHEET_DETACHED_PANEL_TYPE;
import static com.fenvetro.tos.ui.user.qsheet.UnderlyingPanelMode.PRODUCT_MODE;
import static com.fenvetro.tos.ui.user.qsheet.UnderlyingPanelMode.STOCK_MODE;
import static com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType.OPTION_CHAIN;
import static com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType.OPTION_STATISTICS;
import static com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType.OPTION_TIME_AND_SALES;
import static com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType.PRODUCT_DEPTH;
import static com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType.TRADE_GRID;
import static com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType.UNDERLYING;

public class AllProductsPanelsModel {
    /**
     * The topmost panel that must stand above the others - can be neither disabled nor swapped
     */
    public static final AllProductsPanelType TOPMOST_PANEL_TYPE = UNDERLYING;

    /**
     * Collections.sort is stable, so panels with equal ordering numbers keep the enum declaration
     * order that the EnumMap yields.
     */
    private static final Comparator<AllProductsPanelState> PANEL_COMPARATOR_BY_ORDERING_NUMBER =
        Comparator.comparingInt(AllProductsPanelState::getOrderingNumber);

    /**
     * An EnumMap keyed by type, so values() iterates in declaration order regardless of the
     * ordering numbers.
     */
    private final Map<AllProductsPanelType, AllProductsPanelState> allPanelsState;
    private final List<AllPanelsChangeListener> aggregatedStatesListeners;
    private final List<AllPanelsChangeListener> orderingListeners;
    private final OptionsPanelModel optionsPanelModel;
    private final boolean isThinkBack;
    private final ContextDescriptor cd;
    /**
     * Set while updateOnInstrumentChange applies several flags, so the per-panel listeners do not
     * send one aggregated notification per flag.
     */
    private boolean blockPanelsStateNotifications;

    public AllProductsPanelsModel(ContextDescriptor cd, OptionsPanelModel optionsPanelModel, boolean isThinkBack) {
        this.cd = cd;
        this.isThinkBack = isThinkBack;
        this.aggregatedStatesListeners = new ArrayList<>();
        this.orderingListeners = new ArrayList<>();
        this.optionsPanelModel = optionsPanelModel;
        // Availability is re-evaluated whenever the options model reports a new instrument.
        this.optionsPanelModel.addListener(new OptionsPanelModel.Adapter() {
            @Override
            public void onInstrumentChange() {
                updateOnInstrumentChange();
            }
        });
        // One listener serves both keys; it reads the symbol fresh from the context and passes it
        // through Util.dropExchange before choosing the mode.
        PropertyListener listener = key -> {
            String regional_symbol = SymbolProperty.KEY.getValue(this.cd);
            switchUnderlyingPanelMode(Util.dropExchange(regional_symbol));
        };
        cd.addListener(SymbolProperty.KEY, listener);
        cd.addListener((PropertyKey) ThinkBackState.KEY, listener);
        OrderOriginPathManager.saveOriginBranch(cd, "all_products");

        allPanelsState = new EnumMap<>(AllProductsPanelType.class);

        // Each call takes the next i, so the default ordering numbers run 0 to 5 in listing order.
        // The flags are switchedOn, accessible, available, removable and draggable. UNDERLYING is
        // neither removable nor draggable, and OPTION_CHAIN is draggable but not removable.
        int i = 0;
        initPanelState(UNDERLYING, i++, true, true, true, false, false);
        initPanelState(TRADE_GRID, i++, true, true, !isThinkBack, true, true);
        initPanelState(OPTION_CHAIN, i++, true, true, false, false, true);
        initPanelState(OPTION_STATISTICS, i++, true, true, false, true, true);
        initPanelState(OPTION_TIME_AND_SALES, i++, true, true, false, true, true);
        initPanelState(PRODUCT_DEPTH, i++, true, true, false, true, true);

        // Must follow the setup above, because it looks up every panel state from allPanelsState.
        updateOnInstrumentChange();

        // Runs last, so a detached panel type overrides the all-on defaults just created.
        checkIsDetachedPanel();
    }

    private void checkIsDetachedPanel() {
        AllProductsPanelType initialSingleType = getDetachedPanelType();
        if (initialSingleType != null) {
            // Removable must be set first: setSinglePanelSwitchedOn switches the other panels off,
            // and setSwitchedOn throws for non-removable panels such as UNDERLYING.
            setDetachedMode();
            setSinglePanelSwitchedOn(initialSingleType);
        }
    }

    @Nullable
    public AllProductsPanelType getDetachedPanelType() {
        return QSHEET_DETACHED_PANEL_TYPE.getValue(cd);
    }

    private void clearDetachedPanelFlag() {
        // The value is reset only when a type is set; after storeConfiguration the context reports
        // no detached type.
        if (QSHEET_DETACHED_PANEL_TYPE.getValue(cd) != null)
            QSHEET_DETACHED_PANEL_TYPE.setValue(cd, null);
    }

    private void initPanelState(AllProductsPanelType panelType, int orderingNumber,
        boolean switchedOn, boolean accessible, boolean available, boolean removable, boolean drgaggable
    ) {
        // The starting ordering number and switch state are also passed in as the defaults that
        // loadConfiguration falls back on.
        AllProductsPanelState newState =
            new AllProductsPanelState(panelType, orderingNumber,
            switchedOn, accessible, available, removable, drgaggable, orderingNumber, switchedOn);
        // Every state gets the same forwarding listener, which stays silent while
        // blockPanelsStateNotifications is true.
        newState.addListener(newPanelState -> {
            if (!blockPanelsStateNotifications) {
                notifyAggregatedPanelsStateChanged();
            }
        });
        allPanelsState.put(panelType, newState);
    }

    private void setSinglePanelSwitchedOn(AllProductsPanelType initialSingleType) {
        // The default is written too, so a later load without stored values keeps only the
        // detached panel on; with OPTION_CHAIN detached, the five other panels get false for both
        // the default and the current state.
        for (AllProductsPanelType panelType: AllProductsPanelType.values()) {
            allPanelsState.get(panelType).setDefaultSwitchedOn(panelType == initialSingleType);
            allPanelsState.get(panelType).setSwitchedOn(panelType == initialSingleType);
        }
    }

    public List<AllProductsPanelState> getAllPanelsStates() {
        // Returns a new sorted copy on each call, so callers can reorder the list without touching
        // the model; the state objects themselves are shared.
        List<AllProductsPanelState> exportingStates = new ArrayList<>(allPanelsState.values());
        Collections.sort(exportingStates, PANEL_COMPARATOR_BY_ORDERING_NUMBER);
        return exportingStates;
    }

    public void setPanelsOrdering(List<AllProductsPanelType> newStateList) {
        // The list must have exactly one entry per panel type; a five-element list throws before
        // any ordering number changes.
        if (newStateList.size() != AllProductsPanelType.values().length) {
            throw new IllegalArgumentException(String.format("setPanelsOrdering(): incorrect items count(%d)", newStateList.size()));
        }
        for (int i = 0; i < newStateList.size(); i++) {
            AllProductsPanelState currentState = allPanelsState.get(newStateList.get(i));
            // A non-draggable panel may appear only at its current index, so UNDERLYING at 0 must
            // stay first; entries before the one that throws keep their new numbers.
            if (!currentState.isDraggable() && currentState.getOrderingNumber() != i)  {
                throw new IllegalArgumentException("Non-draggable panel cannot be replaced");
            }
            // This setter does not notify, so reorders do not reach per-panel listeners; ordering
            // listeners are notified once after the loop.
            currentState.setOrderingNumber(i);
        }
        notifyPanelsOrderingChanged();
    }

    public void addAggregatedStatesListener(AllPanelsChangeListener newListener) {
        aggregatedStatesListeners.add(newListener);
    }

    /**
     * Calls the new listener at once with the current sorted list, so it starts in sync without
     * waiting for a change.
     */
    public void addAndFireOrderingListener(AllPanelsChangeListener newListener) {
        orderingListeners.add(newListener);
        // This listener is to listen an order change only
        newListener.onAllPanelsChanged(getAllPanelsStates());
    }

    private void setPanelAvailable(AllProductsPanelType panelType, boolean available) {
        allPanelsState.get(panelType).setAvailable(available);
    }

    private void setPanelAccessible(AllProductsPanelType panelType, boolean accessible) {
        allPanelsState.get(panelType).setAccessible(accessible);
    }

    private void updateOnInstrumentChange() {
        // A symbol counts only when the context symbol is non-empty and the options model also has
        // one.
        boolean symbolExists = !Util.isEmpty(SymbolProperty.KEY.getValue(cd)) && optionsPanelModel.getSymbol() != null;
        boolean optionsExist = !optionsPanelModel.isOptionsListEmpty();
        boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(cd);
        // Blocks per-panel forwarding, so the eight setter calls below lead to one aggregated
        // notification at the end instead of up to eight.
        blockPanelsStateNotifications = true;

        setPanelAvailable(UNDERLYING, symbolExists);
        setPanelAvailable(TRADE_GRID, symbolExists && !isThinkBack);
        setPanelAvailable(OPTION_CHAIN, symbolExists);
        // Statistics and time and sales need options and are off in ThinkBack and on-demand mode;
        // product depth needs options and no ThinkBack, but is unaffected by on-demand mode.
        setPanelAvailable(OPTION_STATISTICS, optionsExist && !isThinkBack && !onDemand);
        setPanelAvailable(OPTION_TIME_AND_SALES, optionsExist && !isThinkBack && !onDemand);
        setPanelAvailable(PRODUCT_DEPTH, optionsExist && !isThinkBack);
        // Accessibility depends only on on-demand mode, independent of the instrument.
        setPanelAccessible(OPTION_STATISTICS, !onDemand);
        setPanelAccessible(OPTION_TIME_AND_SALES, !onDemand);

        // The final notification is sent even when no flag changed, so listeners get the current
        // list after every instrument change.
        blockPanelsStateNotifications = false;

        // Notify at last
        notifyAggregatedPanelsStateChanged();
    }

    private void notifyAggregatedPanelsStateChanged() {
        for (AllPanelsChangeListener listener : aggregatedStatesListeners) {
            // A fresh sorted list is built for each listener.
            listener.onAllPanelsChanged(getAllPanelsStates());
        }
    }

    private void notifyPanelsOrderingChanged() {
        for (AllPanelsChangeListener listener : orderingListeners) {
            listener.onAllPanelsChanged(getAllPanelsStates());
        }
    }

    public void storeConfiguration(Preferences node) {
        // The detached type is cleared from the context before the per-panel values are written
        // under node.
        clearDetachedPanelFlag();
        for (AllProductsPanelState panelState : allPanelsState.values()) {
            panelState.storeConfiguration(node);
        }
    }

    public void loadConfiguration(Preferences node) {
        // Loaded values bypass the notifying setters, so nothing is sent until the end of this
        // method.
        for (AllProductsPanelState panelState : allPanelsState.values()) {
            panelState.loadConfiguration(node);
        }
        // Make sure that Layout still remain same after updating data
        checkIsDetachedPanel();
        // Both groups are told, since loading can change ordering numbers as well as switch
        // states.
        notifyAggregatedPanelsStateChanged();
        notifyPanelsOrderingChanged();
    }

    public void reset() {
        // Reloads from a newly created LayoutPreferences, so each panel takes what that object
        // holds or else its default ordering number and switch state.
        loadConfiguration(new LayoutPreferences());
    }

    /**
     * Makes every panel removable, which lets setSinglePanelSwitchedOn turn UNDERLYING and
     * OPTION_CHAIN off.
     */
    public void setDetachedMode() {
        for (AllProductsPanelState panelState : allPanelsState.values()) {
            panelState.setRemovable(true);
        }
    }

    private void switchUnderlyingPanelMode(String symbol) {
        // The mode comes from the parent of the looked-up instrument. With no instrument, a symbol
        // that FullQuote flags as a probable futures composite still gets PRODUCT_MODE, and any
        // other symbol gets STOCK_MODE.
        Instrument rootInstrument = InstrumentAgent.getInstrument(cd, symbol);
        UnderlyingPanelMode newMode;
        if (rootInstrument != null) {
            newMode = rootInstrument.getParentInstrument().isProduct() ? PRODUCT_MODE : STOCK_MODE;
        } else if (FullQuote.probablyFuturesComposite(symbol)) {
            newMode = PRODUCT_MODE;
        } else {
            newMode = STOCK_MODE;
        }
        UnderlyingPanelMode.KEY.setValue(cd, newMode);
        // The menu name changes without notifying, so the new caption shows up on the next
        // notification or query.
        allPanelsState.get(UNDERLYING).setMenuName(newMode.getCaption());
    }

    /**
     * Receives the full list of states sorted by ordering number.
     */
    public interface AllPanelsChangeListener extends EventListener {
        void onAllPanelsChanged(List<AllProductsPanelState> states);
    }
}
