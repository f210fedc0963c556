package com.fenvetro.tos.math;

import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Computes the cumulative effect of open orders on the current position to produce projected quantities
 * for every component of a {@link MarginableMapping}.
 * <p>
 * Quantity of the first component of the mapping is a projected quantity of the underlying instrument
 * (aka <i>projected underlying quantity</i>), returned by {@link #getShortestUnderlyingQuantity()}
 * and {@link #getLongestUnderlyingQuantity()}.
 * <p>
 * Every projected quantity consists of two values, the shortest and the longest one. Orders are grouped
 * into clusters (trigger chains, OCO groups, referenced orders); within a cluster only the most negative
 * and the most positive effect is taken, and the per-cluster effects are summed over all clusters.
 * <p>
 * A calculator created with {@link #ProjectedQuantityCalculator(double)} returns the same fixed value
 * for every quantity.
 */
public class ProjectedQuantityCalculator implements Serializable {
	private static final long serialVersionUID = 3025136377307185324L;

	private final MarginableMapping mapping;
	private final double fixedValue;
	private final double[] shortestQuantity;
	private final double[] longestQuantity;

	/**
	 * Composes a projection of the current account position using the outstanding quantities of the
	 * specified orders.
	 */
	public ProjectedQuantityCalculator(MarginableMapping mapping, MarginablePosition position, Collection<? extends OrderData> orders) {
		if (mapping == null)
			throw new NullPointerException("mapping");
		this.mapping = mapping;
		// NaN marks a mapping-based calculator. Here the getters return NaN only for component
		// indices outside the mapping.
		this.fixedValue = Double.NaN;

		// initialize shortest / longest quantities with the current position quantities
		int n = mapping.getComponentCount();
		shortestQuantity = new double[n];
		longestQuantity = new double[n];
		for (int i = 0; i < n; i++) {
			// Position quantity is divided by contract size. For example, 300 with a contract size
			// of 100 gives 3.
			double q = position.getCoercedComponentQuantity(i) / position.getMarginableInstrument(i).getContractSize();
			shortestQuantity[i] = q;
			longestQuantity[i] = q;
		}

		// Refs come back sorted by clusterId, so each cluster's orders are adjacent. The
		// cluster-closing check below depends on that.
		List<OrderRef> refs = createOrderRefList(orders);
		double[] shortestInCluster = new double[n]; // projected shortest quantity in this cluster
		double[] longestInCluster = new double[n]; // projected longest quantity in this cluster

		// collect the extreme effects of every order in a cluster;
		// when the cluster is completed, its contributions are added to the total projected quantities
		for (int k = 0, nn = refs.size(); k < nn; k++) {
			OrderRef ref = refs.get(k);

			// compute all legs effects on the projected quantities in cluster
			for (int j = 0; j < ref.order.getLegsCount(); j++) {
				Instrument instrument = ref.order.getLeg(j).getInstrument();
				// Includes the legs of every order above this one in its trigger chain.
				double qtyEffect = ref.computeOrderQtyEffect(instrument);
				int i = mapping.getComponentIndex(instrument);
				// Instruments that are not in the mapping contribute nothing.
				if (i != -1) {
					// indices outside of the cluster arrays fall back to the 0th (underlying) component
					int ix = i < shortestInCluster.length ? i : 0;

					// shortest projection keeps the most negative effect in the cluster, starting from zero
					shortestInCluster[ix] = min(shortestInCluster[ix], min(0, qtyEffect));

					// longest projection keeps the most positive effect in the cluster, starting from zero
					longestInCluster[ix] = max(longestInCluster[ix], max(0, qtyEffect));
				}
			}

			// A cluster closes at the last ref or when the next ref has a different clusterId.
			if (k != nn - 1 && ref.clusterId == refs.get(k + 1).clusterId)
				continue; // don't take next cluster until current is processed

			// add cluster contributions to the total projections when the cluster is closed
			for (int i = 0; i < n; i++) {
				shortestQuantity[i] += shortestInCluster[i];
				shortestInCluster[i] = 0;

				longestQuantity[i] += longestInCluster[i];
				longestInCluster[i] = 0;
			}
		}
	}

	private static List<OrderRef> createOrderRefList(Collection<? extends OrderData> orders){

		// When order ids repeat, the first order is kept.
		Map<Long, OrderRef> orderDataMap = orders.stream()
				.collect(Collectors.toMap(OrderData::getOrderId, OrderRef::new, (existingOrderRef, duplicateOrderRef) -> existingOrderRef));

		// A trigger id that is not among the given orders leaves triggerRef null, so that order is
		// treated as untriggered.
		orders.stream()
				.filter(order -> order.getTriggerOrderId() != 0)
				.forEach(order -> orderDataMap.get(order.getOrderId()).triggerRef = orderDataMap.get(order.getTriggerOrderId()));

		// Must run after every triggerRef is linked, because cluster ids walk the trigger chain.
		orderDataMap.values().forEach(OrderRef::assignClusterId);

		return orderDataMap.values().stream()
				.sorted()
				.collect(Collectors.toList());
	}

	/**
	 * Creates a calculator with a constant value of projected quantity, without the ability to store
	 * projected quantities of individual mapping components.
	 */
	public ProjectedQuantityCalculator(double fixedValue) {
		this.mapping = null;
		this.fixedValue = fixedValue;
		this.shortestQuantity = null;
		this.longestQuantity = null;
	}

	public double getShortestUnderlyingQuantity() {
		return shortestQuantity != null && shortestQuantity.length > 0 ? shortestQuantity[0] : fixedValue;
	}

	public double getLongestUnderlyingQuantity() {
		return longestQuantity != null && longestQuantity.length > 0 ? longestQuantity[0] : fixedValue;
	}

	/**
	 * Returns the shortest projected quantity for a mapping component with specified index,
	 * or the fixed value if there is no such component.
	 */
	public double getShortestComponentQuantity(int componentIndex) {
		return shortestQuantity != null && componentIndex >= 0 && componentIndex < shortestQuantity.length
				? shortestQuantity[componentIndex] : fixedValue;
	}

	/**
	 * Returns the longest projected quantity for a mapping component with specified index,
	 * or the fixed value if there is no such component.
	 */
	public double getLongestComponentQuantity(int componentIndex) {
		return longestQuantity != null && componentIndex >= 0 && componentIndex < longestQuantity.length
				? longestQuantity[componentIndex] : fixedValue;
	}

	/**
	 * Returns the maximum of shortest and longest absolute values of projected quantity for the
	 * mapping component with specified index.
	 */
	public double getLargestComponentAbsoluteQuantity(int componentIndex) {
		// Example: shortest -3 and longest 2 give 3.
		return max(abs(getShortestComponentQuantity(componentIndex)), abs(getLongestComponentQuantity(componentIndex)));
	}

	/**
	 * Returns index of the instrument's component in the mapping, or -1 if the instrument is not in the mapping
	 * or there is no mapping.
	 */
	public int getComponentIndex(MarginableInstrument marginableInstrument) {
		return mapping != null ? mapping.getComponentIndex(marginableInstrument) : -1;
	}

	/**
	 * Wraps an order with a link to its triggering order and the id of the cluster it is grouped
	 * in.
	 */
	private static class OrderRef implements Comparable<OrderRef> {
		private final OrderData order;
		private OrderRef triggerRef;
		private long clusterId;

		private OrderRef(OrderData order) {
			this.order = order;
		}

		/**
		 * Triggered orders share the id of their chain's root. OCO orders use the negated group
		 * id, which keeps them apart from positive order ids. Orders with a reference use the
		 * referenced id. All other orders use their own id.
		 */
		public void assignClusterId() {

			if(triggerRef != null) {
				OrderRef trgRef = this;
				while(trgRef.triggerRef != null) {
					trgRef = trgRef.triggerRef;
				}
				clusterId = trgRef.order.getOrderId();
			} else if(order.isOCO()) {
				clusterId = -order.getOrderGroupId();
			} else if(order.getRefOrderId() != 0){
				clusterId = order.getRefOrderId();
			} else {
				clusterId = order.getOrderId();
			}
		}

		/**
		 * Sums this instrument's leg quantity over this order and every order above it in the
		 * trigger chain. For example, a parent buying 5 and a child selling 2 give the child an
		 * effect of 3.
		 */
		public double computeOrderQtyEffect(Instrument instrument) {
			double qty = 0;
			OrderRef ref = this;
			while (ref != null) {
				OrderLeg leg = ref.order.getLeg(instrument);
				if (leg != null)
					qty += leg.getQuantity();
				ref = ref.triggerRef;
			}

			return qty;
		}

		@Override
		public int compareTo(OrderRef o) {
			// Compares directly instead of subtracting, because the difference of two longs can
			// overflow.
			return clusterId > o.clusterId ? 1 : clusterId < o.clusterId ? -1 : 0;
		}

	}
}
