package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.orders.strategy.roller.CCREligiblePositionResolver;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderChangeListener;
import com.fenvetro.tos.ui.user.centrals.orders.StrategiesProviderImpl;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.util.Util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Listens for orders and automatically creates projected CCR strategy editor.
 */

public class ProjectedCCRStrategyCreator implements PropertyListener, StrategyEditorPanelListener, OrderChangeListener {
	public static final PropertyKey<ProjectedCCRStrategyCreator> PROJECTED_CCR_STRATEGY_CREATOR
		= new PropertyKey<>(ProjectedCCRStrategyCreator.class);
	private final ContextDescriptor cd;
	private final CCREligiblePositionResolver resolver;
	
	public ProjectedCCRStrategyCreator(ContextDescriptor cd) {
		this.cd = cd;
		resolver = CCREligiblePositionResolver.createProjectedAccountResolver(new StrategiesProviderImpl(cd));
		OrderAgent orderAgent = new OrderAgent(cd);
		orderAgent.setUpdateListener(this);
		// Fires right away, so the editor may be filled during construction if projected orders
		// exist.
		cd.addAndFireListener(CurrentAccountProperty.KEY, this);
	}

	@Override
	public void propertyFired(PropertyKey<?> p) {
		if (p == CurrentAccountProperty.KEY)
			showStrategyEditor();
	}

	@Override
	public void ordersChanged(Collection<Integer> accountIds) {
		if (accountIds.contains(CurrentAccountProperty.KEY.getAccountId(cd)))
			showStrategyEditor();
	}

	/**
	 * After a strategy is sent or editing is cancelled, the next pending projected order, if any,
	 * is shown.
	 */
	@Override
	public void onSendStategy(CCRollingStrategy strategy) {
		showStrategyEditor();
	}

	@Override
	public void onCancelEditing() {
		showStrategyEditor();
	}

	public void showStrategyEditor() {
		Account account = AccountAgent.getCurrentAccount(cd);
		if (account == null)
			return;

		// get currently visible strategy editor
		StrategyEditorPanel editorPanel = CoveredCallRollerLayout.CCR_STRATEGY_EDITOR.getValue(cd);
		if (editorPanel == null)
			return;
		// get all order ids for projected strategies for current account
		Set<Long> orderIds = new HashSet<>(OrderAgent.getProjectedStrategyOrders(cd, account.getAccountId()));
		// get all orders for current account
		Map<Long, OrderData> allOrders = OrderAgent.getAllOrders(cd, account.getAccountId());
		// bail out immediately if there is no orders for the currently selected account
		if (orderIds.isEmpty() || allOrders.isEmpty()) {
			return;
		}
		// check all orders for eligible positions
		CCRollingStrategy strategy = null;
		// The loop walks a copy of the projected order ids, so removing ids inside it leaves the
		// iteration intact. Every visited id is dropped from the projected set except SUBMITTING
		// ones, which stay for a later call.
		for (Long orderId : orderIds) {
			// lookup order in complete order book
			OrderData orderData = allOrders.get(orderId);
			// check if order came from OrderBooks
			if (orderData == null) {
				// unknown order, forget about it
				OrderAgent.removeProjectedStrategyOrder(cd, account.getAccountId(), orderId);
				continue;
			}
			// skip orders that are still being submitted
			if (orderData.getStatus() == OrderStatus.SUBMITTING)
				continue;
			// check that strategy order is in WAITING, ACTIVE or FILLED state
			if (orderData.getStatus().isWaiting() || orderData.getStatus().isActive() ||
				orderData.getStatus() == OrderStatus.FILLED)
			{
				// calc strategy instrument and quantity and check if choose strategy is applicable for account
				if (resolver.isEligibleProjectedStrategy(account,
					getProjectedInstrument(orderData), getProjectedQuantity(orderData),
					System.currentTimeMillis()))
				{
					// matching order found -- remove it from the set of orders that were not processed
					OrderAgent.removeProjectedStrategyOrder(cd, account.getAccountId(), orderId);
					// create projected strategy
					strategy = createProjectedStrategy(orderData);
					// Replaces the key that createProjectedStrategy copied from the order with the
					// current account's key.
					strategy.setAccountKey(account.getAccountKey());
					// Ids after the match stay in the projected set, so the next call (after send
					// or cancel) can show the next one.
					break; // no need to search the rest of the orders
				}
				// not eligible, forget about it
				OrderAgent.removeProjectedStrategyOrder(cd, account.getAccountId(), orderId);
			} else {
				// if order already came to inactive state we can forget about it
				OrderAgent.removeProjectedStrategyOrder(cd, account.getAccountId(), orderId);
				continue;
			}
		}
		// no eligible order found -- nothing to show
		if (strategy == null)
			return;
		editorPanel.setStrategy(strategy, false);
		// bring strategy editor panel to top
		Util.toFront(editorPanel);
	}

	/**
	 * Only COVERED and SINGLE spreads have a projected instrument, taken from leg 0. Other spreads
	 * give null.
	 */
	public static Instrument getProjectedInstrument(OrderData orderData) {
		if (orderData.getSpread() != Spread.COVERED && orderData.getSpread() != Spread.SINGLE)
			return null;
		return orderData.getLeg(0).getInstrument(); // use leg 0 for the order instrument
	}

	/**
	 * NaN for spreads other than COVERED or SINGLE. Otherwise it is the leg 0 quantity.
	 */
	public static double getProjectedQuantity(OrderData orderData) {
		if (orderData.getSpread() != Spread.COVERED && orderData.getSpread() != Spread.SINGLE)
			return Double.NaN;
		return orderData.getLeg(0).getQuantity(); // use leg 0 for calculating order quantity
	}

	/**
	 * Leg 1 is read only for COVERED. SINGLE and every other spread give 0.
	 */
	public static double getCoveringQuantity(OrderData orderData) {
		if (orderData.getSpread() == Spread.COVERED) {
			return orderData.getLeg(1).getQuantity(); // use leg 1 for calculating covering quantity
		}
		return 0;
	}

	private static CCRollingStrategy createProjectedStrategy(OrderData orderData) {
		CCRollingStrategy strategy = CCRollingStrategy.createNewStrategy(getProjectedInstrument(orderData), 
			getProjectedQuantity(orderData));
		strategy.setProjected(true);
		strategy.setAccountKey(orderData.getAccountKey());
		return strategy;
	}
	
	/**
	 * Orders missing from the order book are skipped here, not removed as in showStrategyEditor.
	 */
	public boolean canCreateCCRStrategy(ContextDescriptor cd, OrderData orderData, Account account) {
		// check order quantity link strategy
		if (orderData.getQuantityLink() != QuantityLink.MAN)
			return false;
		Instrument option = getProjectedInstrument(orderData);
		if (option == null)
			return false;

		// check there is already a strategy with this option in the account
		Set<Long> orderIds = OrderAgent.getProjectedStrategyOrders(cd, account.getAccountId());
		Map<Long, OrderData> allOrders = OrderAgent.getAllOrders(cd, account.getAccountId());
		for (Long orderId : orderIds) {
			OrderData order2 = allOrders.get(orderId);
			if (order2 == null)
				continue;
			Instrument instrument2 = getProjectedInstrument(order2);
			// Instruments are matched by id, so one projected order per instrument blocks another.
			if (instrument2 != null && instrument2.getInstrumentId() == option.getInstrumentId()) {
				return false;
			}
		}

		return resolver.isEligibleProjectedStrategyOrder(account, option, getProjectedQuantity(orderData), getCoveringQuantity(orderData), false,
			 System.currentTimeMillis());
	}
}
