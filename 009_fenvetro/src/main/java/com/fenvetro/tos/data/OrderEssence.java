package com.fenvetro.tos.data;

import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderKind;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.StopType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This interface represents some essential shared properties of an order.
 * It has a value implementation {@link Value}.
 */
public interface OrderEssence
	extends Composite<OrderLeg>
{
	/**
	 * Returns the numeric order ID.
	 */
	public long getOrderId();

	/**
	 * Returns the numeric reference order ID.
	 */
	public long getRefOrderId();

	/**
	 * Returns the numeric ticket ID.
	 */
	public long getTicketId();

	/**
	 * Returns the numeric order group ID that is used to handle OCO (one cancels the other) orders.
	 */
	public long getCancelGroupId();

	/**
	 * Returns the numeric order group ID that is used to handle complex orders (triggered orders).
	 */
	public long getOrderGroupId();

	/**
	 * Returns the numeric ID of triggered order, if any.
	 */
	public long getTriggerOrderId();

	/**
	 * Returns the numeric ID of allocation order, if any.
	 */
	public long getAllocOrderId();

	/**
	 * Returns the ID of the original order, if any.
	 */
	public long getOriginOrderId();

	/**
	 * Returns the numeric order strategy ID
	 */
	public long getStrategyId();

	/**
	 * Returns the time of order trigger.
	 */
	public long getTriggerTime();

	/**
	 * Returns the time of order cancel.
	 */
	public long getCancelTime();

	/**
	 * Returns the time of order's last modification.
	 */
	public long getTime();

	/**
	 * Returns the numeric order account ID.
	 */
	public int getAccountId();

	/**
	 * Returns the order tag string that is used to distinguish orders by purpose.
	 */
	public String getTag();

	/**
	 * Returns the order kind.
	 */
	public OrderKind getKind();

	/**
	 * Returns known combined order {@link Spread}.
	 */
	@Override
	public Spread getSpread();

	/**
	 * Returns the order type.
	 */
	public OrderType getType();

	/**
	 * Returns the order time-in-force.
	 */
	public OrderTTL getTTL();

	/**
	 * Returns the order billing plan.
	 */
	public BillingPlan getBillingPlan();

	/**
	 * Returns the order quantity.
	 */
	@Override
	public double getQuantity();

	/**
	 * Returns the order quantity offset.
	 */
	public double getQuantityOffset();

	/**
	 * Returns the order quantity link.
	 */
	public QuantityLink getQuantityLink();

	/**
	 * Returns the order price link.
	 */
	public PriceLink getPriceLink();

	/**
	 * Returns the order price offset.
	 */
	public double getPriceOffset();

	/**
	 * Returns the order stop price link.
	 */
	public PriceLink getStopPriceLink();

	/**
	 * Returns the order stop price offset.
	 */
	public double getStopPriceOffset();

	/**
	 * Returns the order stop type.
	 */
	public StopType getStopType();

	/**
	 * Returns the list of single or combo order legs.
	 */
	@Override
	public List<OrderLeg> getLegs();

	/**
	 * Returns the number of single or combo order legs.
	 */
	public int getLegsCount();

	/**
	 * Returns i-th single or combo order leg.
	 */
	public OrderLeg getLeg(int i);

	/**
	 * Returns order's conditions.
	 */
	public List<OrderCondition> getConditions();

	/**
	 * Returns the number of order's conditions.
	 */
	public int getConditionCount();

	/**
	 * Returns i-th order's condition.
	 */
	public OrderCondition getCondition(int i);

	/**
	 * Returns order's cancel conditions.
	 */
	public List<OrderCondition> getCancelConditions();

	/**
	 * Returns order allocation group {@link OrderAllocationGroup}.
	 */
	public OrderAllocationGroup getAllocationGroup();

	/**
	 * Tells if this order is {@link OrderTag#EXTERNAL_TAG EXTERNAL} order.
	 */
	public boolean isExternal();

	/**
	 * Returns order group type.
	 */
	public OrderGroupType getOrderGroupType();

	/**
	 * Returns pair trading condition.
	 */
	public PairTradingCondition getPairTradingCondition();

	/**
	 * Returns exchange where this order is placed.
	 */
	public Exchange getOriginalExchange();

	/**
	 * Tells whether this orders is allowed to have quantity with 4 digits after the decimal point.
	 */
	public default boolean is4dpInQtyAllowed() {
		// Implementations that do not override this never allow quantities with 4 digits after the
		// decimal point. Value overrides it to keep the flag of the order it was copied from.
		return false;
	}

	/**
	 * Tells whether this is AUTOMATIC order.
	 *
	 * @return <b>true</b> if order tag starts with AUTO_
	 */
	public default boolean isAutotrade() {
		// A null tag gives false. The prefix check ignores case, so "auto_x" counts as automatic.
		// This differs from isExternal, which needs an exact match.
		return getTag() != null && getTag().toUpperCase().startsWith("AUTO_");
	}

	/**
	 * Finds first leg matching the instrument of the given transfer.
	 */
	public default OrderLeg findLeg(Transfer transfer) {
		// Returns the first matching leg, or null when no leg matches or there are no legs.
		List<OrderLeg> legs = getLegs();
		for (int i = 0; i < legs.size(); i++) {
			// instruments are compared by their IDs
			if (legs.get(i).getInstrument().getInstrumentId() == transfer.getInstrument().getInstrumentId()) {
				return legs.get(i);
			}
		}
		return null;
	}

	/**
	 * This is the main value object implementation of {@link OrderEssence} interface.
	 */
	public static class Value
		implements OrderEssence, Serializable
	{
		/**
		 * Changing this value makes previously serialized Value instances fail to deserialize.
		 */
		private static final long serialVersionUID = -3665785658940151945L;

		/* IDs and Times */

		// Order and Ticket IDs
		private final long orderId;
		private final long refOrderId;
		private final long ticketId;

		// Order Group IDs
		private final long orderGroupId;
		private final long cancelGroupId;
		private final long triggerOrderId;
		private final long allocOrderId;
		private final long originOrderId;
		private final long orderStrategyId;

		// Times
		private final long triggerTime; // order trigger time
		private final long cancelTime; // order cancel time
		private final long time; // last modification time

		/* Main properties */
		private final int accountId;
		private final String tag; // order tag
		private final OrderKind kind; // order kind
		private final Spread spread; // order spread
		private final OrderType type; // order type
		private final OrderTTL ttl; // TTL for an order
		private final BillingPlan billingPlan;

		/* Quantity and price properties */
		private final double quantity; // order quantity
		private final double quantityOffset; // order quantity offset
		private final QuantityLink quantityLink; // order quantity link
		private final PriceLink priceLink; // price link
		private final double priceOffset; // price offset
		private final PriceLink stopPriceLink; // stop price link
		private final double stopPriceOffset; // stop price offset
		private final StopType stopType; // stop type

		/* Order legs, conditions and allocation */
		private final OrderLeg[] legs; // single or combo order legs
		private final OrderCondition[] conditions; // conditions
		private final OrderCondition[] cancelConditions; // cancel conditions
		/**
		 * These list views are not serialized. After deserialization they are null and are rebuilt
		 * lazily from the arrays by the getters.
		 */
		private transient List<OrderLeg> legsList;
		private transient List<OrderCondition> conditionsList;
		private transient List<OrderCondition> cancelConditionsList;

		private final OrderAllocationGroup allocationGroup; // order allocation group

		/* Complex orders */
		private final OrderGroupType orderGroupType; // order group type
		private final PairTradingCondition pairTradingCondition; // pair trading condition

		private final Exchange originalExchange; // exchange where this order is placed

		private final boolean allow4dpInQty; // allow 4 digits after decimal point in quantity

		/**
		 * Builds a snapshot of another order. Legs and conditions are copied one by one into new
		 * objects. All other values, including the allocation group and pair trading condition,
		 * are stored as returned by x.
		 */
		public Value(OrderEssence x) {
			orderId = x.getOrderId();
			refOrderId = x.getRefOrderId();
			ticketId = x.getTicketId();

			orderGroupId = x.getOrderGroupId();
			cancelGroupId = x.getCancelGroupId();
			triggerOrderId = x.getTriggerOrderId();
			allocOrderId = x.getAllocOrderId();
			originOrderId = x.getOriginOrderId();
			orderStrategyId = x.getStrategyId();

			triggerTime = x.getTriggerTime();
			cancelTime = x.getCancelTime();
			time = x.getTime();

			accountId = x.getAccountId();
			tag = x.getTag();
			kind = x.getKind();
			spread = x.getSpread();
			type = x.getType();
			ttl = x.getTTL();
			billingPlan = x.getBillingPlan();

			quantity = x.getQuantity();
			quantityOffset = x.getQuantityOffset();
			quantityLink = x.getQuantityLink();
			priceLink = x.getPriceLink();
			priceOffset = x.getPriceOffset();
			stopPriceLink = x.getStopPriceLink();
			stopPriceOffset = x.getStopPriceOffset();
			stopType = x.getStopType();

			// An order with no legs reuses the shared empty array instead of allocating one. The
			// count is read again when sizing, so x must not change while being copied.
			legs = x.getLegsCount() == 0 ? OrderLeg.EMPTY_LEGS : new OrderLeg[x.getLegsCount()];
			// Fills the array from the last index down to 0. With zero length the body never runs.
			for (int i = legs.length; --i >= 0;) {
				legs[i] = new OrderLeg(x.getLeg(i));
			}
			conditions = x.getConditionCount() == 0 ? OrderCondition.EMPTY_CONDITIONS : new OrderCondition[x.getConditionCount()];
			for (int i = conditions.length; --i >= 0;) {
				conditions[i] = new OrderCondition(x.getCondition(i));
			}
			// The interface has no count or index accessor for cancel conditions, so they are read
			// through the list. That list must be non-null, or this throws NullPointerException.
			List<OrderCondition> cc = x.getCancelConditions();
			cancelConditions = cc.isEmpty() ? OrderCondition.EMPTY_CONDITIONS : new OrderCondition[cc.size()];
			for (int i = cancelConditions.length; --i >= 0;) {
				cancelConditions[i] = new OrderCondition(cc.get(i));
			}

			allocationGroup = x.getAllocationGroup();

			orderGroupType = x.getOrderGroupType();
			pairTradingCondition = x.getPairTradingCondition();

			originalExchange = x.getOriginalExchange();
			// Copied explicitly because the interface default would always report false.
			allow4dpInQty = x.is4dpInQtyAllowed();
		}


		/* IDs and Times */

		@Override
		public long getOrderId() {
			return orderId;
		}

		@Override
		public long getRefOrderId() {
			return refOrderId;
		}

		@Override
		public long getTicketId() {
			return ticketId;
		}

		@Override
		public long getOrderGroupId() {
			return orderGroupId;
		}

		@Override
		public long getCancelGroupId() {
			return cancelGroupId;
		}

		@Override
		public long getTriggerOrderId() {
			return triggerOrderId;
		}

		@Override
		public long getAllocOrderId() {
			return allocOrderId;
		}

		@Override
		public long getOriginOrderId() {
			return originOrderId;
		}

		@Override
		public long getStrategyId() {
			return orderStrategyId;
		}

		@Override
		public long getTriggerTime() {
			return triggerTime;
		}

		@Override
		public long getCancelTime() {
			return cancelTime;
		}

		@Override
		public long getTime() {
			return time;
		}

		/* Main properties */

		@Override
		public int getAccountId() {
			return accountId;
		}

		@Override
		public String getTag() {
			return tag;
		}

		@Override
		public OrderKind getKind() {
			return kind;
		}

		@Override
		public Spread getSpread() {
			return spread;
		}

		@Override
		public OrderType getType() {
			return type;
		}

		@Override
		public OrderTTL getTTL() {
			return ttl;
		}

		@Override
		public BillingPlan getBillingPlan() {
			return billingPlan;
		}

		/* Quantity and price properties */

		@Override
		public double getQuantity() {
			return quantity;
		}

		@Override
		public double getQuantityOffset() {
			return quantityOffset;
		}

		@Override
		public QuantityLink getQuantityLink() {
			return quantityLink;
		}

		@Override
		public PriceLink getPriceLink() {
			return priceLink;
		}

		@Override
		public double getPriceOffset() {
			return priceOffset;
		}

		@Override
		public PriceLink getStopPriceLink() {
			return stopPriceLink;
		}

		@Override
		public double getStopPriceOffset() {
			return stopPriceOffset;
		}

		@Override
		public StopType getStopType() {
			return stopType;
		}

		/* Order legs, conditions and allocation */

		@Override
		public List<OrderLeg> getLegs() {
			// Lazy and unsynchronized. Threads racing here may each build a wrapper, but all
			// wrappers are read-only views of the same final array.
			if (legsList == null) {
				legsList = wrap(legs);
			}
			return legsList;
		}

		@Override
		public int getLegsCount() {
			return legs.length;
		}

		@Override
		public OrderLeg getLeg(int i) {
			// An index outside 0..getLegsCount()-1 throws ArrayIndexOutOfBoundsException.
			return legs[i];
		}

		@Override
		public List<OrderCondition> getConditions() {
			if (conditionsList == null) {
				conditionsList = wrap(conditions);
			}
			return conditionsList;
		}

		@Override
		public int getConditionCount() {
			return conditions.length;
		}

		@Override
		public OrderCondition getCondition(int i) {
			return conditions[i];
		}

		@Override
		public List<OrderCondition> getCancelConditions() {
			if (cancelConditionsList == null) {
				cancelConditionsList = wrap(cancelConditions);
			}
			return cancelConditionsList;
		}

		@Override
		public OrderAllocationGroup getAllocationGroup() {
			return allocationGroup;
		}

		/* Complex orders */

		@Override
		public boolean isExternal() {
			// Exact, case-sensitive comparison. A null tag gives false because equals is called on
			// the constant.
			return OrderTag.EXTERNAL_TAG.getTagString().equals(tag);
		}

		@Override
		public OrderGroupType getOrderGroupType() {
			return orderGroupType;
		}

		@Override
		public PairTradingCondition getPairTradingCondition() {
			return pairTradingCondition;
		}

		/* Exchanges */

		@Override
		public Exchange getOriginalExchange() {
			return originalExchange;
		}

		/* Quantity precision */

		@Override
		public boolean is4dpInQtyAllowed() {
			return allow4dpInQty;
		}


		/* Other */

		@Override
		public String toString() {
			// Identifies the order by ID only, e.g. "O#42".
			return "O#" + orderId;
		}

		/**
		 * Returns a read-only list. An empty or single-element array gets a compact immutable
		 * list. A longer one gets an unmodifiable view backed by the array itself, which is not
		 * written after construction.
		 */
		private static <K> List<K> wrap(K[] o) {
			return o.length == 0 ? Collections.emptyList() : o.length == 1 ? Collections.singletonList(o[0]) : Collections.unmodifiableList(Arrays.asList(o));
		}
	}
}
