/*
 * Splits one order into single-leg orders, one for each instrument symbol, using SPAN
 * split-allocation records. getAllocatedBalances gathers the records for every underlying in the
 * order and turns each leg's quantity into a map from symbol to quantity. createAllocation turns
 * that map into one copy of the original order for each symbol, each with a new id and a
 * recomputed spread. It returns the original order alone when a symbol cannot be resolved or when
 * the result matches the original leg for leg. The shared INSTANCE keeps one id provider, so every
 * caller draws allocated-order ids from it.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationRecord;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.orders.OrderUtil;
import com.fenvetro.tos.util.FakeIdProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpanOrderAllocationCalculator extends SpanAllocationCalculator<OrderData> {

	/**
	 * A single shared instance, so the uniqueIdProvider field below is shared state across all
	 * callers.
	 */
	public static final SpanOrderAllocationCalculator INSTANCE = new SpanOrderAllocationCalculator();

	public static SpanOrderAllocationCalculator getInstance() {
		return INSTANCE;
	}

	private final FakeIdProvider uniqueIdProvider = new FakeIdProvider(1000L);

	protected SpanOrderAllocationCalculator() {
	}

	public Collection<OrderData> calculate(TosMarginingContext marginingContext, OrderData originalOrder,
			Account account)
	{
		// Only the first value the result map iterates over is returned; an empty map falls back
		// to the original order unchanged.
		Map<String, Collection<OrderData>> allocation =
			calculate(marginingContext, Collections.singleton(originalOrder), account);
		return allocation.isEmpty() ? Collections.singleton(originalOrder) : allocation.values().iterator().next();
	}

	@Override
	protected Instrument getUnderlyingInstrument(OrderData order) {
		return order.getUnderlyingInstrument();
	}

	@Override
	protected boolean skipOriginal(OrderData original) {
		// Orders are never skipped, even ones with no legs; the position calculator skips empty
		// positions instead.
		return false;
	}

	@Override
	protected Map<String, Double> getAllocatedBalances(TOSSpanParameters span, OrderData order, ClearingFirm clearing)
	{
		// Records for all of the order's underlyings are merged with putAll, so a key produced
		// under two underlyings keeps the records from the later one.
		Map<SpanAllocationKey, Set<ICESpanSplitAllocationRecord>> allocationRecords = new HashMap<>();
		Set<Instrument> underlyingInstruments = OrderUtil.collectUnderlyingInstruments(order);
		for (Instrument underlyingInstrument : underlyingInstruments) {
			allocationRecords.putAll(createKeysForSpanRecords(span, underlyingInstrument, clearing));
		}
		return resolveAllocatedQuantities(span, order, allocationRecords);
	}

	private Map<String, Double> resolveAllocatedQuantities(TOSSpanParameters span, OrderData originalOrder,
		Map<SpanAllocationKey, Set<ICESpanSplitAllocationRecord>> allocationRecords)
	{
		Map<String, Double> allocatedQuantities = new HashMap<>();

		int n = originalOrder.getLegsCount();
		for (int i = 0; i < n; i++) {
			OrderLeg leg = originalOrder.getLeg(i);
			Instrument legInstrument = leg.getInstrument();
			SpanAllocationKey key = new SpanAllocationKey(legInstrument);
			Set<ICESpanSplitAllocationRecord> records = allocationRecords.get(key);
			// A leg with no records keeps its own symbol and quantity in the result.
			if (records == null || records.isEmpty()) {
				allocatedQuantities.put(legInstrument.getSymbol(), leg.getQuantity());
			} else {
				// Each record adjusts the map through updateQuantityForSymbol, starting from the
				// leg's full quantity; how the quantity is split is decided there.
				for (ICESpanSplitAllocationRecord record : records)
					updateQuantityForSymbol(allocatedQuantities, record, leg.getQuantity(), span);
			}
		}
		return allocatedQuantities;
	}

	@Override
	protected Collection<OrderData> createAllocation(OrderData originalOrder,
		Map<String, Double> allocatedLegs, AccountKey accountKey, InstrumentSource instrumentSource)
	{
		Collection<OrderLeg> allocatedOrdersLegs = new ArrayList<>();
		// One unresolved symbol abandons the whole allocation, discarding any legs already built,
		// and the original order is returned.
		boolean successful = buildAllocatedOrdersLegs(allocatedOrdersLegs, allocatedLegs, instrumentSource);
		if (!successful)
			return Collections.singleton(originalOrder);
		List<OrderData> allocatedOrders = buildAllocatedOrders(allocatedOrdersLegs, originalOrder);

		// Even a successful allocation returns the original order when nothing changed, so the
		// caller keeps the original order id.
		UpdateState updated = wasOriginalOrderModified(originalOrder, allocatedOrders);
		return updated == UpdateState.UPDATED ? allocatedOrders : Collections.singleton(originalOrder);
	}

	private static boolean buildAllocatedOrdersLegs(Collection<OrderLeg> allocatedOrdersLegs,
		Map<String, Double> allocatedLegs, InstrumentSource instrumentSource)
	{
		for (Map.Entry<String, Double> allocatedLeg : allocatedLegs.entrySet()) {
			String legSymbol = allocatedLeg.getKey();
			Double legQuantity = allocatedLeg.getValue();
			Instrument allocatedLegInstrument = resolveInstrument(instrumentSource, legSymbol);
			if (allocatedLegInstrument == null) return false;
			allocatedOrdersLegs.add(new OrderLeg(allocatedLegInstrument, legQuantity));
		}
		return true;
	}

	private List<OrderData> buildAllocatedOrders(Collection<OrderLeg> allocatedOrdersLegs, OrderData originalOrder) {
		List<OrderData> allocatedOrders = new ArrayList<>();
		for (OrderLeg allocatedLeg: allocatedOrdersLegs) {
			// Each allocated leg becomes its own order, so the spread is recomputed from that
			// single leg rather than copied.
			List<OrderLeg> legs = Collections.singletonList(allocatedLeg);
			Spread spread = SpreadUtil.getSpread(legs);
			// The copy keeps the original's other fields, while the id, spread and legs are
			// replaced.
			OrderData allocatedOrder = new OrderData(originalOrder);
			allocatedOrder.setOrderId(uniqueIdProvider.getUniqueId());
			allocatedOrder.setSpread(spread);
			allocatedOrder.setLegs(legs);

			allocatedOrders.add(allocatedOrder);
		}
		return allocatedOrders;
	}

	private static UpdateState wasOriginalOrderModified(OrderData originalOrder, List<OrderData> allocatedOrders) {
		// More than one allocated order always counts as a change. For example, an original leg of
		// 10 X allocated as X=6 and Y=4 gives two orders and UPDATED, while X=10 gives one
		// identical order and NOT_UPDATED.
		if (allocatedOrders.size() != 1)
			return UpdateState.UPDATED;
		OrderData allocatedOrder = allocatedOrders.get(0);
		// Allocated orders have one leg each, so a multi-leg original that collapses into one
		// order is reported as changed here.
		if (originalOrder.getLegsCount() != allocatedOrder.getLegsCount())
			return UpdateState.UPDATED;

		int n = originalOrder.getLegsCount();
		for (int i = 0; i < n; i++) {
			OrderLeg originalLeg = originalOrder.getLeg(i);
			OrderLeg allocatedLeg = allocatedOrder.getLeg(i);

			String originalSymbol = originalLeg.getInstrument().getSymbol();
			String allocatedSymbol = allocatedLeg.getInstrument().getSymbol();
			boolean instrumentsEqual = originalSymbol.equals(allocatedSymbol);
			// Symbols are compared by string and quantities through TosMath.equals; any mismatch
			// at the same leg index counts as a change.
			boolean quantitiesEqual = TosMath.equals(originalLeg.getQuantity(), allocatedLeg.getQuantity());
			if (!instrumentsEqual || !quantitiesEqual)
				return UpdateState.UPDATED;
		}
		return UpdateState.NOT_UPDATED;
	}
}
