/*
 * Offers a "View trades" menu action that collects the opening trade adjustments behind the
 * balances, positions, order allocations and orders in an action context, and shows them in a
 * popup. executeAction first checks availability and picks a pricing. If any historical NgOms
 * balance has no adjustments, it asks the server for them and displays the result asynchronously.
 * Otherwise it builds adjustment entities locally from allocations, forex positions or balances
 * and, in analyse view, from order nodes. A non-NgOms list goes straight to a panel shown at the
 * mouse event's source, while an NgOms list is handed with its account id to the notes manager.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.NgOmsBalance;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.TradingIconsCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderAllocationEntity;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;
import com.fenvetro.tos.ui.user.simeditor.PriceSliceEntity;
import com.fenvetro.tos.ui.user.util.CDUtil;
import com.fenvetro.tos.ui.user.util.NGOMSUtil;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

public class PositionViewTradeActionItem extends AbstractActionItem {
	/**
	 * Localized labels with English fallbacks: NAME labels the menu entry and TITLE heads the
	 * popup.
	 */
	private static final String NAME = LocalizerHook.getString_u("userbase.openingtrades.PositionViewTradeActionItem.Name", "View trades");
	private static final String TITLE = LocalizerHook.getString_u("userbase.openingtrades.PositionViewTradeActionItem.Title", "View Trades" );

	private static final Cursor CURSOR = CursorInfo.TOS_VIEW_TRADES.getCursor();

	/**
	 * When true, order data nodes become adjustments, option underlyings may be added, and the
	 * simulated-price OpeningTradesPanel is used instead of PlDisplayOpeningTradesPanel.
	 */
	private final boolean analyseView;
	/**
	 * Descriptor fixed at construction and used for the historical adjustment request;
	 * executeAction uses the action context's own descriptor, which shadows this field there.
	 */
	private final ContextDescriptor cd;
	/**
	 * Built with this item as its owner; every NgOms adjustment list, local or loaded from the
	 * server, ends up here for display.
	 */
	private NgomsNotesManager ngomsNotesManager;

	/**
	 * Defaults to the non-analyse view.
	 */
	public PositionViewTradeActionItem(ContextDescriptor contextDescriptor) {
		this(false, contextDescriptor);
	}

	public PositionViewTradeActionItem(boolean analyseView, ContextDescriptor contextDescriptor) {
		super(NAME, CURSOR);
		this.analyseView = analyseView;
		this.cd = contextDescriptor;
		this.ngomsNotesManager = new NgomsNotesManager(contextDescriptor, this);
	}

	@Override
	public Cursor getActionCursor(ActionContext actionContext) {
		// A null cursor signals the action is unavailable for this context.
		return isAvailable(actionContext) ? super.getActionCursor(actionContext) : null;
	}

	@Override
	public void executeAction(ActionContext actionContext) {
		// A call without a mouse event, or without a nonzero balance or an order node, does
		// nothing, which also ensures the popup below has a mouse event to anchor to.
		if (!isAvailable(actionContext)) return;

		ContextDescriptor cd = actionContext.getContextDescriptor();
		AbstractInstrumentPricing pricing = getPricing(actionContext);

		// Balances come from order allocations first, then from the context, matching what
		// isAvailable inspects.
		List<Balance> balances = extractBalances(actionContext);
		// One empty historical NgOms balance sends the whole display down the asynchronous server
		// path, and the local extraction below is skipped.
		if (hasEmptyHistoricalNgOmsBalance(balances)) {
			displayHistoricalNgOmsBalanceAdjustments(actionContext, pricing, balances);
			return;
		}

		List<BalanceAdjustmentEntity> adjList = extractAdjustments(actionContext, pricing);
		// Nothing to show; this also protects the adjList.get(0) call below.
		if (adjList.isEmpty()) {
			return;
		}
		// Underlyings are added only in analyse view, and never when the action was started from
		// the position group.
		if (analyseView && actionContext.getBaseActionGroup() != ActionGroup.POSITION) {
			Set<Instrument> underlyingsData = getAbsentOptionUnderlyings(adjList);
			if (!underlyingsData.isEmpty()) {
				List<BalanceAdjustmentEntity> fakeUnderlyingAdjustments = underlyingsData.stream()
					.map(entity -> createUnderlyingDataPoints(entity, pricing))
					.collect(Collectors.toList());
				adjList.addAll(fakeUnderlyingAdjustments);
			}
		}

		// The first entity decides NgOms versus non-NgOms routing for the whole list, so list
		// order from extractAdjustments matters.
		BalanceAdjustmentEntity balance = adjList.get(0);
		if (!NGOMSUtil.isNgOms(cd, balance)) {
			createOpeningTradePanelAndPopupMenu(actionContext, cd, pricing, adjList);
		} else {
			requestNgOmsNotesAndDisplay(actionContext, pricing, adjList, balance.getAccountId());
		}
	}

	/**
	 * Returns the underlyings of option entries minus the underlyings recorded for non-option
	 * entries; for example, two options on the same underlying and nothing else give a one-element
	 * set, because the HashSet removes the duplicate.
	 */
	private static Set<Instrument> getAbsentOptionUnderlyings(List<BalanceAdjustmentEntity> adjList) {
		Set<Instrument> underlyingsOfOptionEntity = new HashSet<>();
		Set<Instrument> instrumentsOfNonOptionEntity = new HashSet<>();
		adjList.forEach(entity -> splitUnderlyingsByAdjustmentInstrument(entity, underlyingsOfOptionEntity, instrumentsOfNonOptionEntity));
		underlyingsOfOptionEntity.removeAll(instrumentsOfNonOptionEntity);

		return underlyingsOfOptionEntity;
	}

	private static void splitUnderlyingsByAdjustmentInstrument(BalanceAdjustmentEntity balanceAdjustmentEntity, Set<Instrument> underlyingsOfOptionEntity, Set<Instrument> instrumentsOfNonOptionEntity) {
		// The non-option branch also records getUnderlyingInstrument rather than the entry's own
		// instrument, so the removal compares underlyings with underlyings.
		Instrument underlying = balanceAdjustmentEntity.getInstrument().getUnderlyingInstrument();
		if (balanceAdjustmentEntity.getInstrument().isOption()) {
			underlyingsOfOptionEntity.add(underlying);
		} else {
			instrumentsOfNonOptionEntity.add(underlying);
		}
	}

	/**
	 * Wraps the underlying in a one-leg stock limit order with quantity 1.0 so it can be shown
	 * alongside real adjustments as a data point.
	 */
	private static FakeUnderlyingAdjustmentEntity createUnderlyingDataPoints(Instrument underlying, AbstractInstrumentPricing pricing) {
		List<CompositeLeg> legs = Collections.singletonList(new OrderLeg(underlying, 1.0));
	    OrderDataNode underlyingData = new OrderDataNode(new OrderData(Spread.STOCK, OrderType.LIMIT, legs));
	    return new FakeUnderlyingAdjustmentEntity(underlyingData, pricing);
	}

	protected void createOpeningTradePanelAndPopupMenu(ActionContext actionContext, ContextDescriptor cd, AbstractInstrumentPricing pricing, List<BalanceAdjustmentEntity> adjList) {
		// Any pricing other than the default, whether from a price slice or a position header,
		// counts as simulated.
		boolean simPrice = pricing != AbstractInstrumentPricing.DEFAULT;
		OpeningTradesPanel otPanel = UIName.set(analyseView ?
			new OpeningTradesPanel(cd, adjList, simPrice) :
			new PlDisplayOpeningTradesPanel(cd, adjList), "PositionViewTradeActionItem.2");
		DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(TITLE, otPanel), "PositionViewTradeActionItem.1");
		// Closing the popup destroys the panel.
		popupMenu.setCloseListener(otPanel::destroy);
		// The cast assumes the mouse event source is a Component; isAvailable has already ensured
		// the event is non-null.
		SeahorsePopupUtil.popup(popupMenu, (Component) actionContext.getMouseEvent().getSource());
	}

	@Override
	public JMenuItem createActionMenu(ActionContext actionContext) {
		return isAvailable(actionContext) ? createSimpleActionMenu(actionContext) : null;
	}

	/**
	 * True only with a mouse event plus either a nonzero balance (from the context or the first
	 * order allocation) or at least one OrderDataNode composite; all-zero balances alone leave the
	 * action hidden.
	 */
	private static boolean isAvailable(ActionContext actionContext) {
		if (actionContext.getMouseEvent() == null) return false;
		List<Balance> balances = new ArrayList<>();
		balances.addAll(CDUtil.retrieveBalances(actionContext));
		balances.addAll(extractBalancesFromOrderAllocationEntities(actionContext));

		for (Balance balance : balances) {
			if (balance.getBalance() != 0) {
				return true;
			}
		}
		for (Composite<?> composite: actionContext.getComposites()) {
			if (composite instanceof OrderDataNode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pricing priority: price slice, then the first position header, then the default, which also
	 * means no simulated price.
	 */
	private static AbstractInstrumentPricing getPricing(ActionContext actionContext) {
        PriceSliceEntity priceSlice = actionContext.getPriceSliceEntity();
        if (priceSlice != null) {
            return priceSlice.getPricing();
        }
        List<PositionHeaderEntity> pheList = actionContext.getPositionHeaderEntities();
        return pheList.isEmpty() ? AbstractInstrumentPricing.DEFAULT : pheList.get(0).getInstrumentPricing();
    }

	/**
	 * Concatenation order is allocations, then positions or balances, then order nodes, which
	 * decides the first element used for routing in executeAction.
	 */
	private List<BalanceAdjustmentEntity> extractAdjustments(ActionContext actionContext, AbstractInstrumentPricing pricing) {
		List<BalanceAdjustmentEntity> entities = new ArrayList<>();

		entities.addAll(extractAdjustmentsFromOrderAllocationEntities(actionContext, pricing));
        entities.addAll(extractAdjustmentsFromPositionsAndBalances(actionContext, pricing));

		if (analyseView) {
			entities.addAll(extractAdjustmentsFromOrderDataNodes(actionContext.getComposites(), pricing));
		}

		return entities;
	}

	private static List<BalanceAdjustmentEntity> extractAdjustmentsFromOrderAllocationEntities(ActionContext actionContext, AbstractInstrumentPricing pricing) {
		List<Balance> balances = extractBalancesFromOrderAllocationEntities(actionContext);
		return extractAdjustmentsFromBalances(balances, pricing);
	}

	private static List<Balance> extractBalancesFromOrderAllocationEntities(ActionContext actionContext) {
		List<OrderAllocationEntity> entities = actionContext.getOrderAllocationEntities();
		// Only the first allocation entity and the first account key are used; either list being
		// empty yields no balances.
		if (entities.isEmpty() || actionContext.getAccountKeys().isEmpty()) return Collections.emptyList();

		OrderAllocationEntity oae = entities.get(0);
		Set<Instrument> instruments = TradingIconsCentral.ordersToInstruments(oae.getOrders());
		List<Balance> balances = new ArrayList<>();
		for (Instrument instrument: instruments) {
			// Each instrument from that entity's orders adds its balances in the first key's
			// account.
			balances.addAll(CDUtil.getBalances(instrument, AccountAgent.getAccount(actionContext.getContextDescriptor(), actionContext.getAccountKeys().get(0))));
		}
		return balances;
	}

	/**
	 * Three tiers, where the first non-empty one wins: forex entities already in the context, then
	 * forex entities derived from orders or balances, else plain balances.
	 */
	private static List<BalanceAdjustmentEntity> extractAdjustmentsFromPositionsAndBalances(ActionContext actionContext, AbstractInstrumentPricing pricing) {
		List<ForexPositionEntity> fxEntities = CDUtil.getForexPositionEntities(actionContext);
		ContextDescriptor cd = actionContext.getContextDescriptor();
		if (!fxEntities.isEmpty()) {
			return extractForexAdjustments(cd, fxEntities, pricing);
		}

		fxEntities = getForexPositionEntities(actionContext);
		if (!fxEntities.isEmpty()) {
			return extractForexAdjustments(cd, fxEntities, pricing);
		}
		List<Balance> balances = CDUtil.retrieveBalances(actionContext);
		return extractAdjustmentsFromBalances(balances, pricing);
	}

	private static List<BalanceAdjustmentEntity> extractAdjustmentsFromOrderDataNodes(Collection<? extends Composite<?>> composites, AbstractInstrumentPricing pricing) {
		List<BalanceAdjustmentEntity> result = new ArrayList<>();
		for (Composite<?> composite : composites) {
			if (composite instanceof OrderDataNode) {
				OrderDataNode orderData = (OrderDataNode) composite;
				MultiBalanceAdjustmentEntity adjustment = new MultiBalanceAdjustmentEntity(orderData, pricing);
				result.add(adjustment);
			}
		}
		return result;
	}

	/**
	 * Money market balances are skipped; each open adjustment becomes one entity carrying its
	 * balance's open price as the average, so a balance with three open adjustments yields three
	 * entities.
	 */
	private static List<BalanceAdjustmentEntity> extractAdjustmentsFromBalances(Collection<Balance> balances, AbstractInstrumentPricing pricing) {
		List<BalanceAdjustmentEntity> result = new ArrayList<>();

		for (Balance balance : balances) {
			if (balance.getInstrument().isMoneyMarket()) continue;
			double avgPrice = balance.getOpenPrice();
			for (BalanceAdjustment adj : balance.getOpenAdjustments()) {
				result.add(new BalanceAdjustmentEntity(balance, adj, avgPrice, pricing));
			}
		}

		return result;
	}

	private static List<BalanceAdjustmentEntity> extractForexAdjustments(ContextDescriptor cd,
			Collection<ForexPositionEntity> entities, AbstractInstrumentPricing pricing)
	{
		AccountAgent agent = new AccountAgent(cd);
		List<BalanceAdjustmentEntity> result = new ArrayList<>();
		for (ForexPositionEntity entity : entities) {
			List<ForexBalanceAdjustmentEntity> adjEntities = ForexBalanceAdjustmentEntity.createFromPositionEntity(agent, entity, pricing);

			for (ForexBalanceAdjustmentEntity adjEntity : adjEntities) {
				BalanceAdjustment adj = adjEntity.getAdjustment();
				// Drops adjustments with zero amount and a cost below one cent in magnitude; for
				// example, amount 0 with cost 0.004 is skipped, while cost 0.02 is kept.
				if (adj.getAmount() == 0 && Math.abs(adj.getCost()) < 0.01) continue;
				result.add(adjEntity);
			}
		}
		return result;
	}

	private static List<Balance> extractBalances(ActionContext actionContext) {
		List<Balance> balances = new ArrayList<>();
		balances.addAll(extractBalancesFromOrderAllocationEntities(actionContext));
		balances.addAll(CDUtil.retrieveBalances(actionContext));
		return balances;
	}

	/**
	 * Builds forex entities from GFT positions, first for order-node symbols and, only if that
	 * finds none, for the symbols of context balances.
	 */
	private static List<ForexPositionEntity> getForexPositionEntities(ActionContext actionContext) {
		Account account = resolveAccount(actionContext);
		// Without a resolvable account there are no positions to look up.
		if (account == null) return Collections.emptyList();
		CurrencyConverter currencyConverter = CurrencyConverterProperty.getCurrencyConverter(actionContext.getContextDescriptor());

		List<ForexPositionEntity> result = new ArrayList<ForexPositionEntity>();
		List<Composite<?>> composites = actionContext.getComposites();
		Set<String> symbols = new HashSet<String>();
		for (Composite<?> composite : composites) {
			if (!(composite instanceof OrderDataNode)) continue;

			OrderDataNode order = (OrderDataNode) composite;
			Position pos = account.getPosition(AccountSystem.GFT, order.getSymbol());
			// The symbols set keeps one entity per order symbol; it records only symbols that
			// produced an entity.
			if (pos == null || symbols.contains(order.getSymbol())) continue;
			ForexPositionEntity fxEntity = ForexPositionEntity.getInstance(account, currencyConverter, Collections.singleton(pos), pos);
			// EMPTY entities carry nothing to show and are skipped.
			if (fxEntity == ForexPositionEntity.EMPTY) continue;
			result.add(fxEntity);
			symbols.add(order.getSymbol());
		}
		if (!result.isEmpty()) return result;

		// This fallback has no symbol set, so two balances with the same symbol each add an
		// entity.
		List<Balance> balances = CDUtil.retrieveBalances(actionContext);
		for (Balance balance : balances) {
			Position pos = account.getPosition(AccountSystem.GFT, balance.getInstrument().getSymbol());
			if (pos == null) continue;
			ForexPositionEntity fxEntity = ForexPositionEntity.getInstance(account, currencyConverter, Collections.singleton(pos), pos);
			if (fxEntity == ForexPositionEntity.EMPTY) continue;
			result.add(fxEntity);
		}
		return result;
	}

	/**
	 * Exactly one account key selects that account; zero or several fall back to the current
	 * account.
	 */
	private static Account resolveAccount(ActionContext actionContext) {
		if (actionContext.getAccountKeys().size() == 1) {
			return AccountAgent.getAccount(actionContext.getContextDescriptor(), actionContext.getAccountKeys().get(0));
		}
		return AccountAgent.getCurrentAccount(actionContext.getContextDescriptor());
	}

	private void displayHistoricalNgOmsBalanceAdjustments(ActionContext actionContext, AbstractInstrumentPricing pricing, List<Balance> balances) {
		Account account = resolveAccount(actionContext);
        // Without an account no request is sent and nothing is shown.
        if (account == null) return;
        AccountKey accountKey = account.getAccountKey();
		int accountId = accountKey.getAccountId();

		// Sends the account key and all balances; the listener captures the context, pricing and
		// account id needed once the reply arrives.
		new Request(this, cd, AccountManagementDescriptor.LOOKUP_NGOMS_BALANCE_ADJUSTMENTS, new Object[] {
			accountKey, balances
		}).setListener(request -> onNgOmsBalanceAdjustmentsLoaded(actionContext, pricing, accountId, request)).send();
	}

	@SuppressWarnings("unchecked")
	private void onNgOmsBalanceAdjustmentsLoaded(ActionContext actionContext, AbstractInstrumentPricing pricing, int accountId, Request request) {
		// On error nothing is displayed.
		if (!request.checkError()) {
			Map<Balance, List<BalanceAdjustment>> map = (Map<Balance, List<BalanceAdjustment>>) request.getResult();
			List<Balance> enrichedBalances = new ArrayList<Balance>();
			for (Map.Entry<Balance, List<BalanceAdjustment>> entry : map.entrySet()) {
				// Each returned balance is rebuilt with the server's adjustments, so the
				// extraction below sees them as its adjustments.
				enrichedBalances.add(new Balance.Builder(entry.getKey()).setAdjustments(entry.getValue()).build());
			}
			// These go through the same money-market filter and entity creation as locally held
			// balances.
			List<BalanceAdjustmentEntity> adjList = extractAdjustmentsFromBalances(enrichedBalances, pricing);
			requestNgOmsNotesAndDisplay(actionContext, pricing, adjList, accountId);
		}
	}

	private void requestNgOmsNotesAndDisplay(ActionContext actionContext, AbstractInstrumentPricing pricing,
			List<BalanceAdjustmentEntity> adjList, int accountId)
	{
		// Display for NgOms lists is left entirely to the notes manager.
		ngomsNotesManager.getNgomsNotes(actionContext, pricing, adjList, accountId);
	}

	/**
	 * True if any historical NgOms balance has an empty adjustment list; non-NgOms and
	 * non-historical balances never trigger it.
	 */
	private static boolean hasEmptyHistoricalNgOmsBalance(List<Balance> balances) {
		return balances.stream()
			.filter(b -> b instanceof NgOmsBalance)
			.map(NgOmsBalance.class::cast)
			.filter(NgOmsBalance::isHistorical)
			.map(NgOmsBalance::getAdjustments)
			.anyMatch(Collection::isEmpty);
	}
}
