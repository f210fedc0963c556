/*
 * Drives an Active Trader price ladder for the symbol and account held in the context descriptor.
 * Quote, volume-per-price, account and order agents feed callbacks that store
 * last/bid/ask/high/low/mark, the volume data, the current account's filtered orders and the
 * position's average price. Each update is pushed into the ActiveTraderEntityList rows (orders per
 * row, study price markers, highlighting), followed by a list-changed event. init rebuilds the
 * rows around an anchor price using the zoom step and the minimum price increments whenever the
 * instrument, increments, zoom, step range or drag state changes. Rows cover half-open price
 * ranges (prevPrice, price], and order and marker lookups use that same range. A one-shot timer,
 * started by quote updates, asks the reinit listener to auto-center.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.VolumesPerPrice;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.PlDisplayMethodHolder;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyIndicator;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyMarkersConfig;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyPriceMarker;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderChangeListener;
import com.fenvetro.tos.ui.user.centrals.orders.OrderPricing;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.quotes.OmsDependentFullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.widgets.ModifierKeysAdapter;
import com.fenvetro.toschart.core.groupingarea.GroupingColor;
import com.fenvetro.toschart.studyobserver.api.PlotInfo;
import com.fenvetro.toschart.studyobserver.api.StudyInfo;
import com.dxfeed.glossary.PriceIncrements;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * NOTE: most methods should be called from GUI thread
 */
public class ActiveTraderModel implements EntityListListener<FullQuoteEntity>, PropertyListener, VPPListener, AccountListener, OrderChangeListener,
    OmsDependentFullQuoteListener
{
    @SuppressWarnings("NonConstantFieldWithUpperCaseName")
    @NonNls
    private static final Logging log = Logging.getLogging(ActiveTraderModel.class);

    static {
        // Turns debug output off for this class's logger at class load, so the trace in init is
        // normally skipped.
        log.configureDebugEnabled(false);
    }

    /**
     * Default magnitude for stepsUp and stepsDown, and also one of the zoom levels in STEPS.
     */
    static final int PRICE_STEPS = 50;
    /**
     * Must stay sorted ascending because zoomInSteps and zoomOutSteps binary-search it; a value
     * not in the array counts as not found.
     */
    private static final int[] STEPS = { 1, 2, 5, 25, PRICE_STEPS, 100, 150, 200, 500 };
    /**
     * Starting zoom: each row spans a single price increment.
     */
    private static final int INITIAL_STEPS = 1;

    private final ContextDescriptor cd;
    private final FullQuoteAgent fqAgent;
    private final VPPAgent vppAgent;
    private final SimpleFullQuoteEntityAgent fqeAgent;

    private final InstrumentResolver instrumentResolver;
    /**
     * Preview of an order at the selected price; it is refreshed on every quote update and
     * whenever the Ctrl key state changes.
     */
    private final OrderPreview preview = new OrderPreview();
    /**
     * Receives the regional full-quote entities in entityListChanged and supplies the ask/bid
     * depth indexes.
     */
    private final ActiveTraderQuotesSubModel quotes = new ActiveTraderQuotesSubModel(this);
    private final ModelReinitListener modelReinitListener;
    /**
     * Tracks at most one dragged order group and its row delta; computeOrderPriceMap reads it to
     * shift that group's prices.
     */
    private final DraggingGroupSupport dragSupport = new DraggingGroupSupport();
    private final PlDisplayMethodHolder plDisplayMethodHolder;

    protected final ActiveTraderEntityList entityList;
    /**
     * Active orders of the current account after the filters in getActiveOrders; replaced as a
     * whole by updateAccountOrders and empty until the first load.
     */
    private Collection<OrderData> orders = Collections.emptyList();
    private ActiveTraderDragDropRowListener dragDropRowListener;

    /**
     * Keyed by each plot's last value and sorted, so a row's markers can be taken with one subMap
     * range query; never null, and empty while markers are hidden.
     */
    @NotNull
    private NavigableMap<Double, List<StudyPriceMarker>> priceMarkers = Collections.emptyNavigableMap();

    /**
     * NaN when the current account holds no balance in the instrument; isShortPosition follows the
     * sign of that balance.
     */
    private double averagePrice = Double.NaN;
    private boolean isShortPosition;
    /**
     * NaN until the first init that reaches the quote lookup; the row list is rebuilt around this
     * price.
     */
    private double anchorPrice = Double.NaN;
    private double tradePrice;
    private double ask;
    private double bid;
    private double low;
    private double high;
    private double mark;

    /**
     * stepsDown is kept negative; both setters trigger a rebuild through init without moving the
     * anchor.
     */
    private int stepsUp = PRICE_STEPS;
    private int stepsDown = -PRICE_STEPS;

    /**
     * Largest volume and trade count over all rows, recomputed from scratch in updateMaxVPP.
     */
    private long maxVolume;
    private long maxTradeCount;

    /**
     * Number of price increments per row; incPrice applies it one increment at a time.
     */
    private int zoomingSteps = INITIAL_STEPS;
    /**
     * Null while no instrument is resolved; incPrice then returns NaN.
     */
    private PriceIncrements priceIncrements;
    private VolumesPerPrice vpp;
    /**
     * One-shot auto-center timer; its delay comes from a user setting given in seconds.
     */
    private final Timer swingTimer;

    /**
     * The fields read by propertyFired (the agents and swingTimer) are created before any listener
     * is registered, because addAndFireListener calls propertyFired at once. priceIncrements may
     * still be null here if the instrument is not resolved yet.
     */
    public ActiveTraderModel(ContextDescriptor cd, ModelReinitListener modelReinitListener) {
        this.cd = cd;
        this.modelReinitListener = modelReinitListener;
        this.plDisplayMethodHolder = new PlDisplayMethodHolder(cd);
        this.entityList = new ActiveTraderEntityList(this);
        // When the instrument resolves, init runs later on the GUI thread and re-anchors at the
        // current mark.
        this.instrumentResolver = new GuiInstrumentResolver(cd, this::onInstrumentResolve);
        this.priceIncrements = getMinimumPriceIncrements();

        fqAgent = new FullQuoteAgent(cd);
        fqAgent.setListener(this);
        fqeAgent = new SimpleFullQuoteEntityAgent(cd, null, true);
        fqeAgent.getEntityList().addEntityListListener(this);
        vppAgent = new VPPAgent(cd, this);
        // The account and order agents are not kept in fields; only their callbacks into this
        // model are registered.
        new SingleAccountAgent(cd, this::isCurrentAccount).setListener(this);
        new OrderAgent(cd).setUpdateListener(this);
        swingTimer = Threads.createTimer(getDelay(), new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Stopping here, together with setRepeats(false), lets the next quote update start
                // a fresh countdown.
                swingTimer.stop();
                ATConfigurationModel value = ATConfigurationModel.KEY.getValue(cd);
                // Auto-centering happens only when a configuration exists and has it turned on.
                if (value == null || !value.isAutoCenter()) {
                    return;
                }
                if (ActiveTraderModel.this.modelReinitListener != null) {
                    ActiveTraderModel.this.modelReinitListener.onAutoCenter();
                }
            }
        });
        // Since fullQuotesUpdated starts the timer only when it is idle, the timer fires one delay
        // after the first update of a burst, not after the last one.
        swingTimer.setRepeats(false);

        // These keys fire propertyFired immediately; UserProperties, CTRL_PRESSED and
        // LAST_HOVERED_PRICE react only to later changes.
        cd.addAndFireListener(CurrentAccountProperty.KEY, this);
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addAndFireListener(OnDemandModeProperty.KEY, this);
        cd.addAndFireListener(ChartGadget.LAST_STUDIES_VALUES, this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(ModifierKeysAdapter.CTRL_PRESSED, this);
        cd.addAndFireListener(StudyMarkersConfig.SHOW_STUDY_MARKERS, this);
        cd.addListener(ChartGadget.LAST_HOVERED_PRICE, this);
    }

    /**
     * The argument is not read; init fetches the instrument from the resolver itself.
     */
    private void onInstrumentResolve(Instrument instrument) {
        Threads.invokeLater(() -> init("onInstrumentResolve", true));
    }

    public void setDragDropRowListener(ActiveTraderDragDropRowListener dragDropRowListener) {
        this.dragDropRowListener = dragDropRowListener;
    }

    private int getDelay() {
        // Converts the seconds setting to milliseconds; a setting of 2 gives a 2000 ms delay.
        return (int) (1000L * UserProperties.get(cd, UserProperty.AT_AUTOCENTER_DELAY));
    }

    public OrderPreview getPreview() {
        return preview;
    }

    public int getEntityCount() {
        return entityList.size();
    }

    public InstrumentResolver getSymbolAndRef() {
        return instrumentResolver;
    }

    String getRefSymbol() {
        return instrumentResolver.getRefSymbol();
    }

    public EntityList<PriceStat> getEntityList() {
        return entityList;
    }

    public boolean isCurrentAccount(Account account) {
        // Matches the context's current account key against the account's key; SingleAccountAgent
        // uses this as its filter.
        return CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Runs for every key, so a change of symbol or account always resets the average price
        // first.
        refreshAveragePrice();
        if (key == SymbolProperty.KEY) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            // A symbol change resubscribes all three agents to that single symbol; init is not
            // called from here.
            fqeAgent.setRegionalItem(symbol);
            fqAgent.setSubscription(Collections.singleton(symbol));
            vppAgent.setSubscription(Collections.singleton(symbol));
        } else if (key == CurrentAccountProperty.KEY) {
            updateAccountOrders();
        } else if (key == UserProperties.KEY) {
            int newDelay = getDelay();
            // When the delay changes, a running timer is stopped and left stopped, so a pending
            // auto-center waits for the next quote update.
            if (swingTimer.getDelay() != newDelay) {
                boolean running = swingTimer.isRunning();
                if (running) {
                    swingTimer.stop();
                }
                swingTimer.setDelay(newDelay);
                swingTimer.setInitialDelay(newDelay);
            }
            PriceIncrements minPriceIncs = getMinimumPriceIncrements();
            // A rebuild happens only when the new increments are non-null and differ from the
            // current ones; it keeps the existing anchor.
            if (minPriceIncs != null && !minPriceIncs.equals(priceIncrements)) {
                init("PriceIncrements", false);
            }
        } else if (key == ModifierKeysAdapter.CTRL_PRESSED) {
            preview.update();
        } else if (key == ChartGadget.LAST_STUDIES_VALUES || key == StudyMarkersConfig.SHOW_STUDY_MARKERS) {
            resetPriceMarkers();
        } else if (key == ChartGadget.LAST_HOVERED_PRICE) {
            syncHighlightedRowWithChartPrice();
        }
    }

    @Override
    public void fullQuotesUpdated(OrderManagementSystem oms, FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Batches without this model's symbol are ignored.
        FullQuote current = updates.get(instrumentResolver.getSymbol());
        if (current == null) {
            return;
        }
        tradePrice = current.getLast();
        ask = current.getAsk();
        bid = current.getBid();
        low = current.getLow();
        high = current.getHigh();
        mark = current.getMark(oms);

        // Row statistics, preview, markers and highlighting all read the fields just stored, so
        // they must run after those assignments and before the change is fired.
        entityList.updateBidAskPriceStats();
        preview.update();
        refillEntitesMarkers();
        updateEntitiesHighlighting();
        fireEntityListChanged();

        if (!swingTimer.isRunning()) {
            swingTimer.start();
        }
        // Orders are reloaded after each quote because their linked prices, and the last-price
        // fallback in getPrice, depend on quotes; this fires a second list change.
        updateAccountOrders();
    }

    public double getTradePrice() {
        return tradePrice;
    }

    public double getAsk() {
        return ask;
    }

    public double getBid() {
        return bid;
    }

    private void resetPriceMarkers() {
        boolean showMarkers = StudyMarkersConfig.SHOW_STUDY_MARKERS.getValue(cd);
        // Hidden markers give an empty map, so every row lookup returns an empty list.
        priceMarkers = showMarkers ? createPriceMarkersMap(ChartGadget.LAST_STUDIES_VALUES.getValue(cd)) : Collections.emptyNavigableMap();

        refillEntitesMarkers();
    }

    private void refillEntitesMarkers() {
        // Rows flagged out of market are skipped and keep whatever markers they had; each other
        // row gets the markers priced in (prevPrice, price].
        entityList.stream()
            .filter(stat -> !stat.isOutFromMarket())
            .forEach(entity -> entity.setStudyPriceMarkers(getPriceMarkersByPrice(entity.prevPrice(), entity.price())));
    }

    /**
     * @param lowerLimit is not included
     * @param upperLimit is included
     */
    public List<StudyPriceMarker> getPriceMarkersByPrice(double lowerLimit, double upperLimit) {
        // For a row with prevPrice 10.00 and price 10.25, a marker at 10.25 is returned and one at
        // 10.00 is left to the row below.
        NavigableMap<Double, List<StudyPriceMarker>> subMap = priceMarkers.subMap(lowerLimit, false, upperLimit, true);

        List<StudyPriceMarker> result = new ArrayList<>();
        subMap.values().forEach(result::addAll);

        return result;
    }

    /**
     * We store a map of pairs, where key - price of marker. It is needed for fast search markers by price.
     * In the Value we store list of each plot in the study by that we will create StudyPriceMarker for displaying in Active Trader
     */
    private static NavigableMap<Double, List<StudyPriceMarker>> createPriceMarkersMap(List<StudyInfo> studyValues) {
        // Returns an empty map when the chart has published no study values.
        if (studyValues == null) {
            return Collections.emptyNavigableMap();
        }

        NavigableMap<Double, List<StudyPriceMarker>> result = new TreeMap<>();

        for (int index = 0; index < studyValues.size(); index++) {
            StudyInfo indicatorInfo = studyValues.get(index);

            // All plots of one study share a single indicator that carries the study's position in
            // the list.
            StudyIndicator priceIndicator = new StudyIndicator(indicatorInfo.getName(), index);

            for (PlotInfo plotInfo : indicatorInfo.getPlots()) {
                // Plots whose last values are exactly equal, even from different studies, share
                // one list in insertion order.
                List<StudyPriceMarker> markersList = result.computeIfAbsent(plotInfo.getLastValue(), price -> new ArrayList<>());
                markersList.add(new StudyPriceMarker(priceIndicator, plotInfo));
            }

        }

        return result;
    }

    @NotNull
    protected List<OrderData> getAllOrders() {
        // Without a current account there are no orders; otherwise the caller gets its own copy of
        // the list.
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(orders);
    }

    /**
     * @param lowerLimit is not included
     * @param upperLimit is included
     */
    @NotNull
    public List<OrderData> getOrdersByPrice(double lowerLimit, double upperLimit, ActiveTraderColumn.Code code) {
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null) {
            return Collections.emptyList();
        }
        // Builds a fresh price map on every call, so each order's price is computed again for each
        // row queried this way.
        Map<OrderData, Double> orderPriceMap = computeOrderPriceMap(orders);
        return getOrdersByPrice(orderPriceMap, lowerLimit, upperLimit).stream()
                .filter(  order -> isColumnSide(code, order.getOrderSide()) )
                .collect(Collectors.toList());
    }

    private static boolean isColumnSide(ActiveTraderColumn.Code code, OrderSide side) {
        // The BUY_ORDER column rejects sells and SELL_ORDER rejects buys; every other column code
        // accepts both sides.
        return !(code == ActiveTraderColumn.Code.BUY_ORDER && side == OrderSide.SELL) && !(code == ActiveTraderColumn.Code.SELL_ORDER && side == OrderSide.BUY);
    }

    public void updatePriceStats(List<PriceStat> priceStats) {
        // The price map is built once and reused for every row; null rows are skipped.
        Map<OrderData, Double> orderPriceMap = computeOrderPriceMap(orders);
        priceStats.stream()
                .filter(Objects::nonNull)
                .forEach(stat -> stat.setOrders(getOrdersByPrice(orderPriceMap, stat.prevPrice(), stat.price())));
    }

    private static List<OrderData> getOrdersByPrice(Map<OrderData, Double> orderPriceMap, double lowerLimit, double upperLimit) {
        // Collectors.toMap keyed by order id throws if two selected orders share an id. An
        // allocation slave order is dropped only when its allocation parent falls in the same row,
        // so a slave priced in another row still shows.
        Map<Long, OrderData> selectedOrderMap = orderPriceMap.entrySet().stream()
            .filter(entry -> PriceStat.isCorresponding(lowerLimit, entry.getValue(), upperLimit))
            .map(Map.Entry::getKey)
            .collect(Collectors.toMap(OrderData::getOrderId, Function.identity()));
        List<OrderData> selectedOrders = new ArrayList<>(selectedOrderMap.values());
        selectedOrders.removeIf(order -> OrderData.isAllocationSlaveOrder(order)
            && selectedOrderMap.containsKey(order.getAllocOrderId()));
        return selectedOrders;
    }

    private double getPrice(OrderData order) {
        // Falls back to the last trade price of the order's quote when no linked price can be
        // computed.
        double result = OrderPricing.calculateLinkedPrice(cd, order);
        if (Double.isNaN(result)) {
            return fqAgent.getFullQuote(order).getLast();
        }
        return result;
    }

    private void fireEntityListChanged() {
        entityList.fireEntityListChanged(null);
    }

    private void init(@NonNls String msg, boolean updateAnchorPrice) {
        // Does nothing until both a defined account and a resolved instrument exist, so early
        // triggers are no-ops.
        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);
        if (!accountKey.isDefined()) {
            return;
        }

        Instrument instrument = instrumentResolver.getInstrument();
        if (instrument == null) {
            return;
        }

        priceIncrements = getMinimumPriceIncrements();
        // The anchor moves to the current mark only when asked to or when none has been set yet;
        // drags and step-range changes keep it.
        if (updateAnchorPrice || Double.isNaN(anchorPrice)) {
            anchorPrice = FullQuoteAgent.getFullQuote(cd, instrument.getSymbol()).getMark(Utils.getOms(cd));
        }

        if (log.debugEnabled()) {
            log.debug("init called - " + instrumentResolver.getSymbol() + " price: " + anchorPrice + " called by " + msg);
        }

        // Bid/ask statistics are enabled only for forex instruments and must be set before the
        // rows are rebuilt.
        entityList.setBidAskStatEnabled(instrument.isForex());
        entityList.rebuild(anchorPrice);
        // Markers, highlighting, depth sizes and volume maxima all read the rebuilt rows, so
        // listeners are told last.
        refillEntitesMarkers();
        updateEntitiesHighlighting();
        quotes.updateBidAskSizes();
        updateMaxVPP();
        fireEntityListChanged();
        fireReinit();
    }

    Instrument getInstrument() {
        return instrumentResolver != null ? instrumentResolver.getInstrument() : null;
    }

    private PriceIncrements getMinimumPriceIncrements() {
        Instrument inst = getInstrument();
        return inst != null ? PriceIncrementsUtil.getMinimumPriceIncrements(cd, inst) : null;
    }

    private void fireReinit() {
        if (modelReinitListener != null) {
            modelReinitListener.onModelReinitOrTableResize();
        }
    }

    private double incPrice(double price, int stepsCount) {
        // With no increments known the price cannot be stepped, so NaN is returned.
        if (priceIncrements == null)
            return Double.NaN;
        for (int i = 0; i < Math.abs(stepsCount); i++) {
            // Calls incrementPrice once per step, passing the signed count each time; with
            // zoomingSteps 5, nextPrice makes five calls.
            price = priceIncrements.incrementPrice(price, stepsCount);
        }

        return price;
    }

    public boolean isAvgPrice(PriceStat e) {
        final Instrument ins = getInstrument();
        // Rounds the average price to the instrument's increments, using direction -1 for a short
        // position and 0 otherwise, before matching it to the row.
        return ins != null && e.isCorresponding(ins.getPriceIncrements().roundPrice(
            averagePrice, isShortPosition ? -1 : 0));
    }

    public boolean isLastTrade(PriceStat e) {
        return e.isCorresponding(tradePrice);
    }

    public boolean isWithinHighLow(PriceStat e) {
        // Inclusive on both ends and checks only the row's upper price.
        return e.price() >= low && e.price() <= high;
    }

    @Override
    public void ordersChanged(Collection<Integer> accounts) {
        int accountId = CurrentAccountProperty.KEY.getAccountId(cd);
        // Reloads only when the current account is among those whose orders changed.
        if (accounts.contains(accountId)) {
            updateAccountOrders();
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets of the current account matter; listeners are reinitialized only when
        // the symbol or its ref symbol was affected.
        if (hardReset && isCurrentAccount(account)) {
            updateAccountOrders();
            if (affectedSymbols.contains(instrumentResolver.getSymbol()) ||
                affectedSymbols.contains(instrumentResolver.getRefSymbol())) {
                fireReinit();
            }

            refreshAveragePrice();
        }
    }

    private void refreshAveragePrice() {
        // Resetting first means every early return leaves the no-position state; only the first
        // balance in the list is used.
        averagePrice = Double.NaN;
        isShortPosition = false;

        Balance bal;
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account == null)
            return;
        Instrument ins = getInstrument();
        if (ins == null)
            return;
        List<Balance> list = account.getBalancesByInstrument(ins);
        if (list.isEmpty())
            return;
        bal = list.get(0);
        averagePrice = bal.getAveragePrice();
        isShortPosition = bal.getBalance() < 0;
    }

    private void updateAccountOrders() {
        // The order list is replaced, each row's order list is refreshed, the drag listener gets
        // the new orders and the change is fired, in that order.
        orders = getActiveOrders(cd, instrumentResolver);
        updatePriceStats(entityList);
        if (dragDropRowListener != null) {
            dragDropRowListener.updateDraggingOrders(orders);
        }
        fireEntityListChanged();
    }

    private Map<OrderData, Double> computeOrderPriceMap(Collection<OrderData> orders) {
        Map<OrderData, Double> orderPriceMap = new HashMap<>(orders.size());
        for (OrderData order : orders) {
            // Orders in the dragged group are priced as if moved by the drag delta in rows; all
            // others use their actual price.
            double price = dragSupport.isDragging(order.getOrderGroupId()) ? getPrice(order, dragSupport.getDelta()) : getPrice(order);
            orderPriceMap.put(order, price);
        }

        return orderPriceMap;
    }

    Collection<OrderData> getActiveOrders(ContextDescriptor cd, InstrumentResolver sar) {
        // Copies the predicted orders into a mutable map keyed by order id, then maps each
        // non-zero external id to its local id; toMap throws if two orders share an external id.
        Map<Long, OrderData> orderMap = new HashMap<>(OrderAgent.getPredictedOrders(cd, CurrentAccountProperty.KEY.getAccountId(cd)));
        Map<Long, Long> externalOrdersMap = orderMap.keySet().stream()
                .filter(orderId -> orderMap.get(orderId).getExternalOrderId() != 0)
                .collect(Collectors.toMap(orderId -> orderMap.get(orderId).getExternalOrderId(), Function.identity()));

        // orders referenced by another order through its external ref id are dropped
        Set<Long> referencedOrders = orderMap.values().stream()
                .map(OrderData::getExternalRefOrderId)
                .filter(ngomsOrderId -> ngomsOrderId != 0)
                .map(externalOrdersMap::get)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        referencedOrders.forEach(orderMap::remove);

        // Orders that fail TradeButtonsOrderUtil.checkState for the resolved instrument are
        // removed; the map's values view is returned.
        Set<Long> skippedOrders = orderMap.values().stream()
                .filter((order) -> !TradeButtonsOrderUtil.checkState(order, sar::getInstrument))
                .map(OrderData::getOrderId)
                .collect(Collectors.toSet());
        skippedOrders.forEach(orderMap::remove);

        return orderMap.values();
    }

    /**
     * Immutable result of getBalanceAndPrice: the net position, its average open price and the
     * instrument multiplier.
     */
    static class BalanceAndPrice {
        private final double balance;
        private final double price;
        private final double dv;

        BalanceAndPrice(double balance, double price, double dv) {
            this.balance = balance;
            this.price = price;
            this.dv = dv;
        }

        public double getBalance() {
            return balance;
        }

        public double getPrice() {
            return price;
        }

        public double getDV() {
            return dv;
        }

        @NonNls
        @Override
        public String toString() {
            return "BalanceAndPrice{" +
                "balance=" + balance +
                ", price=" + price +
                ", dv=" + dv +
                '}';
        }
    }

    BalanceAndPrice getBalanceAndPrice() {
        // No account gives a flat result with multiplier 1.0.
        if (AccountAgent.getCurrentAccount(cd) == null)
            return new BalanceAndPrice(0, 0, 1.0);
        Collection<Balance> balances = CDUtil.getBalancesByInstrument(cd, instrumentResolver.getInstrument());
        double totalBalance = 0;
        double totalOpenCost = 0;
        double dv = 1.0;
        // Sums balance and open cost over every balance of the instrument; dv is taken from the
        // last balance visited.
        for (Balance balance : balances) {
            totalBalance += balance.getBalance();
            totalOpenCost += balance.getOpenCost(plDisplayMethodHolder.getMethod());
            dv = balance.getInstrument().getDV();
        }
        if (totalBalance != 0) {
            // Average price is open cost over (dv × balance); a balance of 200 with open cost
            // 10000 and dv 1 gives 50. A net zero balance falls through to a flat result.
            return new BalanceAndPrice(totalBalance, totalOpenCost / (dv * totalBalance), dv);
        }
        return new BalanceAndPrice(0.0, 0.0, 1.0);
    }

    /**
     * sellTotal sums negative amounts, so getTotal is the net filled quantity, not the gross.
     */
    public static class FillTotals {
        public final double buyTotal;
        public final double sellTotal;

        private FillTotals(double buyTotal, double sellTotal) {
            this.buyTotal = buyTotal;
            this.sellTotal = sellTotal;
        }

        public double getTotal() {
            return buyTotal + sellTotal;
        }

        public GroupingColor getGroupingColor() {
            // The grouping color depends only on which sides have non-zero fills.
            return GroupingColor.get(buyTotal != 0, sellTotal != 0);
        }
    }

    public FillTotals countAmount(double from, double to) {
        // Requires from < to and counts fills strictly inside (from, to), unlike the half-open row
        // ranges; absolute trade prices are compared.
        if (from >= to) {
            throw new IllegalArgumentException();
        }
        if (AccountAgent.getCurrentAccount(cd) == null) {
            return null;
        }
        Collection<Balance> balances = CDUtil.getBalancesByInstrument(cd, instrumentResolver.getInstrument());
        double buyTotal = 0;
        double sellTotal = 0;
        for (Balance balance : balances) {
            for (BalanceAdjustment badj : balance.getAdjustments()) {
                double fillPrice = Math.abs(badj.calculateTradePrice(balance.getInstrument()));
                if (fillPrice > from && fillPrice < to) {
                    if (badj.getAmount() > 0) {
                        buyTotal += badj.getAmount();
                    } else {
                        sellTotal += badj.getAmount();
                    }
                }
            }
        }
        // Returns null when the net truncated to long is zero: buys of 100 against sells of -100
        // give null even though fills exist, and a net of 0.5 does as well.
        if (((long) (buyTotal + sellTotal)) != 0) {
            return new FillTotals(buyTotal, sellTotal);
        } else {
            return null;
        }
    }

    public void zoomIn() {
        setZoomingSteps(zoomInSteps(zoomingSteps));
    }

    public void zoomOut() {
        setZoomingSteps(zoomOutSteps(zoomingSteps));
    }

    /**
     * Any value is accepted, even one not in STEPS; the ladder is rebuilt and re-anchored at the
     * mark.
     */
    public void setZoomingSteps(final int zoomingSteps) {
        this.zoomingSteps = zoomingSteps;
        init("setZoomingSteps", true);
    }

    public int getZoomingSteps() {
        return zoomingSteps;
    }

    private static int zoomInSteps(int priceSteps) {
        // 5 is found at index 2 and gives 2; 1 (index 0) and any unlisted value such as 3 give
        // INITIAL_STEPS.
        int index = Arrays.binarySearch(STEPS, priceSteps);
        if (index < 0 || index == 0) {
            return INITIAL_STEPS;
        }
        return STEPS[index - 1];
    }

    private static int zoomOutSteps(int priceSteps) {
        // 25 gives 50; 500 stays 500; an unlisted value jumps to 500.
        int index = Arrays.binarySearch(STEPS, priceSteps);
        if (index < 0 || index == (STEPS.length - 1)) {
            return STEPS[STEPS.length - 1];
        }
        return STEPS[index + 1];
    }

    public void zoomReset() {
        setZoomingSteps(INITIAL_STEPS);
    }

    public double nextPrice(double price) {
        return incPrice(price, zoomingSteps);
    }

    protected double prevPrice(double price) {
        return incPrice(price, -zoomingSteps);
    }

    public int getAskIndex(PriceStat priceStat) {
        return quotes.getAskIndex(priceStat);
    }

    public int getBidIndex(PriceStat priceStat) {
        return quotes.getBidIndex(priceStat);
    }

    @Override
    public void entityListChanged(EntityList<FullQuoteEntity> entityList, List<FullQuoteEntity> changedEntities) {
        // The quote submodel is rebuilt from the whole regional entity list on each change.
        quotes.setQuotes(entityList);
    }

    FormattedValue getPriceValue(double price) {
        return SplitFormattedValue.getSplitQuote(cd, price, instrumentResolver.getInstrument());
    }

    public String getTradeCountAsString(PriceStat priceStat) {
        // Values are cut to int and anything not positive gives null, which leaves the cell blank.
        final double result = getTradeCounts(priceStat);
        return result > 0 ? String.valueOf((int) result) : null;
    }

    public String getVolumeAsString(PriceStat priceStat) {
        final double result = getVolume(priceStat);
        return result > 0 ? String.valueOf((int) result) : null;
    }

    public long getVolume(PriceStat priceStat) {
        // Zero until the first volume-per-price snapshot arrives; otherwise asks it for the row's
        // prevPrice-to-price span.
        return vpp == null ? 0 : vpp.getVolume(priceStat.prevPrice(), priceStat.price());
    }

    public long getVolumePerPrice(PriceStat priceStat) {
        // Unlike getVolume, this asks for the single price point of the row.
        return vpp == null ? 0 : vpp.getVolume(priceStat.price(), priceStat.price());
    }

    public long getTradeCounts(PriceStat priceStat) {
        return vpp == null ? 0 : vpp.getTradeCount(priceStat.prevPrice(), priceStat.price());
    }

    public void volumePerPriceUpdated(VolumesPerPrice vpp) {
        // Stores the latest snapshot, recomputes the row maxima from it and notifies listeners.
        this.vpp = vpp;
        updateMaxVPP();
        fireEntityListChanged();
    }

    private void updateMaxVPP() {
        // Reset before scanning so the maxima reflect only the current rows and snapshot.
        maxVolume = 0;
        maxTradeCount = 0;
        for (PriceStat entry : entityList) {
            maxVolume = Math.max(maxVolume, getVolume(entry));
            maxTradeCount = Math.max(maxTradeCount, getTradeCounts(entry));
        }
    }

    public long[] getVolumePerCent(PriceStat priceStat) {
        // Without data, returns an all-zero array of length 24.
        return vpp == null ? new long[24] :
            vpp.getVolumeAmountsParts(priceStat.prevPrice(), priceStat.price());
    }

    public long[] getVolumeCountPerCent(PriceStat priceStat) {
        return vpp == null ? new long[24] :
            vpp.getVolumeCountsParts(priceStat.prevPrice(), priceStat.price());
    }

    public int getMinNotZeroHour() {
        return vpp == null ? 0 : vpp.getMinNotZeroHour();
    }

    public int getMaxNotZeroHour() {
        return vpp == null ? 0 : vpp.getMaxNotZeroHour();
    }

    public long getMaxVolume() {
        return maxVolume;
    }

    public long getMaxTradeCount() {
        return maxTradeCount;
    }

    protected String getPreviewMessage(final IRange range, final OrderSide filterSide, ActiveTraderColumn.Code code) {
        // Returns an empty message when no base direction or selected price exists, or when this
        // column does not accept the filtered side.
        if (getPreview().getBaseOrderDirection() == null || Double.isNaN(preview.getSelectedPrice())) {
            return "";
        } else if (!isColumnSide(code, filterSide)) {
            return "";
        }

        int orderQty = QuantityUpDownModel.KEY.getValue(cd).getValue().intValue();
        // Only the range the preview treats as the base order gets the base text; the
        // configuration builds the rest.
        String base = preview.isBasePreview(range, filterSide) ? preview.getBasePreview(orderQty) : "";
        ATConfigurationModel model = ATConfigurationModel.KEY.getValue(cd);
        return model.getPreviewMessage(range, getPrices(), base,
            preview.getBaseOrderDirection(), filterSide, orderQty);
    }

    protected OrderSide getPreviewDirection() {
        return preview.getBaseOrderDirection();
    }

    public int getRowIndex(double price) {
        return entityList.getRowIndex(price);
    }

    /**
     * Obtain order row index the same as for row with corresponding order price
     */
    public int getRowIndex(OrderData order) {
        // Uses the same pricing as the order columns, so the returned row is the one showing the
        // order.
        return getRowIndex(getPrice(order));
    }

    public double[][] getPreviewPrices() {
        ATConfigurationModel.Prices prices = getPrices();
        OrderSide orderSide = preview.getBaseOrderDirection();
        ATConfigurationModel configModel = ATConfigurationModel.KEY.getValue(cd);
        // Null when no price is selected, no direction is set or no configuration exists.
        return isATPricesParamsValid(prices, orderSide, configModel) ? configModel.getPreviewPrices(prices, orderSide) : null;
    }

    public double[] getOCOPrices() {
        ATConfigurationModel.Prices prices = getPrices();
        OrderSide orderSide = preview.getBaseOrderDirection();
        ATConfigurationModel configModel = ATConfigurationModel.KEY.getValue(cd);
        return isATPricesParamsValid(prices, orderSide, configModel) ? configModel.getOCOPrices(prices, orderSide) : null;
    }

    private static boolean isATPricesParamsValid(ATConfigurationModel.Prices prices, OrderSide orderSide, ATConfigurationModel atConfigurationModel) {
        return prices != null && orderSide != null && atConfigurationModel != null;
    }

    ATConfigurationModel.Prices getPrices() {
        double selectedPrice = preview.getSelectedPrice();
        // Null while no price is selected; otherwise a snapshot of the stored quote fields and
        // average price.
        return Double.isNaN(selectedPrice) ? null :
            new ATConfigurationModel.Prices(selectedPrice, bid, ask, tradePrice, mark, averagePrice);
    }

    public double getPrice(OrderData order, int delta) {
        // Walks |delta| rows from the order's row: a negative delta moves toward
        // nextPrice/getNextStat, a positive one toward prevPrice/getPrevStat, and 0 returns the
        // order's own price. When the order is off the ladder or the walk passes its end, it
        // continues by whole zoom steps.
        double price = getPrice(order);
        int index = getRowIndex(order);
        PriceStat stat = index >= 0 ? entityList.get(index) : null;
        for (int i = 0; i < Math.abs(delta); i++) {
            if (stat != null) {
                price = delta < 0 ? stat.nextPrice() : stat.prevPrice();
                stat = delta < 0 ? stat.getNextStat() : stat.getPrevStat();
            } else {
                price = delta < 0 ? nextPrice(price) : prevPrice(price);
            }

        }
        return price;
    }

    public void onDrag(int groupId, int delta) {
        // Records the group and delta, then rebuilds through init without moving the anchor.
        dragSupport.drag(groupId, delta);
        init("onDrag", false);
    }

    public void stopDrag() {
        // Only clears the flag; rows keep their dragged prices until the next rebuild or order
        // reload.
        dragSupport.stop();
    }

    /**
     * Holds a single dragged group; starting a new drag replaces the previous group and delta.
     */
    private static class DraggingGroupSupport {
        private boolean dragging;
        private int groupId;
        private int delta;

        void drag(int groupId, int delta) {
            this.dragging = true;
            this.groupId = groupId;
            this.delta = delta;
        }

        void stop() {
            dragging = false;
        }

        /**
         * The long group id is compared with the stored int after widening.
         */
        boolean isDragging(long groupId) {
            return dragging && this.groupId == groupId;
        }

        int getDelta() {
            return delta;
        }
    }

    public int getStepsUp() {
        return stepsUp;
    }

    public void setStepsUp(int stepsUp) {
        this.stepsUp = stepsUp;
        init("setStepsUp", false);
    }

    public int getStepsDown() {
        return stepsDown;
    }

    public void setStepsDown(int stepsDown) {
        this.stepsDown = stepsDown;
        init("setStepsDown", false);
    }

    public PriceIncrements getPriceIncrements() {
        return priceIncrements;
    }

    private void syncHighlightedRowWithChartPrice() {
        // Re-applies the chart crosshair price to the rows and notifies listeners.
        updateEntitiesHighlighting();
        fireEntityListChanged();
    }

    private void updateEntitiesHighlighting() {
        // With sync turned off, the rows' highlight flags are left as they were.
        if (!AtAndChartCrosshairSyncConfig.SYNC_AT_AND_CHART_CROSSHAIR.getValue(cd)) {
            return;
        }

        Double priceToSync = ChartGadget.LAST_HOVERED_PRICE.getValue(cd);
        entityList.forEach(priceEntity -> priceEntity.setHighlighted(priceEntity.isCorresponding(priceToSync)));
    }

}
