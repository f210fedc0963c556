/*
 * Splits one set of orders across several trading accounts and keeps a per-account validation
 * result up to date as the split changes. The constructor picks eligible accounts, wraps each in
 * an entity in a shared entity list, and seeds per-account quantities from the context's quantity
 * distributor. Every change to the split goes through updateModel. updateModel rebuilds the
 * caller's order list from untouched source copies scaled to the new total. It then validates each
 * account, either one by one in trades mode or through a single shared confirmation model.
 * Listeners on the entity list are told after each recalculation, and a hard account reset
 * triggers the same path.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.allocation.OrderAllocationUtil;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.FuturesFeeData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.validation.OrderValidation;
import com.fenvetro.tos.math.validation.OrderValidationResult;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.permissions.account.AccountPermission;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AnyAccountAgent;
import com.fenvetro.tos.ui.user.centrals.config.CitiTradeRestrictionsCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.FuturesCommissionsProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.MoneyFormatters;
import com.fenvetro.tos.util.OrderConfirmationModel;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;
import com.fenvetro.util.IntHashMap;
import com.fenvetro.util.IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recomputes whenever quantities change or a hard account reset arrives, so the caller's
 * globalOrders list is rewritten in place on each pass.
 */
public class OrderAllocationAgent implements AccountListener {
    protected final ContextDescriptor cd;
    /**
     * Holds one entity per eligible account; the order of entities fixes the order of the account
     * codes returned by getAccountCodes.
     */
    private final OrderAllocationEntityList entityList;
    protected final InstrumentAgent instrumentAgent;
    /**
     * When true, each account is validated against the difference between its new and original
     * quantity instead of sharing one confirmation model.
     */
    private final boolean trades;
    /**
     * The caller's list; updateModel replaces its elements with scaled copies, so it must be
     * mutable and keep the same size as sourceOrders.
     */
    private final List<OrderData> globalOrders;
    /**
     * Per-order nodes built once in the constructor; each recalculation starts from these rather
     * than from globalOrders, so repeated scaling does not compound.
     */
    private final List<OrderDataNode> sourceOrders;
    private final AbstractProperty.Int quantityProperty;
    private final boolean checkBillingPlan;
    /**
     * Smallest quantity unit handed to the distributor: the forex lot size when any order is
     * forex, otherwise 1.0.
     */
    private final double minQuantity;
    /**
     * Stays null until updateModel runs outside trades mode with a connection status present.
     */
    private OrderConfirmationModel model;

    protected MoneyFormatters formatters;

    /**
     * The method builds the list of relevant account summaries
     * related to order models with the orders that are currently edited (and possibly allocated).
     */
    public static List<AccountSummary> getAccountSummaryListForAllocation(ContextDescriptor cd, Collection<OrderData> globalOrders) {
        return getAccountSummaryListForAllocation(cd, globalOrders, OrderAllocationSegment.TOS);
    }

    /**
     * The method builds the list of relevant account summaries
     * related to order models with the orders that are currently edited (and possibly allocated).
     */
    public static List<AccountSummary> getAccountSummaryListForAllocation(ContextDescriptor cd, Collection<OrderData> globalOrders, OrderAllocationSegment segment) {
        // A single forex order among the inputs is enough to require forex support from every
        // account kept below.
        boolean forex = findForexOrder(globalOrders) != null;
        List<AccountSummary> accountSummaries = new ArrayList<>();
        for (AccountSummary accountSummary : VisibleAccountSummaryListProperty.KEY.getValue(cd)) {
            if(!segment.accept(accountSummary)) {
                continue;
            }
            boolean hasPermission = UserPassportProperty.isAllowed(cd, AccountPermission.get(accountSummary.getIdentity(), AccountAccess.TRADE));
            boolean supportsOrders = !forex || accountSummary.hasForexAccount();
            // An account is kept only if the user may trade it, it can take forex when needed, and
            // its id is positive.
            if (hasPermission && supportsOrders && accountSummary.getAccountId() > 0) {
                accountSummaries.add(accountSummary);
            }
        }
        return accountSummaries;
    }

    /**
     * Returns the first order whose underlying instrument is forex, or null when none is; orders
     * with no underlying are skipped.
     */
    private static OrderData findForexOrder(Collection<OrderData> orders) {
        for (OrderData order : orders) {
            Instrument inst = order.getUnderlyingInstrument();
            if (inst != null && inst.isForex())
                return order;
        }
        return null;
    }

    public OrderAllocationAgent(ContextDescriptor cd, List<OrderData> globalOrders, boolean trades) {
        this(cd, globalOrders, trades, true);
    }

    public OrderAllocationAgent(ContextDescriptor cd, List<OrderData> globalOrders, boolean trades, boolean checkBillingPlan) {
        this(cd, globalOrders, trades, checkBillingPlan, OrderAllocationSegment.TOS);
    }

    public OrderAllocationAgent(ContextDescriptor cd, List<OrderData> globalOrders, boolean trades, boolean checkBillingPlan, OrderAllocationSegment segment) {
        this.cd = cd;
        this.checkBillingPlan = checkBillingPlan;
        entityList = new OrderAllocationEntityList(this);
        instrumentAgent = new InstrumentAgent(cd);
        formatters = new DisplayCurrencyMoneyFormatters(cd);
        // Registers this agent for account events, so accountChanged can recompute after a hard
        // reset.
        new AnyAccountAgent(cd).setListener(this);
        this.trades = trades;
        this.globalOrders = globalOrders;
        this.sourceOrders = new ArrayList<>();
        globalOrders.forEach(order -> sourceOrders.add(new OrderDataNode(order)));

        // One action per distribution policy is registered in the context, each bound to this
        // agent so it can call setDistributionByPolicy.
        for (QuantityDistributionPolicy policy : QuantityDistributionPolicy.values())
            ActionRegistry.registerAction(cd, policy.getActionKey(), new QuantityDistributionActionItem(this, policy));

        List<AccountSummary> accs = getAccountSummaryListForAllocation(cd, globalOrders, segment);
        for (AccountSummary accountSummary : accs)
            entityList.add(new OrderAllocationEntity(accountSummary, globalOrders));
        // The first order supplies the quantity step rules and the starting total, so globalOrders
        // must hold at least one order or get(0) throws.
        OrderData sharedOrder = globalOrders.get(0);
        OrderEditingHelper editingHelper = new OrderEditingHelperProvider().getHelper(sharedOrder);
        OrderRulesSet type = editingHelper.getOrderRulesSet();
        quantityProperty = editingHelper.getQuantityStepProperty(type);

        OrderData forexOrder = findForexOrder(globalOrders);
        minQuantity = forexOrder != null ? forexOrder.getForexLotSize() : 1.0;
        // Writes any replaced group's slave quantities into the same per-context distributor read
        // just below, so it has to run before that distributor is asked for a split.
        checkAllocationGroupReplace();
        double originalQuantity = sharedOrder.getQuantity();
        QuantityDistributor distributor = QuantityDistributor.KEY.getQuantityDistributor(cd);
        // setDistribution also runs updateModel, so a newly built agent already has validations
        // and, outside trades mode, a model.
        setDistribution(distributor.distributeQuantity(originalQuantity, minQuantity, getAccountCodes()));
    }

    protected boolean isCheckBillingPlan() {
        return checkBillingPlan;
    }

    public double getMinQuantity() {
        return minQuantity;
    }

    /**
     * When replacing an order that already belongs to an allocation group, seeds the distributor
     * with each slave order's quantity under its account code. Slave entries are matched to
     * entities by account id; accounts with no slave entry are left out of the map, and an empty
     * map leaves the distributor untouched.
     */
    private void checkAllocationGroupReplace() {
        // We have nothing to do in trades mode
        if (trades || globalOrders.isEmpty())
            return;
        OrderData order = globalOrders.get(0);
        if (order.isReplace() && order.getAllocationGroup() != null) {
            IntMap<OrderAllocationGroup.OrderEntry> slaveOrders = new IntHashMap<>();
            for (OrderAllocationGroup.OrderEntry orderEntry : order.getAllocationGroup().getSlaveOrders())
                slaveOrders.put(orderEntry.getAccountId(), orderEntry);
            Map<String, Double> distribution = new HashMap<>();
            for (OrderAllocationEntity entity : entityList) {
                OrderAllocationGroup.OrderEntry slaveOrder = slaveOrders.get(entity.getAccountSummary().getAccountId());
                if (slaveOrder != null)
                    distribution.put(entity.getAccountSummary().getAccountCode(), slaveOrder.getQuantity());
            }
            if (!distribution.isEmpty())
                QuantityDistributor.KEY.getQuantityDistributor(cd).setDistribution(distribution);
        }
    }

    public OrderConfirmationModel getModel() {
        return model;
    }

    public EntityList<OrderAllocationEntity> getEntityList() {
        return entityList;
    }

    /**
     * Codes come out in entity-list order and may repeat only if the list holds repeated accounts.
     */
    public List<String> getAccountCodes() {
        List<String> accountCodes = new ArrayList<>();
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            accountCodes.add(oae.getAccountSummary().getAccountCode());
        }
        return accountCodes;
    }

    /**
     * Signed sum of all entity quantities; for example 10, 5 and 0 give 15, which updateModel uses
     * as the new order total.
     */
    public double getQuantity() {
        double quantity = 0;
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            quantity += oae.getQuantity();
        }
        return quantity;
    }

    /**
     * Reads the step from the user properties using the property chosen by the editing helper for
     * the first order's rule set.
     */
    public double getQuantityStep() {
        return UserProperties.get(cd, quantityProperty);
    }

    /**
     * Keyed by account code, so a repeated code keeps only the last entity's quantity.
     */
    public Map<String, Double> getDistribution() {
        Map<String, Double> accountQuantity = new HashMap<>();
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            accountQuantity.put(oae.getAccountSummary().getAccountCode(), oae.getQuantity());
        }
        return accountQuantity;
    }

    public Map<AccountKey, Double> getDistributionWithKeys() {
        Map<AccountKey, Double> accountQuantity = new HashMap<>();
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            accountQuantity.put(oae.getAccountSummary().getAccountKey(), oae.getQuantity());
        }
        return accountQuantity;
    }


    /**
     * Spreads the current total over only the accounts named in the action context. The context's
     * codes are intersected with the entity codes, which keeps entity order; the policy weighs the
     * matching entities, and the distributor turns those weights into quantities in steps of
     * minQuantity. Any account missing from the resulting map is set to 0 by setDistribution.
     */
    public void setDistributionByPolicy(ActionContext actionContext, QuantityDistributionPolicy policy) {
        Set<String> codes = new HashSet<>();
        for (AccountKey accountKey : actionContext.getAccountKeys()) {
            codes.add(accountKey.getAccountCode());
        }
        List<String> codesInContext = getAccountCodes();
        codesInContext.retainAll(codes);
        Map<String, ? extends Number> computedQuantities = policy.getQuantities(getSelectList(codesInContext));
        Map<String, Number> newDistribution = QuantityDistributor.distributeQuantity(computedQuantities, getQuantity(), minQuantity, codesInContext);
        setDistribution(newDistribution);
    }

    /**
     * Builds a separate list holding only the entities whose code is in codesInContext; the
     * entities themselves are shared, not copied.
     */
    private OrderAllocationEntityList getSelectList(List<String> codesInContext) {
        OrderAllocationEntityList selectList = new OrderAllocationEntityList(this);
        for (OrderAllocationEntity entity : entityList) {
            AccountSummary accountSummary = entity.getAccountSummary();
            String accountCode = accountSummary.getAccountCode();
            if (codesInContext.contains(accountCode)) {
                selectList.add(entity);
            }
        }
        return selectList;
    }

    /**
     * Accounts with no entry in the map get quantity 0, then the whole model is recalculated.
     */
    public void setDistribution(Map<String, ? extends Number> accountQuantity) {
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            Number quantity = accountQuantity.get(oae.getAccountSummary().getAccountCode());
            oae.setQuantity(quantity == null ? 0 : quantity.doubleValue());
        }
        updateModel();
    }

    /**
     * Missing codes count as 0, and the model is recalculated only if at least one original
     * quantity actually differs.
     */
    public void setOriginalDistribution(Map<String, Number> accountQuantity) {
        boolean changed = false;
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            Number quantity = accountQuantity.get(oae.getAccountSummary().getAccountCode());
            double originalQuantity = quantity == null ? 0 : quantity.doubleValue();
            changed |= oae.getOriginalQuantity() != originalQuantity;
            oae.setOriginalQuantity(originalQuantity);
        }
        if(changed) updateModel();
    }

    /**
     * Skips all work while no connection status is set, which also leaves the model and
     * validations as they were.
     */
    protected void updateModel() {
        if (ConnectionStatus.KEY.getValue(cd) == null)
            return;
        // Stores the current split back in the context's distributor.
        QuantityDistributor.KEY.getQuantityDistributor(cd).setDistribution(getDistribution());

        // Setup fields for the model
        double totalQuantity = getQuantity();
        // Compares the sign of the new total with the first source order. For example, a source of
        // 100 and a total of -50 give signs 1 and -1, so changeSign is true; a total of 0 also
        // differs from 1 and sets it.
        boolean changeSign = Math.signum(totalQuantity) != Math.signum(sourceOrders.get(0).getQuantity());
        for (int j = 0; j < sourceOrders.size(); j++) {
            OrderData order = new OrderData(sourceOrders.get(j));
            // Each global order becomes a fresh copy of its source scaled to the summed total,
            // keeping the same index.
            OrderAllocationUtil.scaleOrderQuantity(order, totalQuantity, changeSign);
            globalOrders.set(j, order);
        }
        // Setup account summaries
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            AccountAgent.getAccount(cd, oae.getAccountSummary().getAccountKey());
            // Refreshes each entity's summary from the account agent so net liquidity and ids
            // below use current data.
            oae.setAccountSummary(AccountAgent.getAccountSummary(cd, oae.getAccountSummary().getAccountKey()));
        }
        // Recalculate the model
        TosMarginingContext marginingContext = MarginingContextProperty.getMarginingContext(cd);
        List<FuturesFeeData> futuresFeeDatas = FuturesCommissionsProperty.KEY.getValue(cd);
        CurrencyConverter converter = CurrencyConverterProperty.getCurrencyConverter(cd);
        // The local list named trades inside this branch hides the trades field.
        if (trades) {
            // Each portfolio has its own model — calculate them separately
            for (int i = 0; i < entityList.size(); i++) {
                OrderAllocationEntity oae = entityList.get(i);
                List<OrderData> trades = new ArrayList<>();
                for (OrderDataNode sourceOrder : sourceOrders) {
                    // A reference order id of 0 is set on each trade copy before it is validated.
                    OrderData trade = new OrderData(sourceOrder);
                    trade.setRefOrderId(0);
                    // Only the change against the original quantity is validated; for example a
                    // new 30 over an original 10 gives a trade of 20.
                    double tradeQuantity = oae.getQuantity() - oae.getOriginalQuantity();
                    // An unchanged account yields an empty trade list, which is still validated
                    // when its account is loaded.
                    if (!TosMath.equals(tradeQuantity, 0)) {
                        trade.scaleQuantity(tradeQuantity);
                        trades.add(trade);
                    }
                }
                Account account = AccountAgent.getAccount(cd, oae.getAccountSummary().getAccountKey());
                // Accounts not yet loaded by the account agent are skipped and keep their previous
                // validation.
                if (account != null) {
                    OrderValidationResult ovr = new OrderValidation()
                            .setAccount(account)
                            .setOrders(trades)
                            .setMarginingContext(marginingContext)
                            .setInstrumentPricing(InstrumentPricing.DEFAULT)
                            .setInstrumentSource(instrumentAgent)
                            .setCurrencyConverter(converter)
                            .setCitiTradeRestrictionsProvider(CitiTradeRestrictionsProvider.DEFAULT)
                            .setCoercedStrikeCalculator(CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd))
                            .validate();
                    oae.setOrderValidation(ovr, getNetLiquidity(account.getSummary(), converter));
                }
            }
        } else {
            // Outside trades mode all accounts share one confirmation model. The map is keyed by
            // Account; an entity whose account is not loaded is left out and gets no validation.
            HashMap<Account, Collection<OrderData>> accountOrders = new HashMap<>();
            for (int i = 0; i < entityList.size(); i++) {
                OrderAllocationEntity oae = entityList.get(i);
                List<OrderData> orders = new ArrayList<>();
                for (OrderDataNode sourceOrder : sourceOrders) {
                    OrderData order = new OrderData(sourceOrder);
                    // Unlike trades mode, each account gets the full order scaled to its own
                    // quantity, using the same changeSign as the global orders.
                    OrderAllocationUtil.scaleOrderQuantity(order, oae.getQuantity(), changeSign);
                    orders.add(order);
                }
                Account account = oae.getAccountSummary() != null ? AccountAgent.getAccount(cd, oae.getAccountSummary().getAccountKey()) : null;
                if (account != null)
                    accountOrders.put(account, orders);
            }
            // Stock and forex values can use different currencies, so each gets its own model
            // currency.
            Currency modelCurrency = getModelCurrency(accountOrders.keySet(), false);
            Currency forexModelCurrency = getModelCurrency(accountOrders.keySet(), true);
            // Kept as a separate method so subclasses can build the model differently.
            model = createOrderConfirmationModel(accountOrders, modelCurrency, forexModelCurrency, futuresFeeDatas);
            for (int i = 0; i < entityList.size(); i++) {
                OrderAllocationEntity oae = entityList.get(i);
                AccountSummary am = oae.getAccountSummary();
                // Each entity reads its validation from the shared model by account id, together
                // with its net liquidity.
                oae.setOrderValidation(model.getOrderValidation(am.getAccountId()), getNetLiquidity(am, converter));
            }
        }
        // A null argument is passed when firing the change.
        entityList.fireEntityListChanged(null);
    }

    protected OrderConfirmationModel createOrderConfirmationModel(Map<Account, Collection<OrderData>> accountOrders,
                                                                  Currency modelCurrency, Currency forexModelCurrency, List<FuturesFeeData> futuresFeeDatas) {
        return OrderConfirmationModel.builder()
                .setAccountToOrders(accountOrders)
                .setMarginingContext(MarginingContextProperty.getMarginingContext(cd))
                .setSource(instrumentAgent)
                .setConverter(CurrencyConverterProperty.getCurrencyConverter(cd))
                .setCurrency(modelCurrency)
                .setFxCurrency(forexModelCurrency)
                .setFormatters(formatters)
                .setTda(CurrentUserProperty.isTDAUser(cd))
                .setCheckBillingPlan(checkBillingPlan)
                .setOnDemand(OnDemandModeProperty.KEY.isOnDemand(cd))
                .setFuturesFeeDatas(futuresFeeDatas)
                .setUserPassport(UserPassportProperty.lookup(cd))
                .setFreeEtfProvider(new ClientFreeEtfProvider(cd))
                .setCitiTradeRestrictionsProvider(CitiTradeRestrictionsCentral.getCitiTradeRestrictionsProvider(cd))
                .setAutotradeInstrumentsProvider(TradingIconsCentral.lookup(cd))
                .setCoercedStrikeCalculator(CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)).build();
    }

    /**
     * Returns the currency shared by every account, or the display currency when accounts disagree
     * or the set is empty. For example USD, USD, EUR hits a mismatch on the third account and
     * falls back to the display currency.
     */
    private Currency getModelCurrency(Set<Account> accounts, boolean forex) {
        Currency modelCurrency = null;
        for (Account account : accounts) {
            Currency accCurrency = forex ? account.getForexCurrency() : account.getCurrency();
            if (modelCurrency == null) {
                modelCurrency = accCurrency;
            } else if (modelCurrency != accCurrency) {
                modelCurrency = null;
                break;
            }
        }
        if (modelCurrency == null) {
            modelCurrency = DisplayCurrencyProperty.KEY.getValue(cd);
        }
        return modelCurrency;
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // Only hard resets trigger recalculation; other account updates and the affected symbols
        // are ignored here.
        if (hardReset)
            updateModel();
    }

    /**
     * Makes every entity agree in sign with the new entity's quantity. For example, with a new
     * quantity of -5, an entity at 10 gives a product of -50 and is flipped to -10. Entities at 0,
     * or when the new quantity is 0, are left unchanged. The new entity is not itself put into the
     * list here.
     */
    protected void replaceEntity(OrderAllocationEntity newEntity) {
        double quantity = newEntity.getQuantity();
        for (int i = 0; i < entityList.size(); i++) {
            OrderAllocationEntity oae = entityList.get(i);
            if (oae.getQuantity() * quantity < 0)
                oae.setQuantity(-oae.getQuantity());
        }
        updateModel();
    }

    private static double getNetLiquidity(AccountSummary am, CurrencyConverter converter) {
        // Takes the first net liquidation value, converted to the account's currency, and yields
        // NaN when the summary has none.
        return am.getNetLiqCount() > 0 ? am.getNetLiq(0, converter, am.getCurrency()) : Double.NaN;
    }
}
