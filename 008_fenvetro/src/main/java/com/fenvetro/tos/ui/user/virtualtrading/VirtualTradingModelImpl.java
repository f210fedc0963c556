/*
 * Simulates trading on virtual accounts held in memory, keyed by account id, each with a repeating
 * timer that recalculates the account and notifies listeners. Placed orders are prepared, given
 * ids and stored, then handed to the shared order processor. Executions reported back through
 * clearExecution update the order, become trade and cash transfers, and trigger account rebuilds
 * and reactivation of working orders across all accounts. State is saved as URL-safe Base64 of a
 * magic string, an account count and each account's own serialized form. Loading stops existing
 * timers, and falls back to one sample account funded with demo cash when nothing usable is
 * loaded.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountCalculator;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Transfer;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TransferStatus;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.orders.UniqueIdProvider;
import com.fenvetro.tos.orders.autoexecutor.processing.ExecutionStrategy;
import com.fenvetro.tos.orders.autoexecutor.processing.OrderProcessor;
import com.fenvetro.tos.orders.reactivator.FrontendOrderReactivator;
import com.fenvetro.tos.orders.reactivator.GlobalParametersProvider;
import com.fenvetro.tos.orders.reactivator.OrderReactivator;
import com.fenvetro.tos.orders.reactivator.PlaceNewOrdersDependency;
import com.fenvetro.tos.orders.reactivator.ReactivationHandler;
import com.fenvetro.tos.orders.reactivator.ReactivationHelper;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.util.ValidationUtils;
import com.fenvetro.tos.utilities.TradingHoursTrackerImpl;
import com.fenvetro.util.Base64;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongMap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class VirtualTradingModelImpl implements VirtualTradingModel {

	/**
	 * Display name given to the sample account; the localized string falls back to the literal
	 * shown.
	 */
	private static final String VIRTUAL_ACCOUNT = LocalizerHook
			.getString_u(
					"clientbase.virtualtrading.VirtualTradingModelImpl.VirtualAccount",
					"Virtual Account");

	private static final String DEMO_CASH = LocalizerHook
			.getString_u(
					"clientbase.virtualtrading.VirtualTradingModelImpl.DemoCash",
					"Demo Cash");

	private static final String DEMO_FOREX_CASH = LocalizerHook
			.getString_u(
					"clientbase.virtualtrading.VirtualTradingModelImpl.DemoForexCash",
					"Demo Forex Cash");
	@NonNls
	private static final Logging log = Logging
			.getLogging(VirtualTradingModelImpl.class);
	/**
	 * Milliseconds between per-account recalculations, and also the retry delay while waiting for
	 * the timing configuration; cast to int for Threads.createTimer.
	 */
	private static final long RECALC_DELAY = 2000L;
	@NonNls
	private static final String SERIAL_MAGIC = "VTM_SERIALIZATION_V0";

	static {
		log.configureDebugEnabled(true);
	}

	/**
	 * Every lookup by an order's, transfer's or execution's account id goes through this map; an
	 * unknown id yields null.
	 */
	private final Map<Integer, VirtualAccountModel> accountModels = new HashMap<Integer, VirtualAccountModel>();

	/**
	 * Supplies ids from VirtualIdGen.ORDER to assignRealIdentifiers when orders are placed.
	 */
	private OrderIdProvider ORDER_ID_PROVIDER = new OrderIdProvider();
	private final ContextDescriptor cd;
	private final OrderProcessor orderProcessor;
	private final TimingContext timingContext;
	private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;
	private final ReactivationHelper helper;
	private final OrderReactivator reactivator;
	/**
	 * A set, so adding the same listener twice registers it once; every listener is notified on
	 * each recalculation.
	 */
	private final Set<VirtualTradingListener> listeners = new HashSet<VirtualTradingListener>();
	private final AccountCalculator accountCalculator;
	private final PlaceNewOrdersDependency placeNewOrdersDependency;

	public VirtualTradingModelImpl(ContextDescriptor cd) {
		this.cd = cd;
		// The quote monitor and order processor refer to each other, so the monitor is created
		// first and linked back via setOrderProcessor once the processor exists.
		QuoteMonitorImpl quoteMonitor = new QuoteMonitorImpl(cd);
		this.timingContext = GlobalTimingConfigurationProperty
				.getTimingContext(cd);
		this.complexCoercedStrikeCalculator = CoercedStrikeCalculatorProvider
				.getCoercedStrikeCalculator(cd);
		this.accountCalculator = new AccountCalculator(
				complexCoercedStrikeCalculator, true);
		TradingHoursTrackerImpl tradingHoursTracker = new TradingHoursTrackerImpl(
				timingContext, TradingTime.getTimeProvider());
		TDAUResolverImpl tdauResolver = new TDAUResolverImpl(timingContext);
		// The order provider and execution processor are built around this model, so the processor
		// reaches virtual orders and reports executions through it.
		orderProcessor = new OrderProcessor(quoteMonitor,
				new ExpirationMonitorImpl(), new OrderProviderImpl(this),
				new ExecutionProcessorImpl(this),
				ExecutionStrategy.DEFAULT_STRATEGY, tdauResolver, true,
				tradingHoursTracker, complexCoercedStrikeCalculator);
		quoteMonitor.setOrderProcessor(orderProcessor);

		// Reads the global parameters from the context each time it is called rather than
		// capturing a value now.
		GlobalParametersProvider globalParametersProvider = () -> GlobalParametersProperty
				.getGlobalParameters(getContextDescriptor());
		ReactivatorDependencyImpl dep = new ReactivatorDependencyImpl(this);
		// Used by reactivateAccount: each newly generated order is inserted into the
		// locked-accounts view and passed to the handler, with strategy-placed orders logged at
		// debug level.
		placeNewOrdersDependency = (lockedAccounts, newOrders, handler) -> {
			for (OrderData order : newOrders) {
				lockedAccounts.insertOrder(order);
				handler.accept(order);
				if (log.debugEnabled() && order.getStrategyId() != 0)
					log.debug("Strategy #" + order.getStrategyId()
							+ " placed order " + order);
			}
		};
		// One ReactivatorDependencyImpl fills three dependency roles of the helper.
		helper = new ReactivationHelper(dep, dep, dep, globalParametersProvider);
		reactivator = new OrderReactivator(helper);
		// Only schedules the first reactivation; it runs at least RECALC_DELAY later, after
		// loadState below has filled accountModels.
		checkTimeScheduleAndReactivateAll();
		loadState(null);
	}

	/**
	 * Each time the timer fires without a timing configuration, a recursive call starts a fresh
	 * timer, so checks repeat every RECALC_DELAY until the configuration appears and reactivateAll
	 * runs.
	 */
	private void checkTimeScheduleAndReactivateAll() {
		final Timer timer = Threads.createTimer((int) RECALC_DELAY,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// wait until the timing configuration is available
						if (GlobalTimingConfigurationProperty
								.getTimingConfiguration(cd) != null) {
							reactivateAll();
						} else {
							checkTimeScheduleAndReactivateAll();
						}
					}
				});
		timer.start();
	}

	/**
	 * Old timers are stopped before the map is cleared so replaced accounts stop recalculating. A
	 * null argument or failed load leads to a sample account; the finally block recalculates and
	 * announces every account, including on the early return after a successful load.
	 */
	public void loadState(String base64data) {
		try {
			for (VirtualAccountModel virtualAccountModel : accountModels
					.values()) {
				virtualAccountModel.getTimer().stop();
			}
			accountModels.clear();
			if (base64data != null) {
				byte[] bytes = Base64.URLSAFE.decode(base64data);
				if (tryLoad(bytes)) {
					log.info("Loaded successfully.");
					return;
				}
			}
			createSampleAccount();
			log.info("No saved state - created sample virtual account.");
		} finally {
			for (VirtualAccountModel accountModel : accountModels.values()) {
				recalculateAndFireAccountUpdated(accountModel.getAccount());
			}
		}
	}

	/**
	 * Returns true only when the magic string matches, reading finishes without IOException and at
	 * least one account was stored; a saved count of 0 returns false, so loadState adds a sample
	 * account.
	 */
	private boolean tryLoad(byte[] bytes) {
		int accountModelsNum;
		try {
			DataInput in = new DataInputStream(new ByteArrayInputStream(bytes));
			String magic = in.readUTF();
			if (!SERIAL_MAGIC.equals(magic)) {
				return false;
			}
			accountModelsNum = in.readInt();
			for (int i = 0; i < accountModelsNum; i++) {
				VirtualAccountModel vm = VirtualAccountModel.read(in, cd);
				putAccountModel(vm);
			}
		} catch (IOException e) {
			log.warn(
					"Unable to load VirtualTradingModel state - using defaults",
					e);
			return false;
		}
		return accountModelsNum > 0;
	}

	private void putAccountModel(VirtualAccountModel accountModel) {
		// Each id generator is passed the account's highest execution, order and transfer id
		// before the account is registered.
		VirtualIdGen.EXECUTION.ensureGreater(accountModel.getMaxExecutionId());
		VirtualIdGen.ORDER.ensureGreater(accountModel.getMaxOrderId());
		VirtualIdGen.TRANSFER.ensureGreater(accountModel.getMaxTransferId());
		accountModels.put(accountModel.getAccountId(), accountModel);
		// Loaded accounts get the same repeating recalculation timer as newly created ones.
		attachTimer(accountModel);
	}

	private void attachTimer(VirtualAccountModel accountModel) {
		Timer timer = createTimer(accountModel);
		timer.start();
		accountModel.setTimer(timer);
	}

	/**
	 * Repeating timer: every RECALC_DELAY it recalculates this account and notifies listeners.
	 */
	@NotNull
	private Timer createTimer(final VirtualAccountModel accountModel) {
		ActionListener actionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				recalculateAndFireAccountUpdated(accountModel.getAccount());
			}
		};
		Timer timer = Threads.createTimer((int) RECALC_DELAY, actionListener);
		timer.setRepeats(true);
		return timer;
	}

	/**
	 * Account id comes from VirtualIdGen.ACCOUNT; the account is funded before it is stored and
	 * given its timer.
	 */
	private void createSampleAccount() {
		AccountKey accountKey = AccountKey
				.createById((int) VirtualIdGen.ACCOUNT.nextId());
		VirtualAccountModel accountModel = new VirtualAccountModel(cd,
				accountKey, VIRTUAL_ACCOUNT);
		transferDemoCash(accountModel);
		accountModels.put(accountKey.getAccountId(), accountModel);
		attachTimer(accountModel);
	}

	/**
	 * Adds two FUNDING transfers of 100000 each, one in Instrument.USD and one in the forex USD
	 * cash instrument; also used by resetAccount to refund a cleared account.
	 */
	private static void transferDemoCash(VirtualAccountModel accountModel) {
		AccountKey accountKey = accountModel.getAccountKey();

		accountModel.addTransfer(new Transfer(VirtualIdGen.TRANSFER.nextId(),
				0, 0, 0, 0, 0, accountKey, 0, Instrument.USD, 100000, 0,
				TransferType.FUNDING, null, TransferStatus.VALID, DEMO_CASH,
				0, 0, null, null));

		// Create also FOREX cash currency
		VirtualInstrument forexUSDInstrument = VirtualInstrumentPool
				.getInstance().getOrCreateInstrument(
						Currency.FX_USD.getSymbol(), InstrumentType.FOREX_CASH);
		accountModel.addTransfer(new Transfer(VirtualIdGen.TRANSFER.nextId(),
				0, 0, 0, 0, 0, accountKey, 0, forexUSDInstrument, 100000, 0,
				TransferType.FUNDING, null, TransferStatus.VALID,
				DEMO_FOREX_CASH, 0, 0, null, null));
	}

	/**
	 * Writes the layout tryLoad reads: UTF magic, int count, then each account in map iteration
	 * order. Returns null if writing throws IOException.
	 */
	public String saveState() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutput out = new DataOutputStream(baos);
			out.writeUTF(SERIAL_MAGIC);
			out.writeInt(accountModels.size());
			for (VirtualAccountModel accountModel : accountModels.values()) {
				accountModel.write(out);
			}
			return Base64.URLSAFE.encode(baos.toByteArray());
		} catch (IOException e) {
			log.error("Unexpected error!", e);
			return null;
		}
	}

	public void addListener(VirtualTradingListener listener) {
		listeners.add(listener);
	}

	public void removeListener(VirtualTradingListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Recalculates with the converter and margining context current in the context descriptor,
	 * then notifies each listener; timers, loading, resets, placements, executions and
	 * reactivation all go through here.
	 */
	private void recalculateAndFireAccountUpdated(Account account) {
		accountCalculator.recalculate(
				CurrencyConverterProperty.getCurrencyConverter(cd),
				MarginingContextProperty.getMarginingContext(cd), account);
		for (VirtualTradingListener listener : listeners) {
			listener.accountUpdated(account);
		}
	}

	ContextDescriptor getContextDescriptor() {
		return cd;
	}

	/**
	 * Builds a new list on each call, in map iteration order.
	 */
	public List<Account> getAccounts() {
		List<Account> accounts = new ArrayList<Account>();
		for (VirtualAccountModel accountModel : accountModels.values()) {
			accounts.add(accountModel.getAccount());
		}
		return accounts;
	}

	/**
	 * Precondition: accountId must be in accountModels, otherwise accountModel.reset throws
	 * NullPointerException. Processor orders are removed first, then the account is reset,
	 * refunded with demo cash and announced.
	 */
	public void resetAccount(int accountId) {
		VirtualAccountModel accountModel = accountModels.get(accountId);
		orderProcessor.removeAllOrdersForAccount(accountId);
		accountModel.reset();

		transferDemoCash(accountModel);
		recalculateAndFireAccountUpdated(accountModel.getAccount());
	}

	/**
	 * All orders are treated as belonging to the account of the first one. Steps: add required
	 * cancel orders, prepare each order, resolve replace and trigger links, assign real ids, force
	 * standard stop types, then store and process.
	 */
	public Collection<OrderData> placeOrders(Collection<OrderData> placedOrders) {
		if (placedOrders.isEmpty())
			return Collections.emptyList();
		List<OrderData> orders = new ArrayList<OrderData>(placedOrders);
		final VirtualAccountModel accountModel = accountModels.get(orders
				.iterator().next().getAccountId());
		final LockedAccountsSurrogate las = new LockedAccountsSurrogate(
				accountModel);
		helper.createAdditionalCancelOrders(
				las,
				orders,
				accountModel.getAccount(),
				UserPassportProperty.lookup(cd).isAllowed(
						StaffPermission.MARGIN_SELLOUT_ORDER));
		for (OrderData order : orders) {
			processOrder(accountModel, order);
		}
		// Runs after processOrder so replace links already point at the root order being replaced.
		ReactivationHelper.resolveReplaceTriggerOrders(las, orders,
				accountModel.getAccount());

		// fakedToId is filled by assignRealIdentifiers and not read afterwards here.
		LongMap<Long> fakedToId = new LongHashMap<Long>();
		ReactivationHelper.assignRealIdentifiers(false, orders, 0,
				accountModel.getAccountKey(), fakedToId, ORDER_ID_PROVIDER);

		for (OrderData order : orders) {
			// Any non-standard stop type, for stop orders only, is replaced by StopType.STD.
			if (order.isStop() && order.getStopType() != StopType.STD) {
				order.setStopType(StopType.STD);
			}
		}

		for (OrderData order : orders) {
			log.info("ORDER: " + order);
			// A new OrderData built from each order is stored and processed, while the originals
			// are returned to the caller.
			OrderData myOrder = new OrderData(order);
			accountModel.addOrder(myOrder);
			orderProcessor.updateQuotesAndProcessOrder(myOrder);
		}
		recalculateAndFireAccountUpdated(accountModel.getAccount());
		// Reactivation runs over every account, not only the one the orders were placed in.
		reactivateAll();
		return orders;
	}

	/**
	 * Marks the order pending validation, automatic routing, WAIT_TRG, current time and virtual. A
	 * replace takes over the referenced order's root reference, group and trigger: replacing order
	 * 7, which itself replaced order 3, sets refOrderId to 3.
	 */
	private static void processOrder(VirtualAccountModel accountModel,
			OrderData order) {
		order.setPendingValidation(true);
		assert order.getAccountId() == accountModel.getAccountId();
		order.setRouting(Routing.AUTOMATIC);
		order.setStatus(OrderStatus.WAIT_TRG);
		order.setTime(TradingTime.getMillis());
		order.setVirtual(true);
		if (order.isReplace() && order.getRefOrderId() > 0) {
			OrderData refOrder = accountModel.getOrder(order.getRefOrderId());
			if (refOrder != null) {
				if (refOrder.getRefOrderId() > 0)
					order.setRefOrderId(refOrder.getRefOrderId());
				if (refOrder.partOfGroup()) {
					order.setOrderGroupId(refOrder.getOrderGroupId());
					order.setOrderGroupType(refOrder.getOrderGroupType());
				}
				if (refOrder.getTriggerOrderId() > 0)
					order.setTriggerOrderId(refOrder.getTriggerOrderId());
			}
		}
		// Tagging and instrument resolution follow normalize.
		order.normalize();
		order.setTag(OrderTag.VIRTUAL_TAG.getTagString());
		for (OrderLeg leg : order.getLegs()) {
			// Each leg instrument is swapped for the pool's virtual instrument, as transfers and
			// executions also use pool instruments.
			leg.setInstrument(VirtualInstrumentPool.getInstance().resolve(
					leg.getInstrument()));
		}
	}

	/**
	 * Must run on the event dispatch thread. The execution gets a new id and VALID status; if its
	 * order cannot be found it is logged and dropped without touching any account.
	 */
	void clearExecution(ExecutionData execution) {
		Utils.checkEventDispatchThread();
		log.info("EXECUTION: " + execution);
		execution.setStatus(ExecutionStatus.VALID);
		execution.setExecutionId(VirtualIdGen.EXECUTION.nextId());
		OrderData order = getOrder(execution.getOrderId());
		if (order == null) {
			log.error("Order #" + execution.getOrderId()
					+ " not found! Execution #" + execution.getExecutionId()
					+ "; Account #"
					+ ValidationUtils.mask(execution.getAccountId()));
			return;
		}
		// The order takes the execution's status; FILLED sets filled quantity to the full
		// quantity, and any final status zeroes the working quantity and stamps close time, plus
		// cancel time when canceled.
		order.setStatus(execution.getOrderStatus());
		if (execution.getOrderStatus() == OrderStatus.FILLED) {
			order.setFilledQuantity(order.getQuantity());
		}
		if (execution.getOrderStatus().isFinal()) {
			order.setWorkingQuantity(0);
			order.setCloseTime(TradingTime.getMillis());
			if (order.getStatus() == OrderStatus.CANCELED) {
				order.setCancelTime(TradingTime.getMillis());
			}
		}
		VirtualAccountModel accountModel = accountModels
				.get(order.getAccountId());
		// Net liquidation values are captured before the execution and transfers are added, so
		// rebuildAccount receives the pre-execution values.
		double[] netLiq = accountModel.getAccount().getCalculatedRunningValues()
				.getNetLiq();
		accountModel.addExecution(execution);
		// Only fills produce transfers; other executions only change order status.
		if (execution.isFill()) {
			makeTransfers(createTransfers(accountModel, order, execution));
		}
		accountModel.rebuildAccount(netLiq);
		// The updated order goes back to the processor before reactivation and the final
		// recalculation.
		orderProcessor.processOrder(order);
		reactivateAll();
		recalculateAndFireAccountUpdated(accountModel.getAccount());
	}

	/**
	 * Transfers whose account id is unknown are skipped without error; kept transfers get a fresh
	 * id, replacing the 0 set by createTransfers, and a pool instrument.
	 */
	public void makeTransfers(Collection<Transfer> transfers) {
		for (Transfer transfer : transfers) {
			log.info("TRANSFER: " + transfer);
			VirtualAccountModel accountModel = accountModels.get(transfer
					.getAccountId());
			if (accountModel != null) {
				transfer.setTransferId(VirtualIdGen.TRANSFER.nextId());
				transfer.setInstrument(VirtualInstrumentPool.getInstance()
						.resolve(transfer.getInstrument()));
				accountModel.addTransfer(transfer);
			}
		}
	}

	/**
	 * Builds one TRADE transfer per execution leg with the leg's quantity and cost, plus one cash
	 * transfer of the negated total cost converted into the account currency. Example: total cost
	 * 1500 with matching currencies gives a cash transfer quantity of -1500.
	 */
	private Collection<Transfer> createTransfers(
			VirtualAccountModel accountModel, OrderData order,
			ExecutionData report) {
		TosMarginingContext marginingContext = MarginingContextProperty
				.getMarginingContext(cd);
		GlobalParameters gp = marginingContext.getGlobalParameters();
		TimingContext timingContext = marginingContext.getTimingContext();

		Account account = accountModel.getAccount();
		String fill_string = report.getGUIDescription();
		List<Transfer> transfers = new ArrayList<Transfer>();
		for (int i = 0; i < report.getLegsCount(); i++) {
			ExecutionLeg leg = report.getLeg(i);
			// Each transfer's trading day is computed for its own instrument at the execution
			// time.
			int tradingDayId = gp.getTradeDayId(leg.getInstrument(),
					timingContext, report.getTime());
			transfers.add(new Transfer(0, order.getTicketId(), order
					.getOrderId(), report.getExecutionId(), report.getTime(),
					tradingDayId, order.getAccountKey(), 0,
					leg.getInstrument(), leg.getQuantity(), leg.getCost(),
					TransferType.TRADE, null, TransferStatus.VALID, fill_string,
					order.getUserNoteId(), report.getSettlementDayId(), null,
					null));
		}
		double cost = report.getTotalCostByLegs();
		Currency accountCurrency = account.getCurrencyFor(order);
		double convCost = CurrencyConverterProperty.getCurrencyConverter(cd)
				.convert(order.getCurrency(), accountCurrency, cost);
		// Forex account currencies post to a FOREX_CASH instrument, others to CASH.
		InstrumentType currencyType = accountCurrency.isForex() ? InstrumentType.FOREX_CASH
				: InstrumentType.CASH;
		VirtualInstrument currencyInstrument = VirtualInstrumentPool
				.getInstance().getOrCreateInstrument(
						accountCurrency.getSymbol(), currencyType);
		// The cash instrument is set as its own currency instrument.
		currencyInstrument.setCurrencyInstrument(currencyInstrument);

		int tradingDayId = gp.getTradeDayId(currencyInstrument, timingContext,
				report.getTime());
		transfers.add(new Transfer(0, order.getTicketId(), order.getOrderId(),
				report.getExecutionId(), report.getTime(), tradingDayId, order
						.getAccountKey(), 0, currencyInstrument, -convCost, 0,
				TransferType.TRADE, null, TransferStatus.VALID, fill_string, 0,
				report.getSettlementDayId(), null, null));
		return transfers;
	}

	private void reactivateAll() {
		for (VirtualAccountModel accountModel : accountModels.values()) {
			reactivateAccount(accountModel);
		}
	}

	/**
	 * Uses the same timestamp for both time arguments. After reactivation, final orders are purged
	 * from the processor, non-final updated orders are pushed to it, and orders changed in the
	 * account are processed again; the account is recalculated and announced only if something
	 * changed.
	 */
	private void reactivateAccount(final VirtualAccountModel accountModel) {
		long time = TradingTime.getMillis();
		final LockedAccountsSurrogate las = new LockedAccountsSurrogate(
				accountModel);
		FrontendOrderReactivator.reactivateOrders(placeNewOrdersDependency,
				reactivator, las, time, time, new ReactivationHandler[0]);
		orderProcessor.purgeFinalOrders();
		las.getUpdatedOrders().stream().filter(o -> !o.isFinal())
				.forEach(orderProcessor::updateOrder);
		List<OrderData> changedOrders = las.applyChangesAndGetChangedOrders();
		for (OrderData changedOrder : changedOrders) {
			orderProcessor.updateQuotesAndProcessOrder(changedOrder);
		}
		if (!changedOrders.isEmpty()) {
			if (log.debugEnabled()) {
				debugOrders(accountModel, changedOrders);
			}
			recalculateAndFireAccountUpdated(accountModel.getAccount());
		}
	}

	/**
	 * Logs one line with the masked account id; order entries are appended without separators.
	 */
	private static void debugOrders(VirtualAccountModel accountModel,
			Collection<OrderData> orders) {
		@NonNls
		StringBuilder sb = new StringBuilder("Changed orders for account #"
				+ ValidationUtils.mask(accountModel.getAccountId()) + ": ");
		for (OrderData order : orders) {
			sb.append(order).append(": ").append(order.getStatus());
		}
		log.debug(sb.toString());
	}

	/**
	 * Linear search over all accounts; returns the first match, or null if none holds the id.
	 */
	OrderData getOrder(long orderId) {
		for (VirtualAccountModel accountModel : accountModels.values()) {
			OrderData order = accountModel.getOrder(orderId);
			if (order != null) {
				return order;
			}
		}
		return null;
	}

	/**
	 * Every account appends its orders referencing refOrderId into the shared result list.
	 */
	List<OrderData> findReferencingForOrder(long refOrderId) {
		List<OrderData> result = new ArrayList<OrderData>();
		for (VirtualAccountModel accountModel : accountModels.values()) {
			accountModel.findReferencingOrders(refOrderId, result);
		}
		return result;
	}

	/**
	 * Returns an empty list when the order is unknown; otherwise the executions come from the
	 * account owning the order.
	 */
	List<ExecutionData> getExecutionsForOrder(long orderId) {
		OrderData order = getOrder(orderId);
		if (order == null)
			return Collections.emptyList();
		VirtualAccountModel accountModel = accountModels.get(order
				.getAccountId());
		return accountModel.getExecutions(orderId);
	}

	/**
	 * Adapts VirtualIdGen.ORDER to the UniqueIdProvider interface expected by
	 * assignRealIdentifiers.
	 */
	private static class OrderIdProvider implements UniqueIdProvider {
		public long getUniqueId() {
			return VirtualIdGen.ORDER.nextId();
		}
	}
}
