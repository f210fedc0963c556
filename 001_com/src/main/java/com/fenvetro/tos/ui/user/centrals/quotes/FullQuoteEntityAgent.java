/*
 * Keeps a table of full quote rows in step with several live feeds and fills each row with quote
 * data, balances, working-order flags, borrow state, social metrics and EPR values. The
 * constructor builds the subordinate agents and the row list, then registers this object for
 * current-account and on-demand property changes and for account, quote, borrow and EPR updates.
 * setColumnList hooks the visible columns so the social metrics subscription follows them.
 * Structure changes on FullQuoteEntityList call back into entityListStructureChanged, which
 * re-subscribes quotes, borrow and metrics up to the watch list limit. Content changes run
 * entityListChanged first, which pushes theo parameters, disabled state and metrics into the rows.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.ColumnListListener;
import com.fenvetro.nodetable.EditingStrategy;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityColumnDecorator;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.actions.SymbolRecipient;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.SingleAccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.TotalAccount;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowAgent;
import com.fenvetro.tos.ui.user.centrals.borrow.BorrowInfoListener;
import com.fenvetro.tos.ui.user.centrals.epr.EprAgent;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FullQuoteFundamentalEntityAgent;
import com.fenvetro.tos.ui.user.centrals.socialmetrics.SocialMetricsAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slookup.SymbolLookupDialog;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;

/**
 * Common full quote list.
 */
public abstract class FullQuoteEntityAgent implements PropertyListener, AccountListener, BorrowInfoListener,
    FullQuoteListener
{
    //================================================== fields ==================================================
    
    protected final ContextDescriptor cd;
    
    /**
     * Supplies the FullQuote objects that rows wrap and holds the quote subscription; its updates
     * arrive through fullQuotesUpdated.
     */
    protected final FullQuoteAgent fullQuoteAgent;
    
    private final BorrowAgent borrowAgent;
    
    protected final FullQuoteEntityList entityList;
    
    private final FullQuoteEditingStrategy editingStrategy;
    
    private final FullQuoteFundamentalEntityAgent fundamentalAgent;
    
    private final SocialMetricsAgent socialMetricsAgent;
    
    private final EprAgent eprAgent;
    
    /**
     * Starts as DOLLAR and is replaced only by setTheoParameters; entityListChanged copies it into
     * every row.
     */
    private FullQuoteAdjustmentMode mode = FullQuoteAdjustmentMode.DOLLAR;

    //================================================ constructor ===============================================
    
    protected FullQuoteEntityAgent(ContextDescriptor cd, Component component) {
        this.cd = cd;
        // create subordinate agents
        SingleAccountAgent accountAgent = new SingleAccountAgent(cd,
            account -> CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey()));
        eprAgent = new EprAgent(cd);
        fullQuoteAgent = new FullQuoteAgent(cd);
        borrowAgent = new BorrowAgent(cd);
        // The list gets this agent so that its fire methods call back into
        // entityListStructureChanged and entityListChanged before notifying its own listeners.
        entityList = new FullQuoteEntityList(cd, component, this);
        editingStrategy = new FullQuoteEditingStrategy(this);
        fundamentalAgent = new FullQuoteFundamentalEntityAgent(cd, this);
        socialMetricsAgent = new SocialMetricsAgent(cd, this::socialMetricsUpdated);

        // fill basic state and attach listeners
        cd.addListener(CurrentAccountProperty.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        accountAgent.setListener(this);
        fullQuoteAgent.setListener(this);
        borrowAgent.setListener(this);
        // listens to EprAgent and converts epr updates into structure changed events
        eprAgent.addListener(() -> {
            eprsUpdated();
            entityList.fireEntityListStructureChanged();
        });
    }

    /**
     * Unhooks the previous column list before hooking the new one, so only the current list drives
     * social metric resubscription. Passing null just detaches. The new list is handed to the
     * fundamentals agent first. No resubscription happens here; it waits for the next column
     * change.
     */
    public void setColumnList(ColumnList list){
        fundamentalAgent.setColumnList(list);
        if (columnList != null){
            columnList.removeColumnListListener(columnListListener);
            columnListListener = null;
        }
        columnList = list;
        if (columnList != null) {
            columnListListener = this::columnListChanged;
            columnList.addColumnListListener(columnListListener);
        }
    }

    //================================================ methods ===================================================
    
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // An account switch changes the identity used for borrow data and the balances shown, so
        // both are redone and balance changes are fired. On-demand mode runs the full structure
        // refresh without firing a list event.
        if (key == CurrentAccountProperty.KEY) {
            updateBorrowSubscription();
            updateBalances(true);
        } else if (key == OnDemandModeProperty.KEY)
            entityListStructureChanged();
    }
    
    /**
     * The symbol may be null when checkAndReplace clears a row; the quote comes from
     * fullQuoteAgent.getFullQuote.
     */
    public FullQuoteEntity createEntityForSymbol(String symbol) {
        return new FullQuoteEntity(fullQuoteAgent.getFullQuote(symbol));
    }
    
    public ArrayEntityList<FullQuoteEntity> getEntityList() {
        return entityList;
    }

    /**
     * Each call returns a new filtered view over the same row list, keeping only rows for which
     * isLevelIIBid holds.
     */
    public EntityList<LevelIIQuoteInfo> getLevelLLBidEntityList(){
        FilteredEntityList<LevelIIQuoteInfo> filter= new FilteredEntityList<>(entityList);
        filter.setFilter(LevelIIQuoteInfo::isLevelIIBid);
        return filter;
    }

    /**
     * Same as the bid view, but keeps rows for which isLevelIIAsk holds.
     */
    public EntityList<LevelIIQuoteInfo> getLevelLLAskEntityList(){
        FilteredEntityList<LevelIIQuoteInfo> filter= new FilteredEntityList<>(entityList);
        filter.setFilter(LevelIIQuoteInfo::isLevelIIAsk);
        return filter;
    }

    public EditingStrategy<?> getEditingStrategy() {
        return editingStrategy;
    }

    /**
     * Stored until entityListChanged copies them into every row.
     */
    private int theoDaysAdjustment;
    private double theoRootPriceAdjustment;
    private double theoVolatilityAdjustment;

    /**
     * The null argument means all rows changed; the list override runs entityListChanged first, so
     * rows carry the new parameters before listeners repaint.
     */
    public void setTheoParameters(int theoDaysAdjustment, double theoRootPriceAdjustment,
            FullQuoteAdjustmentMode mode, double theoVolatilityAdjustment)
    {
        this.theoDaysAdjustment = theoDaysAdjustment;
        this.theoRootPriceAdjustment = theoRootPriceAdjustment;
        this.mode = mode;
        this.theoVolatilityAdjustment = theoVolatilityAdjustment;
        entityList.fireEntityListChanged(null);
    }

    protected abstract void clearState();
    
    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets of the current account cause a recount; other account events are
        // ignored here.
        if (isInterestedInAccountEvent(hardReset, account)) {
            updateBalances(true);
        }
    }
    
    protected boolean isInterestedInAccountEvent(boolean hardReset, Account account) {
        return hardReset && CurrentAccountProperty.KEY.getAccountKey(cd).isReferTo(account.getAccountKey());
    }
    
    /**
     * Copies each new quote into the non-Level II rows whose symbol is a key in updates. With
     * updates for "A" and rows A and B, only A is replaced and reported.
     */
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        List<FullQuoteEntity> changedEntities = new ArrayList<>();
        for (FullQuoteEntity fullQuoteEntity : entityList) {
            if (!fullQuoteEntity.isLevelIIQuote()) {
                FullQuote fullQuote = updates.get(fullQuoteEntity.getSymbol());
                if (fullQuote != null) {
                    fullQuoteEntity.setFullQuote(fullQuote);
                    changedEntities.add(fullQuoteEntity);
                }
            }
        }

        // EPRs and balances depend on the instrument, so only instrument updates recompute them.
        // Balances are not fired separately because the single fire below covers them.
        if (updateType == FullQuoteUpdateType.INSTRUMENT) {
            eprsUpdated();
            updateBalances(false);
            onInstrumentUpdate(updates);
        }

        // Subscription updates swap the quote objects silently; other types notify listeners with
        // just the replaced rows.
        if (updateType != FullQuoteUpdateType.SUBSCRIPTION) {
            entityList.fireEntityListChanged(changedEntities);
        }
    }

    protected void onInstrumentUpdate(Map<String, FullQuote> updates) {
    }

    /**
     * The list argument is not used; any column change recomputes whether social metrics are
     * needed.
     */
    private void columnListChanged(ColumnList list){
        updateSocialMetricsSubscription();
    }
    
    /**
     * Subscriptions are refreshed before balances and EPRs, which read each row's current quote.
     * The hook then receives the non-empty symbols of the non-Level II rows.
     */
    protected void entityListStructureChanged() {
        updateFullQuotesSubscription();
        updateBalances(false);
        updateBorrowSubscription();
        updateSocialMetricsSubscription();
        eprsUpdated();
        onEntityListChanged(getSymbolsForChange());
    }
    
    protected void updateFullQuotesSubscription() {
        fullQuoteAgent.setSubscription(getFullQuotesForSubscription());
    }

    /**
     * Default accepts every symbol; both subscription lists below consult it before applying the
     * limit.
     */
    public boolean shouldSubscribe(String symbol){
        return true;
    }
    
    protected void updateFundamentalsSubscription() {
        fundamentalAgent.updateSymbols();
    }
    
    /**
     * Covers every row, Level II rows included, looking up the EPR by the instrument of the row's
     * current quote.
     */
    private void eprsUpdated() {
        entityList.forEach(fqe -> 
            fqe.setEpr(eprAgent.getActualEpr(fqe.getFullQuote().getInstrument()))
        );
    }
    
    protected void updateBorrowSubscription() {
        Collection<String> symbols = getSymbolsForSubscription();
        Account currentAccount = AccountAgent.getCurrentAccount(cd);
        // A null identity is passed when there is no current account.
        borrowAgent.setBorrowSubscription(currentAccount != null ? currentAccount.getIdentity(): null, symbols);
    }

    private ColumnList columnList;
    private ColumnListListener columnListListener;

    /**
     * Subscribes only while some column maps to a social metric column; otherwise an empty set
     * clears the subscription. A null column list also clears it.
     */
    protected void updateSocialMetricsSubscription(){
        boolean hasSocialMetrics = columnList != null && StreamSupport.stream(columnList.spliterator(), false).anyMatch(
                FullQuoteEntityAgent::isSocialMetricColumn
        );
        socialMetricsAgent.setSubscription(hasSocialMetrics ? getSymbolsForSubscription() : Collections.emptySet());
    }

    /**
     * Column names may carry decoration, which is stripped before the FullQuoteColumn lookup;
     * names that are not found give false.
     */
    private static boolean isSocialMetricColumn(EntityColumn<?> column){
        String undecoratedName = EntityColumnDecorator.undecorateName(column.getName());
        TosEntityColumn<FullQuoteEntity> fqColumn = FullQuoteColumn.getColumns().get(
                undecoratedName);
        return fqColumn != null && FullQuoteColumn.isSocialMetric(fqColumn);
    }

    protected void onEntityListChanged(List<String> symbols) {
        entityListChanged();
    }
    
    /**
     * Rows past the limit are disabled: with a limit of 3 and five rows, rows 4 and 5 are
     * disabled. The counter counts every row in list order.
     */
    protected void entityListChanged() {
        int limit = FullQuoteAgent.getWatchListSubscriptionLimit();
        int counter = 0;
        for (FullQuoteEntity entity : entityList) {
            entity.setDisabled(++counter > limit);
            entity.setTheoParameters(theoDaysAdjustment, theoRootPriceAdjustment, mode, theoVolatilityAdjustment);
            entity.setSocialMetrics(socialMetricsAgent.getMetricsEntity(entity.getSymbol()));
        }
    }
    
    public String getWatchListName() {
        return "";
    }
    
    public boolean isEditable() {
        return true;
    }

    /**
     * Recomputes each row's balance and working-order flag. Rows stay NaN when there is no
     * account, when the instrument is null, or when ThinkBack state may be historical (positions
     * stays null).
     */
    private void updateBalances(boolean fireChanges) {
        AccountSummary as = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        Account account = as != null ? AccountSummaryMapProperty.KEY.getAccount(cd, as.getAccountId()) : null;
        Map<String, Position> positions = account != null && !ThinkBackState.canBeHistorical(cd)
                ? account.getTotalPositions()
                : null;
        boolean changed = false;
        
        for (FullQuoteEntity fullQuoteEntity : entityList) {
            Instrument instrument = fullQuoteEntity.getFullQuote().getInstrument();
            double balance = Double.NaN;
            boolean hasWorkingOrders = false;
            // Account id -1 is treated as a TotalAccount: balances for the instrument are summed
            // over all positions for its underlying symbol, across every account system. Balances
            // of 2 and -1 give 1. This path ignores the ThinkBack check.
            if (account != null && account.getAccountId() == -1) {
                if (instrument != null) {
                    balance = 0.;
                    for (Position position : ((TotalAccount) (Object) account).getPositions(AccountSystem.ALL, instrument.getUnderlyingSymbol())) {
                        Balance bal = position.findBalance(instrument);
                        balance += bal != null ? bal.getBalance() : 0.;
                        hasWorkingOrders |= bal != null && bal.hasWorkingOrders();
                    }
                }
            } else if (positions != null && instrument != null) {
                // A missing position or balance counts as 0, not NaN, once positions are known.
                Position pos = positions.get(instrument.getUnderlyingSymbol());
                Balance bal = pos != null ? pos.findBalance(instrument) : null;
                balance = bal != null ? bal.getBalance() : 0.;
                hasWorkingOrders = bal != null && bal.hasWorkingOrders();
            }
            if (!TosMath.equals(fullQuoteEntity.getBalance(), balance)) {
                fullQuoteEntity.setBalance(balance);
                changed = true;
            }
            if (fullQuoteEntity.hasWorkingOrders() != hasWorkingOrders) {
                fullQuoteEntity.setWorkingOrders(hasWorkingOrders);
                changed = true;
            }
        }
        // Listeners hear of balance changes only when something differed and the caller asked for
        // a fire.
        if (changed && fireChanges)
            entityList.fireEntityListChanged(null);
    }
    
    /**
     * For SPC 1 orders on instruments that are neither futures nor forex, the working quantity is
     * divided by 100, so 300 becomes 3.0. Otherwise it is returned unchanged.
     */
    public static double getScaledWorkingOrderQty(OrderData order) {
        Instrument instrument = order.getUnderlyingInstrument();
        if (order.getSPC() == 1 && !instrument.isFuture() && !instrument.isForex())
            return order.getWorkingQuantity() / 100.;
        return order.getWorkingQuantity();
    }

    /**
     * Builds a row from an order and exchange rather than from a subscribed symbol; the order is
     * kept as the row's template.
     */
    protected static FullQuoteEntity createFullQuoteEntity(ContextDescriptor cd, OrderData order, char exchange) {
        FullQuoteEntity fullQuoteEntity = new FullQuoteEntity(FullQuoteAgent.createFullQuote(cd, order, exchange));
        fullQuoteEntity.setTemplateOrder(order);
        fullQuoteEntity.setExchange(exchange);
        return fullQuoteEntity;
    }
    
    @Override
    public void borrowInfoUpdated(Map<String, BorrowInfo> changes) {
        // Borrow changes repaint all rows; the change map is not read here.
        entityList.fireEntityListChanged(null);
    }

    private void socialMetricsUpdated() {
        entityList.fireEntityListChanged(null);
    }

    //============================================ service methods ===============================================
    
    private static class FullQuoteEditingStrategy extends TosDefaultEditingStrategy<FullQuoteEntity> {
        
        private final FullQuoteEntityAgent agent;

        private FullQuoteEditingStrategy(FullQuoteEntityAgent agent) {
            // Passes "SYMBOL" to the base strategy.
            super("SYMBOL");
            this.agent = agent;
        }

        @Override
        public boolean isEditableColumn(EntityColumn<FullQuoteEntity> column) {
            // The agent-wide isEditable switch overrides the base strategy for every column.
            if (!agent.isEditable())
                return false;
            return super.isEditableColumn(column);
        }
        
        @Override
        public FullQuoteEntity setValueAt(ContextDescriptor cd, EntityColumn<FullQuoteEntity> column,
            FullQuoteEntity entity, int offset, Object value)
        {
            // The edited value is cast to String and canonized, and a new row for it is returned;
            // column and offset are not used.
            return agent.createEntityForSymbol(Util.canonizeSymbol((String)value));
        }
    }
    
    /**
     * Row list whose edits check symbols first and whose fire methods run the agent's refresh
     * before notifying listeners.
     */
    public static class FullQuoteEntityList extends ArrayEntityList<FullQuoteEntity> {
        
        public static final String SYMBOL_FORMAT_ERROR = LocalizerHook.getString_u(
            "userbase.centrals.quotes.FullQuoteEntityList.SymbolFormatError",
            "Symbol format error: ");
        
        private final ContextDescriptor cd;
        private final Component component;
        
        private final FullQuoteEntityAgent agent;
        
        public FullQuoteEntityList(ContextDescriptor cd, Component component, FullQuoteEntityAgent agent) {
            this.cd = cd;
            this.component = component;
            this.agent = agent;
        }
        
        @Override
        public void replaceEntity(final FullQuoteEntity previousEntity, final FullQuoteEntity newEntity) {
            String symbol = newEntity.getSymbol();
            // Typing "?" opens a symbol lookup popup prefilled with the old symbol. The picked
            // symbol later goes through checkAndReplace, and a cancel (null) fires a change so the
            // cell shows the old row again. The method returns without replacing anything.
            if ("?".equals(symbol)) {
                SymbolLookupDialog.showInContextAsPopup(cd, previousEntity.getSymbol(), component, new SymbolRecipient() {
                    @Override
                    public void processSymbol(final String symbol) {
                        if (symbol != null)
                            FullQuoteEntityList.this.checkAndReplace(symbol, previousEntity);
                        else
                            FullQuoteEntityList.this.fireEntityListChanged(null);
                    }
    
                    @Override
                    public boolean canProcess() {
                        return true;
                    }
                });
                return;
            }
            checkAndReplace(symbol, previousEntity);
        }
    
        /**
         * An empty or null symbol replaces the row with a row for null. For a non-empty symbol, if
         * no composite parts are found, the whole string is validated; otherwise each part is. The
         * first error fires a change to revert the edit, shows the error later and leaves the row
         * in place.
         */
        private void checkAndReplace(String symbol, FullQuoteEntity previousEntity) {
            if (symbol == null || symbol.isEmpty())
                symbol = null;
            else {
                List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
                if (symbols.isEmpty()) {
                    String error = SymbolUtil.isValidSymbol(symbol);
                    if (error != null) {
                        fireEntityListChanged(null);
                        Dialogs.showErrorLater(component, SYMBOL_FORMAT_ERROR + error);
                        return;
                    }
                }
                for (String s: symbols) {
                    String error = SymbolUtil.isValidSymbol(s);
                    if (error != null) {
                        fireEntityListChanged(null);
                        Dialogs.showErrorLater(component, SYMBOL_FORMAT_ERROR + error);
                        return;
                    }
                }
            }
            super.replaceEntity(previousEntity, agent.createEntityForSymbol(symbol));
        }

        @Override
        public void fireEntityListStructureChanged() {
            // The agent refresh runs before the list's own listeners, so they see the updated
            // subscriptions and row state.
            agent.entityListStructureChanged();
            super.fireEntityListStructureChanged();
        }
    
        @Override
        public void fireEntityListChanged(List<FullQuoteEntity> changedEntities) {
            // Rows get theo parameters, disabled flags and metrics before listeners are told.
            agent.entityListChanged();
            super.fireEntityListChanged(changedEntities);
        }
    }

    /**
     * Filters run before the limit, so it counts only subscribable non-Level II rows. With a limit
     * of 2 and rows L2, A, B, C, the quotes for A and B are chosen.
     */
    private List<FullQuote> getFullQuotesForSubscription() {
        return entityList.stream()
                .filter(fullQuoteEntity -> !fullQuoteEntity.isLevelIIQuote())
                .filter(fullQuoteEntity -> shouldSubscribe(fullQuoteEntity.getSymbol()))
                .map(FullQuoteEntity::getFullQuote)
                .limit(FullQuoteAgent.getWatchListSubscriptionLimit())
                .collect(Collectors.toList());
    }
    
    /**
     * Unlike the quote list, Level II rows are included here before the limit is applied.
     */
    private Collection<String> getSymbolsForSubscription() {
        return entityList.stream().map(FullQuoteEntity::getSymbol)
                .filter(this::shouldSubscribe).limit(FullQuoteAgent.getWatchListSubscriptionLimit()).collect(Collectors.toList());
    }

    /**
     * Not limited; empty symbols are dropped.
     */
    private List<String> getSymbolsForChange() {
        return entityList.stream()
                .filter(fullQuoteEntity -> !fullQuoteEntity.isLevelIIQuote())
                .map(FullQuoteEntity::getSymbol)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }
}
