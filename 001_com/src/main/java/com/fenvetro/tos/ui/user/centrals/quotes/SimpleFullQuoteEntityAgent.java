/*
 * Fills the entity list for quote tables in one of several modes: a plain list of symbols,
 * anchored instruments, orders, or a regional view of one item. In regional mode the list is built
 * from one row per exchange, Level II market-maker rows sorted by MMID, and the current account's
 * live single-leg working orders on that item. The Level II listener, account events and property
 * events each trigger a rebuild of that list. When the agent is created with the level2 flag,
 * every list change also marks each row as a Level II bid or ask. Every set method starts by
 * calling clearState.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadCentral;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.LongHashSet;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleFullQuoteEntityAgent extends FullQuoteEntityAgent {
    private final RegionalQuoteAgent regionalQuoteAgent;
    private final LevelIIQuoteAgent levelIIQuoteAgent;
    /**
     * Level II rows keyed by market-maker key. An entry exists only while its latest quote is
     * neither stale nor invalid.
     */
    private final Map<LevelIIQuoteCentral.MMKey, FullQuoteEntity> level2Quotes = new HashMap<>();
    /**
     * Rows made from working orders, refilled by refreshWorkingOrders and placed last in regional
     * mode.
     */
    private final List<FullQuoteEntity> workingOrders = new ArrayList<>();
    private final boolean level2;
    private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;

    /**
     * The item shown in regional mode, either a String symbol or an OrderData. It is null outside
     * that mode.
     */
    private Object regionalItem;
    private String symbol;
    /**
     * The reference symbol recorded at subscription time. A later change in it triggers a
     * resubscription in onInstrumentUpdate.
     */
    private String refSymbol;
    /**
     * The most recently scheduled resubscription. Any earlier scheduled task compares itself with
     * this field and does nothing.
     */
    private Runnable lastResubscriber;

    public SimpleFullQuoteEntityAgent(ContextDescriptor cd) {
        this(cd, null);
    }

    public SimpleFullQuoteEntityAgent(ContextDescriptor cd, Component component) {
        this(cd, component, false);
    }

    public SimpleFullQuoteEntityAgent(ContextDescriptor cd, Component component, boolean level2) {
        super(cd, component);
        regionalQuoteAgent = new RegionalQuoteAgent(cd);
        levelIIQuoteAgent = new LevelIIQuoteAgent(cd);
        complexCoercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        this.level2 = level2;
        // When Level II rows are added or removed, the whole list is rebuilt. When existing rows
        // only changed their values, a change event is enough.
        levelIIQuoteAgent.setListener((levelIISymbol, updates) -> {
            if (refreshLevelIIQuotes(updates)) {
                rebuildRegionalEntities();
            } else if (!updates.isEmpty()) {
                entityList.fireEntityListChanged(null);
            }
        });
    }

    public void setSymbols(Collection<String> symbols) {
        clearState();
        Collection<FullQuoteEntity> entities = new ArrayList<FullQuoteEntity>();
        for (String symbol: symbols) {
            FullQuoteEntity fqe = createEntityForSymbol(symbol);
            // A symbol that looks like a futures spread is flagged only when the user holds the
            // spread permission and the spread central knows the spread. Every other symbol is
            // explicitly unflagged, so no stale flag survives.
            if (fqe.getFullQuote().probablyFuturesSpread() &&
                UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_SPREADS)) {
                // the futures spread central may not be available yet
                if (FuturesSpreadCentral.KEY.getValue(cd) != null &&
                    FuturesSpreadCentral.KEY.getValue(cd).isSpreadExist(
                        fqe.getFullQuote().getSymbol(),
                        fqe.getFullQuote().getCompositeSymbols())
                    ) {
                    fqe.getFullQuote().setFuturesSpread(true);
                } else {
                    fqe.getFullQuote().setFuturesSpread(false);
                }
            } else {
                fqe.getFullQuote().setFuturesSpread(false);
            }
            entities.add(fqe);
        }
        entityList.setEntities(entities);
    }

    public void setInstruments(Instrument[] instruments, char exchange) {
        clearState();
        Collection<FullQuoteEntity> entities = new ArrayList<FullQuoteEntity>();
        for (Instrument instrument: instruments) {
            // A null instrument gives a null symbol. The exchange is applied only to real symbols.
            String symbol = instrument == null ? null : SymbolUtil.setExchange(instrument.getSymbol(), exchange);
            FullQuoteEntity fullQuoteEntity = createEntityForSymbol(symbol);
            fullQuoteEntity.setAnchorInstrument(instrument);
            entities.add(fullQuoteEntity);
        }
        entityList.setEntities(entities);
    }

    public void setOrders(OrderData[] orders, Instrument[] anchors, char exchange) {
        clearState();
        Collection<FullQuoteEntity> entities = new ArrayList<FullQuoteEntity>();
        // Orders and anchors are paired by index, so anchors must be at least as long as orders.
        for (int i = 0; i < orders.length; i++) {
            FullQuoteEntity fullQuoteEntity = createFullQuoteEntity(cd, orders[i], exchange);
            fullQuoteEntity.setAnchorInstrument(anchors[i]);
            entities.add(fullQuoteEntity);
        }
        entityList.setEntities(entities);
    }

    public void setRegionalItem(Object item) {
        // With a null item, every subscription is emptied and the rebuilt list is empty, because
        // clearState has already emptied level2Quotes and workingOrders.
        clearState();
        regionalItem = item;
        regionalQuoteAgent.setSubscription(item == null ? Collections.emptySet() : Collections.singleton(item));
        symbol = item == null ? null : FullQuoteAgent.getSymbolForItem(cd, item);
        refSymbol = item == null ? null : fullQuoteAgent.getFullQuote(symbol).getRefSymbol();
        levelIIQuoteAgent.setSubscription(symbol);
        // The working orders are gathered without a rebuild, because the single rebuild on the
        // next line includes them.
        refreshWorkingOrders(false);
        rebuildRegionalEntities();
    }

    @Override
    protected void onInstrumentUpdate(Map<String, FullQuote> updates) {
        FullQuote fq = updates.get(symbol);
        // Reacts only to an update for the regional symbol whose reference symbol differs from the
        // one recorded at subscription. The item is dropped at once and subscribed again in a
        // later task. If two such updates arrive in a row, only the second task resubscribes.
        if (regionalItem != null && fq != null && !TosMath.equals(fq.getRefSymbol(), refSymbol)) {
            final Object item = regionalItem;
            setRegionalItem(null);
            // Schedule re-subscription; only the latest scheduled one is applied
            Threads.invokeLater(lastResubscriber = new Runnable() {
                @Override
                public void run() {
                    if (this == lastResubscriber)
                        setRegionalItem(item);
                }
            });
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        super.accountChanged(hardReset, account, affectedSymbols);
        // Only account events that the parent treats as relevant refresh the working orders, and
        // that refresh then rebuilds the list.
        if (isInterestedInAccountEvent(hardReset, account))
            refreshWorkingOrders(true);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == CurrentAccountProperty.KEY) {
            refreshWorkingOrders(true);
        } else if (key == OnDemandModeProperty.KEY && regionalItem != null) {
            setRegionalItem(regionalItem);
        }
        super.propertyFired(key);
    }

    @Override
    protected void entityListChanged() {
        super.entityListChanged();
        if (level2) {
            rebuildLevelIIData();
        }
    }

    /**
     * The composite row, which has no MMID, no exchange and no order, is never itself a bid or
     * ask. It becomes both only when no regional or market-maker row qualifies. Working-order rows
     * can qualify but do not count as data. Example: one exchange row with bid 10.5 and a
     * non-empty size sets dataExists, so the composite gets neither flag. If only working-order
     * rows qualify, the composite gets both flags.
     */
    private void rebuildLevelIIData() {
        FullQuoteEntity composite = null;
        boolean dataExists = false;
        for (int i = 0, n = entityList.size(); i < n; i++) {
            FullQuoteEntity entity = entityList.get(i);
            if (isCompositeQuoteEntity(entity)) {
                composite = entity;
                entity.setLevelIIBid(false);
                entity.setLevelIIAsk(false);
            } else {
                FullQuote fq = entity.getFullQuote();
                entity.setLevelIIBid(RegionalQuoteFilter.SHARED_FILTER.accept(entity) && isGoodPrice(fq.getBid()) && !Utils.isQuoteSizeEmpty(fq.getBidSize()));
                entity.setLevelIIAsk(RegionalQuoteFilter.SHARED_FILTER.accept(entity) && isGoodPrice(fq.getAsk()) && !Utils.isQuoteSizeEmpty(fq.getAskSize()));
                dataExists |= entity.isLevelIIBid() && entity.getLevelIIOrder() == null;
                dataExists |= entity.isLevelIIAsk() && entity.getLevelIIOrder() == null;
            }
        }
        if (composite != null) {
            composite.setLevelIIBid(!dataExists);
            composite.setLevelIIAsk(!dataExists);
        }
    }

    private void rebuildRegionalEntities() {
        // Exchanges that already have market-maker rows get no per-exchange symbol row. This
        // exclusion is not applied to an OrderData item.
        LongHashSet excludedExchanges = new LongHashSet();
        for (LevelIIQuoteCentral.MMKey key : level2Quotes.keySet())
            excludedExchanges.add(key.getExchange());

        List<FullQuoteEntity> entities = new ArrayList<FullQuoteEntity>();
        if (regionalItem instanceof String)
            entities.addAll(getAllRegionalEntities((String) regionalItem, excludedExchanges));
        if (regionalItem instanceof OrderData)
            entities.addAll(getAllRegionalEntities((OrderData) regionalItem));
        // Final order of the list: per-exchange rows, then Level II rows sorted by MMID, then
        // working orders.
        List<FullQuoteEntity> level2 = new ArrayList<FullQuoteEntity>(level2Quotes.values());
        level2.sort(Comparator.comparing(FullQuoteEntity::getMMID));
        entities.addAll(level2);
        entities.addAll(workingOrders);
        entityList.setEntities(entities);
    }

    /**
     * Also clears workingOrders, which a refresh without a regional item or in historical mode
     * leaves untouched.
     */
    @Override
    protected void clearState() {
        // The subscriptions of the regional and Level II agents are left as they are.
        // setRegionalItem resets them itself.
        level2Quotes.clear();
        workingOrders.clear();
        regionalItem = null;
        symbol = null;
        refSymbol = null;
    }

    /**
     * Returns true when a key is added or removed, because that changes the set of rows. A new key
     * with a usable quote gets a row, an existing row always takes the update, and a stale or
     * invalid quote removes its row. Example: a known key updated with bid 0 and ask NaN is
     * removed and the method returns true, while an unknown key with that same quote is ignored.
     */
    private boolean refreshLevelIIQuotes(Map<LevelIIQuoteCentral.MMKey, FullQuote> updates) {
        boolean rebuild = false;
        for (Map.Entry<LevelIIQuoteCentral.MMKey, FullQuote> entry : updates.entrySet()) {
            LevelIIQuoteCentral.MMKey key = entry.getKey();
            FullQuote fq = entry.getValue();
            FullQuoteEntity fqe = level2Quotes.get(key);
            if (fqe == null && !isStaleOrInvalidQuote(fq)) {
                rebuild = true;
                fqe = new FullQuoteEntity(fq);
                fqe.setMMID(key.getMMID());
                fqe.setExchange(key.getExchange());
                level2Quotes.put(key, fqe);
            }
            if (fqe != null)
                fqe.setFullQuote(fq);
            if (isStaleOrInvalidQuote(fq)) {
                rebuild |= level2Quotes.remove(key) != null;
            }
        }
        return rebuild;
    }

    private void refreshWorkingOrders(boolean rebuildRegional) {
        if (regionalItem == null || ThinkBackState.canBeHistorical(cd))
            return; // nothing to refresh without a regional item or in historical mode
        workingOrders.clear();
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account != null) {
            OrderBook orderBook = account.getOrderBook();
            for (Object o : orderBook.getValidEntities()) {
                OrderBookEntity obe = (OrderBookEntity) o;
                if (!(obe instanceof OrderData))
                    continue;
                OrderData order = (OrderData) obe;
                // Final orders, orders with nothing left working and multi-leg orders are skipped.
                if (order.getStatus().isFinal() || order.getWorkingQuantity() == 0 || order.getLegsCount() != 1)
                    continue;
                Instrument inst = order.getLeg(0).getInstrument();
                // A futures order also matches when the symbol of its parent product is the
                // regional item.
                Instrument product = inst.isFuture() ? inst.getParentInstrument() : null;
                if (!inst.getSymbol().equals(regionalItem) && (product == null || !product.getSymbol().equals(regionalItem)))
                    continue;
                FullQuote fq = new FullQuote(FullQuoteAgent.getSymbolForItem(cd, inst.getSymbol()), GlobalTimingConfigurationProperty.getTimingContext(cd), complexCoercedStrikeCalculator);
                fq.updateInstrument(inst);
                // A positive quantity is a buy and is shown as a bid. Anything else is a sell and
                // is shown as an ask. In both cases the opposite side is set to zero.
                if (order.getQuantity() > 0) {
                    fq.setBid(order.getPrice());
                    fq.setBidSize(getScaledWorkingOrderQty(order));
                    fq.setAsk(0);
                    fq.setAskSize(0);
                } else {
                    fq.setAsk(order.getPrice());
                    fq.setAskSize(-getScaledWorkingOrderQty(order));
                    fq.setBid(0);
                    fq.setBidSize(0);
                }
                FullQuoteEntity fqe = new FullQuoteEntity(fq);
                // The account code fills the MMID column, and the linked order marks the row as a
                // working order for rebuildLevelIIData.
                fqe.setMMID(order.getAccountCode());
                fqe.setLevelIIOrder(order);
                workingOrders.add(fqe);
            }
        }
        if (rebuildRegional)
            rebuildRegionalEntities();
    }

    private Collection<FullQuoteEntity> getAllRegionalEntities(String symbol, LongHashSet excludeExchanges) {
        List<FullQuoteEntity> entities = new ArrayList<>();
        // Creates one entity per exchange code, with the exchange applied to the symbol and also
        // recorded on the entity.
        for (char exchange : Exchange.EXCHANGE_CHARS) {
            if (excludeExchanges.contains(exchange))
                continue;
            FullQuoteEntity fqe = createEntityForSymbol(Util.setExchange(symbol, exchange));
            fqe.setExchange(exchange);
            entities.add(fqe);
        }
        return entities;
    }

    /**
     * Unlike the symbol variant, this one excludes no exchange, and each row is anchored to the
     * instrument of the order's first leg.
     */
    private Collection<FullQuoteEntity> getAllRegionalEntities(OrderData order) {
        List<FullQuoteEntity> entities = new ArrayList<>();
        for (char exchange : Exchange.EXCHANGE_CHARS) {
            FullQuoteEntity fqe = createFullQuoteEntity(cd, order, exchange);
            fqe.setAnchorInstrument(order.getLeg(0).getInstrument());
            entities.add(fqe);
        }
        return entities;
    }

    /**
     * Both zero and NaN mean there is no price.
     */
    private static boolean isGoodPrice(double price) {
        return price != 0 && !Double.isNaN(price);
    }

    /**
     * A quote is stale or invalid when neither side has a price or neither side has a size. For
     * example, bid 0 with ask NaN is invalid whatever the sizes are.
     */
    private static boolean isStaleOrInvalidQuote(FullQuote fq) {
        return (!isGoodPrice(fq.getBid()) && !isGoodPrice(fq.getAsk())) || (Utils.isQuoteSizeEmpty(fq.getBidSize()) && Utils.isQuoteSizeEmpty(fq.getAskSize()));
    }

    private static boolean isCompositeQuoteEntity(FullQuoteEntity entity) {
        return entity.getMMID() == null && entity.getExchange() == '\0' && entity.getLevelIIOrder() == null;
    }
}
