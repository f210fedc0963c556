/*
 * Runs the per-bar order matching of a strategy and then computes its floating profit and loss.
 * For each bar, detectAndRemoveNotActiveOrders takes at most one new entry order into the pending
 * list of the shared calculation state and tries to close the pending entries with an exit order
 * on that bar. It then hands the orders marked active back to the strategy core and drops the rest
 * of that bar's orders. The trade size travels through the state's mutable integer and is returned
 * so the caller can store it. calcFPL later walks the bars in order, sums only active orders into
 * position and cash, and records a trade history.
 */
package com.fenvetro.tos.thinkscript.strategies;

import com.fenvetro.tos.thinkscript.data.ISimpleHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.util.Histogram;
import com.fenvetro.util.MutableInteger;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.ArrayList;
import java.util.List;

public class StrategiesLogic {

	/**
	 * Only static helpers; no instances are created.
	 */
	private StrategiesLogic() {
	}

	/**
	 * Expects the previous step to have left no active entries or exits in the state. The trade
	 * size is loaded from the argument, changed by matching, and returned. At or past lastRealDate
	 * the pending entries are also committed, so the state ends fully clear.
	 */
	public static int detectAndRemoveNotActiveOrders(ScriptCoreConfigurationApi coreApi, int tradeSize, int bar,
			StrategiesCalculationAccess strategyCore, StrategiesCoreDataAccess strategyCalculatedData,
			int lastRealDate) {
		StrategyConfiguration settings = coreApi.getStrategySettings();
		assert settings.getEntryOrdersCount() > 0;

		IntTreeMap<List<IEntryOrder>> entryOrders = strategyCalculatedData.getEntryOrders();
		IntTreeMap<List<IExitOrder>> exitOrders = strategyCalculatedData.getExitOrders();

		IStrategyCalculationState state = strategyCore.getCalculationState();
		state.getTradeSize().set(tradeSize);

		assert state.isLastCalculationStepWasFinished();

		// Entries are considered before exits, so an entry and an exit on the same bar can be
		// matched in one step.
		findAllNotMatchedEntryOrderForCurrentBar(settings, state, entryOrders.getByInt(bar));
		// Exit matching is skipped entirely when the strategy has no exit orders on any bar.
		if (!exitOrders.isEmpty()) {
			machNotClosedEntryWithExitOrders(settings, state, bar, exitOrders.getByInt(bar));
		}
		// Must run last: it moves the active lists into the core and empties them, which the
		// following assertions check.
		finishCalculationStep(bar, strategyCore, lastRealDate);

		assert state.isLastCalculationStepWasFinished();
		assert bar < lastRealDate || state.isStateClear();

		return state.getTradeSize().intValue();
	}

	/**
	 * Closes all pending entries with the first exit on this bar that can close the newest pending
	 * entry; only that one exit is used. The exit's parent may then supply an entry generated on
	 * this bar by the same instruction, which becomes the new pending entry and resizes the trade.
	 */
	private static void machNotClosedEntryWithExitOrders(StrategyConfiguration settings, IStrategyCalculationState state,
			int bar, List<IExitOrder> closeOrderOnCurrentBar) {
		List<IEntryOrder> notMatchedEntryOrders = state.getAllNotMatchedEntryOrders();

		boolean entryOrdersExist = closeOrderOnCurrentBar != null && !notMatchedEntryOrders.isEmpty();
		// Here the pending count may equal the maximum, unlike the strict check used when adding
		// entries.
		boolean amountOfEntryOrderLessThenMax = notMatchedEntryOrders.size() <= settings.getEntryOrdersCount();
		if (entryOrdersExist && amountOfEntryOrderLessThenMax) {
			for (IExitOrder exitOrder : closeOrderOnCurrentBar) {
				// Only the most recent pending entry is tested against each exit.
				IEntryOrder entryOrder = notMatchedEntryOrders.get(notMatchedEntryOrders.size() - 1);

				if (exitOrder.canClose(entryOrder)) {
					updateEntryOrdersAndTradeSize(state, exitOrder);

					List<IEntryOrder> entryOrdersOnBar = exitOrder.getOrderParent()
							.getEntryOrdersGeneratedByTheSameInstruction(bar, exitOrder);
					if (entryOrdersOnBar != null && !entryOrdersOnBar.isEmpty()) {
						IEntryOrder order = entryOrdersOnBar.get(0);
						state.addNotMatchedEntryOrder(order);
						changeTradeSize(order, state.getTradeSize(), settings);
					}
					// Stop after the first exit that closes, so later exits on the bar are
					// ignored.
					return;
				}
			}
		}
	}

	/**
	 * Adds at most one entry per bar: the first in list order accepted by isEntryOrderCouldBeUsed,
	 * and only while fewer than getEntryOrdersCount entries are pending. A null or empty list
	 * leaves the state unchanged.
	 */
	private static void findAllNotMatchedEntryOrderForCurrentBar(StrategyConfiguration settings,
			IStrategyCalculationState state, List<IEntryOrder> entryOrders) {
		List<IEntryOrder> notMatchedEntryOrders = state.getAllNotMatchedEntryOrders();

		boolean entryOrderExist = entryOrders != null && !entryOrders.isEmpty();
		boolean amountOfEntryOrderLessThenMax = notMatchedEntryOrders.size() < settings.getEntryOrdersCount();
		if (entryOrderExist && amountOfEntryOrderLessThenMax) {
			for (IEntryOrder entryOrder : entryOrders) {
				if (isEntryOrderCouldBeUsed(settings, notMatchedEntryOrders, entryOrder)) {
					state.addNotMatchedEntryOrder(entryOrder);
					changeTradeSize(entryOrder, state.getTradeSize(), settings);
					return;
				}
			}
		}
	}

	/**
	 * Order matters: pending entries are committed to active at or after the last real bar before
	 * the active lists are flushed into the core, so they are flushed in this same call.
	 */
	private static void finishCalculationStep(int bar, StrategiesCalculationAccess strategyCore, int lastRealDate) {
		if (bar >= lastRealDate) {
			moveOpenEntryOrders(strategyCore);
		}
		moveActiveEntryOrders(bar, strategyCore);
		moveActiveExitOrder(bar, strategyCore);
	}

	/**
	 * Records the pending entries as last closed entries and as active, then empties the pending
	 * list.
	 */
	private static void moveOpenEntryOrders(StrategiesCalculationAccess strategyCore) {
		IStrategyCalculationState state = strategyCore.getCalculationState();
		List<IEntryOrder> allNotMatchedEntryOrders = state.getAllNotMatchedEntryOrders();

		strategyCore.addLastClosedEntries(allNotMatchedEntryOrders);
		state.markEntryOrderAsActive(allNotMatchedEntryOrders);
		state.clearNotMatchedEntryOrders();
	}

	/**
	 * Every exit on the bar is removed and deactivated in the core, then only the exits marked
	 * active in this step are added back. The active list is cleared for the next step.
	 */
	private static void moveActiveExitOrder(int bar, StrategiesCalculationAccess strategyCore) {
		IStrategyCalculationState state = strategyCore.getCalculationState();

		strategyCore.deactivateAndRemoveAllExitOrdersOnBar(bar);
		List<IExitOrder> activeExits = state.getActiveExits();
		for (int i = 0, size = activeExits.size(); i < size; i++) {
			IExitOrder o = activeExits.get(i);
			strategyCore.addExitOrder(o);
		}
		state.clearActiveExists();
	}

	/**
	 * Same pattern for entries: drop the bar's entries, re-add the ones marked active, and clear
	 * the list.
	 */
	private static void moveActiveEntryOrders(int bar, StrategiesCalculationAccess strategyCore) {
		IStrategyCalculationState state = strategyCore.getCalculationState();
		strategyCore.deactivateAndRemoveAllEntryOrdersOnBar(bar);

		List<IEntryOrder> activeEntries = state.getActiveEntries();
		for (int i = 0, size = activeEntries.size(); i < size; i++) {
			IEntryOrder o = activeEntries.get(i);
			strategyCore.addEntryOrder(o);
		}
		state.clearActiveEntries();
	}

	/**
	 * Methods is used to detect if given entryOrder can be used for trading
	 * 
	 * @param settings - strategy configuration holding the strategy mode
	 * @param currentEntries - already existing entry orders
	 * @param order - new entry orders
	 * @return - true if can be used
	 */
	private static boolean isEntryOrderCouldBeUsed(StrategyConfiguration settings, List<IEntryOrder> currentEntries,
			IEntryOrder order) {
		// An empty pending list accepts any order.
		if (currentEntries.isEmpty()) {
			return true;
		}

		IEntryOrder firstOrder = currentEntries.get(0);

		// The direction must match the first pending entry; in SINGLE_ENTRY_FOR_EACH_TYPE mode the
		// order's parent must also differ from every pending entry's parent.
		return (isSingleEntryForEachTypeDisabled(settings) || isNotSameStrategy(order, currentEntries))
				&& hasSameOrderType(order, firstOrder);
	}

	private static boolean isSingleEntryForEachTypeDisabled(StrategyConfiguration settings) {
		return settings.getMultipleOrdersAllowed() != StrategySettings.SINGLE_ENTRY_FOR_EACH_TYPE;
	}

	/**
	 * Looks back from bar for the nearest stored non-NaN trade size, stopping before index 0, and
	 * uses 0 if none is found. For example, with NaN at bars 5 and 4 and 200 at bar 3, matching on
	 * bar 5 starts from 200. The resulting size is stored at bar.
	 */
	public static void removeAllNotActiveOrders(int bar, ISimpleHolder tradeSize, ScriptCoreConfigurationApi coreConfig,
			StrategyCore strategyCore, int lastRealDate) {
		double trade_size = Double.NaN;
		for (int i = bar; Double.isNaN(trade_size) && i > 0; i--) {
			trade_size = tradeSize.takeValue(i);
		}
		int intTradeSize = !Double.isNaN(trade_size) ? (int) trade_size : 0;
		// strategyCore fills both the calculation-access and data-access roles, since StrategyCore
		// extends both.
		int tradeSizeForActiveOrders = detectAndRemoveNotActiveOrders(coreConfig, intTradeSize, bar, strategyCore,
				strategyCore, lastRealDate);

		tradeSize.assignValue(bar, tradeSizeForActiveOrders);
	}

	/**
	 * Rebuilds fpl, position and trade history from bar 0 through lastRealIndex inclusive,
	 * counting only orders flagged active. Each order adds amount times dv to position and
	 * subtracts amount times tick times dv from money; P/L is money plus position times close.
	 * With dv 1, an active entry of 100 at tick 10 gives position 100 and money -1000, so a close
	 * of 12 gives a P/L of 200. Elapsed milliseconds are logged to a histogram.
	 */
	public static void calcFPL(ScriptCoreApi coreApi, StrategiesCalculationAccess strategyCore,
			StrategiesCoreDataAccess strategyDataAccess, int lastRealIndex, IFundamentalDataHolder closeData) {
		if (coreApi == null)
			throw new IllegalArgumentException("CoreApi is null.");
		long now = System.currentTimeMillis();
		double position = 0;
		double money = 0;

		// Value multiplier for the symbol, applied to every order amount.
		double dv = coreApi.getDV(coreApi.getSymbol());

		List<StateRecord> tradeHistory = new ArrayList<StateRecord>();
		for (int cur_bar = 0; cur_bar <= lastRealIndex; cur_bar++) {
			// Exit orders first
			List<IExitOrder> exitOrders = strategyDataAccess.getExitOrders().getByInt(cur_bar);

			if (exitOrders != null) {
				for (IExitOrder eo : exitOrders) {
					if (eo.isActive()) {
						position += eo.getOrderAmount() * dv;
						money -= eo.getOrderAmount() * eo.getTick() * dv;
						tradeHistory.add(createStateRecord(position, money, closeData, cur_bar, eo));
					}
				}
			}

			// Then entry orders
			List<IEntryOrder> entryOrders = strategyDataAccess.getEntryOrders().getByInt(cur_bar);
			if (entryOrders != null) {
				for (IEntryOrder eos : entryOrders) {
					if (eos.isActive()) {
						position += eos.getOrderAmount() * dv;
						money -= eos.getOrderAmount() * eos.getTick() * dv;
						// Entry records carry NaN as trade P/L, while exit records carry the
						// exit's computed P/L.
						tradeHistory.add(new StateRecord(eos, eos.getOrderAmount(), position, getPl(closeData, money,
								position, cur_bar), Double.NaN, eos.getOrderParent().takeScriptName()));
					}
				}
			}
			// Written for every bar, so bars without orders carry the running position and a P/L
			// marked to that bar's close.
			strategyDataAccess.getFpl().assignValue(cur_bar, getPl(closeData, money, position, cur_bar));
			strategyDataAccess.getPosition().assignValue(cur_bar, position);

		}
		strategyCore.setTradeHistory(tradeHistory);

		Histogram.addValue("StrategiesLogic.calcFPL", System.currentTimeMillis() - now);
	}

	private static StateRecord createStateRecord(double position, double money, IFundamentalDataHolder close, int cur_bar,
			IExitOrder eo) {
		return new StateRecord(eo, eo.getOrderAmount(), position, getPl(close, money, position, cur_bar),
				eo.getTradePL(), eo.getOrderParent().takeScriptName());
	}

	/**
	 * Method is used to update entry orders that can be closed by given exit order
	 * 
	 * @param exitOrder - new exit order that checks that has any entry order that can be closed.
	 */
	private static void updateEntryOrdersAndTradeSize(IStrategyCalculationState state, IExitOrder exitOrder) {
		// Closes every pending entry with this exit. Before the loop, the exit records the negated
		// trade size and the number of entries it closes, and the trade size becomes 0. Trade P/L
		// sums (exit tick minus entry tick) times amount: entries of 100 at 10 and 100 at 11
		// closed at 12 give 200 + 100 = 300. Closed entries move to the active list and the
		// pending list is emptied.
		List<IEntryOrder> notMatchedEntryOrders = state.getAllNotMatchedEntryOrders();

		changeExitTradeSize(exitOrder, state.getTradeSize(), notMatchedEntryOrders.size());
		state.markExitOrderAsActive(exitOrder);

		double exit_price = exitOrder.getTick();

		double tradePL = 0;
		for (IEntryOrder entry : notMatchedEntryOrders) {
			tradePL += (exit_price - entry.getTick()) * entry.getOrderAmount();
			entry.setExitBar(exitOrder.getBarNumber());
			exitOrder.setEntryBar(entry.getBarNumber());

			entry.setExitTick(exit_price);
			entry.setClosed(true);
		}
		exitOrder.setTradePL(tradePL);

		state.markEntryOrderAsActive(notMatchedEntryOrders);
		state.clearNotMatchedEntryOrders();
	}

	/**
	 * The exit's size is the negated open size, so 200 becomes -200. The shared size then resets
	 * to 0.
	 */
	private static void changeExitTradeSize(IExitOrder exitOrder, MutableInteger trade_size, int closedOrdersAmount) {
		exitOrder.setTradeSize(-trade_size.intValue());
		exitOrder.setClosedOrdersAmount(closedOrdersAmount);
		trade_size.set(0);
	}

	/**
	 * The order first updates the shared size under the settings, then the resulting value is
	 * stored on the order.
	 */
	private static void changeTradeSize(IEntryOrder entry_order, MutableInteger trade_size, StrategyConfiguration settings) {
		entry_order.changeTradeSize(trade_size, settings);
		entry_order.setTradeSize(trade_size.intValue());
	}

	/**
	 * True when both orders are short or both are long.
	 */
	private static boolean hasSameOrderType(IEntryOrder eo, IEntryOrder first_eo) {
		boolean eo_is_short = eo.isShortOrder();
		boolean first_eo_is_short = first_eo.isShortOrder();
		return eo_is_short && first_eo_is_short || !eo_is_short && !first_eo_is_short;
	}

	private static boolean isNotSameStrategy(IOrder eo, List<IEntryOrder> orders) {
		return !isSameStrategy(eo, orders);
	}

	/**
	 * Parents are compared by reference, not by equals.
	 */
	private static boolean isSameStrategy(IOrder eo, List<IEntryOrder> orders) {
		for (IEntryOrder order : orders) {
			if (order.getOrderParent() == eo.getOrderParent()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the position to the close of cur_bar and adds the cash balance.
	 */
	private static double getPl(IFundamentalDataHolder close, double money, double position, int cur_bar) {
		return money + position * close.take(cur_bar);
	}
}
