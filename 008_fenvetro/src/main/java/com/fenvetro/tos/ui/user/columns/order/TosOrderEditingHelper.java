/*
 * Wraps another OrderEditingHelper and forwards almost every call to it unchanged, changing
 * answers only where the context descriptor calls for it. When the context reports on-demand mode,
 * stop-type lists are cut down to STD, with STD added if missing. Order-type lists are likewise
 * cut to market, limit, stop and stop-limit. Position effects count as editable only if the
 * context also grants the edit permission. Nothing is cached, so the on-demand check and the
 * permission check run again on each call. supportsEXTO is the one method that accepts a null
 * delegate; all the others call it directly.
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderPriceField;
import com.fenvetro.tos.util.OrderPriceLinkField;
import com.fenvetro.tos.util.OrderRulesSet;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class TosOrderEditingHelper implements OrderEditingHelper {
	/**
	 * The single stop type kept in on-demand mode. filterStopTypes uses it as the filter and also
	 * appends STD, so the result always holds STD.
	 */
	private static final Set<StopType> ON_DEMAND_STOP_TYPES = Collections.singleton(StopType.STD);
	/**
	 * The order types kept in on-demand mode, in a set that cannot be modified, so callers cannot
	 * change this shared static. The filter only tests membership, so the set's iteration order
	 * does not matter.
	 */
	private static final Set<OrderType> ON_DEMAND_ORDER_TYPES = Collections.unmodifiableSet(
			CollectionUtils.asSet(
					OrderType.MARKET, OrderType.LIMIT, OrderType.STOP, OrderType.STOPLIMIT
			)
	);

	/**
	 * Read by every filtered or permission-checked call, so switching the context in or out of
	 * on-demand mode takes effect on the next call without rebuilding this wrapper.
	 */
	private final ContextDescriptor cd;
	/**
	 * Holds all order state and does the real work; setters go straight to it, so this wrapper
	 * keeps no order state of its own.
	 */
	private final OrderEditingHelper helper;

	public TosOrderEditingHelper(ContextDescriptor cd, OrderEditingHelper helper) {
		this.cd = cd;
		this.helper = helper;
	}

	/**
	 * Most methods from here on just pass through; only stop types, order types, EXTO support and
	 * position-effect editability add logic.
	 */
	@Override
	public Set<InstrumentType> getAllowedUnderlyingInstrumentTypes() {
		return helper.getAllowedUnderlyingInstrumentTypes();
	}

	@Override
	public double getMinOrderQuantity() {
		return helper.getMinOrderQuantity();
	}

	@Override
	public double getMaxOrderQuantity() {
		return helper.getMaxOrderQuantity();
	}

	@Override
	public List<Double> getPredefinedQuantities(OrderRulesSet orderRulesSet) {
		return helper.getPredefinedQuantities(orderRulesSet);
	}

	@Override
	public List<Double> getPredefinedQuantities(QuantityLink quantityLink) {
		return helper.getPredefinedQuantities(quantityLink);
	}

	@Override
	public List<QuantityLink> getQuantityLinks() {
		return helper.getQuantityLinks();
	}

	@Override
	public List<Spread> getSpreads() {
		return helper.getSpreads();
	}

	@Override
	public void setSpread(int index, Spread spread) {
		helper.setSpread(index, spread);
	}

	@Override
	public OrderSide getDirection() {
		return helper.getDirection();
	}

	@Override
	public void setDirection(int index, OrderSide direction) {
		helper.setDirection(index, direction);
	}

	@Override
	public boolean isExpirationEditable(int index) {
		return helper.isExpirationEditable(index);
	}

	@Override
	public List<ExpirationDate> getExpirationDates(InstrumentClass ic) {
		return helper.getExpirationDates(ic);
	}

	@Override
	public void setExpiration(int index, ExpirationDate expiration) {
		helper.setExpiration(index, expiration);
	}

	@Override
	public boolean isStrikeEditable(int index) {
		return helper.isStrikeEditable(index);
	}

	@Override
	public List<Strike> getStrikes(InstrumentClass ic) {
		return helper.getStrikes(ic);
	}

	@Override
	public void setStrike(int index, Strike strike) {
		helper.setStrike(index, strike);
	}

	@Override
	public boolean isOptionTypeEditable(int index) {
		return helper.isOptionTypeEditable(index);
	}

	@Override
	public List<OptionType> getOptionTypes() {
		return helper.getOptionTypes();
	}

	@Override
	public void setOptionType(int index, OptionType type) {
		helper.setOptionType(index, type);
	}

	@Override
	public int getLinkPriceRulesRowsCount() {
		return helper.getLinkPriceRulesRowsCount();
	}

	@Override
	public boolean isPriceLinkEditable(int index) {
		return helper.isPriceLinkEditable(index);
	}

	@Override
	public OrderPriceLinkField getPriceLinkField(int index) {
		return helper.getPriceLinkField(index);
	}

	@Override
	public PriceLink getPriceLink(int index) {
		return helper.getPriceLink(index);
	}

	@Override
	public List<PriceLink> getPriceLinks(int index) {
		return helper.getPriceLinks(index);
	}

	@Override
	public void setPriceLink(int index, PriceLink value) {
		helper.setPriceLink(index, value);
	}

	@Override
	public OrderPriceField getPriceField(int index) {
		return helper.getPriceField(index);
	}

	@Override
	public boolean isPriceNonNegative(int index) {
		return helper.isPriceNonNegative(index);
	}

	@Override
	public boolean isPriceNonPositive(int index) {
		return helper.isPriceNonPositive(index);
	}

	@Override
	public boolean isPriceEditable(int index) {
		return helper.isPriceEditable(index);
	}

	@Override
	public double getPrice(int index) {
		return helper.getPrice(index);
	}

	@Override
	public void setPrice(int index, double value) {
		helper.setPrice(index, value);
	}

	@Override
	public DoubleFormat getPriceFormat(int index) {
		return helper.getPriceFormat(index);
	}

	@Override
	public String getPriceText(int index) {
		return helper.getPriceText(index);
	}

	@Override
	public String getPriceLabel(int index) {
		return helper.getPriceLabel(index);
	}

	@Override
	public PriceIncrements getPriceIncrements(int index) {
		return helper.getPriceIncrements(index);
	}

	@Override
	public double getPriceIncrement(double price) {
		return helper.getPriceIncrement(price);
	}

	@Override
	public String getRulesText(int index) {
		return helper.getRulesText(index);
	}

	@Override
	public boolean isRulesStopType(int index) {
		return helper.isRulesStopType(index);
	}

	@Override
	public boolean isRulesStopTypeEditable(int index) {
		return helper.isRulesStopTypeEditable(index);
	}

	private List<StopType> filterStopTypes(List<StopType> stopTypes) {
		// Outside on-demand mode the parameter is never reassigned, so the delegate's own list
		// object goes back to the caller.
		if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
			// filter returns a new ArrayList, so the append below changes that copy rather than
			// the delegate's list. Example: [STD, X] becomes [STD]; [X] becomes [], and then STD
			// is appended.
			stopTypes = filter(stopTypes, ON_DEMAND_STOP_TYPES);
			// Ensures the on-demand result is never empty even if the delegate offered no STD.
			// Because of this, STD can appear even where the delegate did not list it.
			if (!stopTypes.contains(StopType.STD))
				stopTypes.add(StopType.STD);
		}
		return stopTypes;
	}

	@Override
	public List<StopType> getStopTypes(int index) {
		// Both overloads share filterStopTypes, so index-based and order-based lookups agree in
		// on-demand mode.
		return filterStopTypes(helper.getStopTypes(index));
	}

	@Override
	public List<StopType> getStopTypes(OrderData order) {
		return filterStopTypes(helper.getStopTypes(order));
	}

	@Override
	public void setRulesStopType(int index, StopType value) {
		// The value is not checked against the filtered list; whatever is passed goes to the
		// delegate as is.
		helper.setRulesStopType(index, value);
	}

	@Override
	public boolean isOrderTypeEditable(int index) {
		return helper.isOrderTypeEditable(index);
	}

	private List<OrderType> filterOrderTypes(List<OrderType> types) {
		// The order of the delegate's list is kept, and any type outside the four is dropped.
		// Example: [LIMIT, X, MARKET] becomes [LIMIT, MARKET]. Unlike the stop-type filter,
		// nothing is appended, so the result can be empty.
		Set<OrderType> allowedOrderTypes = ON_DEMAND_ORDER_TYPES;
		// Not in on-demand mode, the delegate's list is returned as is; in on-demand mode a new
		// list is returned.
		return OnDemandModeProperty.KEY.isOnDemand(cd) ? filter(types, allowedOrderTypes) : types;
	}

	@Override
	public List<OrderType> getOrderTypes() {
		// Both getOrderTypes overloads go through the same filter, so the full list and the
		// per-rules-set list are limited alike.
		return filterOrderTypes(helper.getOrderTypes());
	}

	@Override
	public List<OrderType> getOrderTypes(OrderRulesSet orderRulesSet) {
		return filterOrderTypes(helper.getOrderTypes(orderRulesSet));
	}

	@Override
	public OrderRulesSet getOrderRulesSet() {
		return helper.getOrderRulesSet();
	}

	@Override
	public void setOrderType(int index, OrderType type) {
		// No filtering here: a type set through this method reaches the delegate whether or not
		// getOrderTypes would list it.
		helper.setOrderType(index, type);
	}

	@Override
	public List<AlertField> getAlertTypes() {
		return helper.getAlertTypes();
	}

	@Override
	public List<Exchange> getExchanges(Predicate<Permission> isAllowed) {
		return helper.getExchanges(isAllowed);
	}

	@Override
	public List<Exchange> getExchanges() {
		return helper.getExchanges();
	}

	@Override
	public List<OrderTTL> getOrderTTLs() {
		return helper.getOrderTTLs();
	}

	@Override
	public void setOrderTtl(OrderTTL ttl) {
		helper.setOrderTtl(ttl);
	}

	@Override
	public boolean supportsEXTO(GlobalParameters gp) {
		// The null check means a wrapper with no delegate reports false here; any other method
		// called without a delegate throws NullPointerException.
		return helper != null && helper.supportsEXTO(gp);
	}

	@Override
	public boolean isSpecialInstructionEditable(int offset) {
		// The parameter is named offset but is simply forwarded, just like the index arguments
		// elsewhere.
		return helper.isSpecialInstructionEditable(offset);
	}

	@Override
	public Set<OrderSpecialInstruction> getAllowedSpecialInstructions() {
		return helper.getAllowedSpecialInstructions();
	}

	@Override
	public void setSpecialInstruction(OrderSpecialInstruction instruction) {
		helper.setSpecialInstruction(instruction);
	}

	@Override
	public boolean isSpreadEditable(int index) {
		return helper.isSpreadEditable(index);
	}

	@Override
	public boolean isDirectionEditable(int index) {
		return helper.isDirectionEditable(index);
	}

	@Override
	public void reverseDirection() {
		helper.reverseDirection();
	}

	@Override
	public void correctTrailStopConditions() {
		helper.correctTrailStopConditions();
	}

	@Override
	public boolean isQuantityEditable(int index) {
		return helper.isQuantityEditable(index);
	}

	@Override
	public void setQuantity(int index, double quantity) {
		helper.setQuantity(index, quantity);
	}

	@Override
	public void setLinkedQuantity(QuantityLink quantityLink, double quantityOffset, double predictedQuantity) {
		helper.setLinkedQuantity(quantityLink, quantityOffset, predictedQuantity);
	}

	@Override
	public boolean isPositionEffectEditable(int index) {
		// The permission is checked first, and && short-circuits, so without the permission the
		// delegate is never asked and the answer is false. getPositionEffect and setPositionEffect
		// are not gated the same way.
		return FeaturePermissionUtil.isEditPositionEffectAllowed(cd) && helper.isPositionEffectEditable(index);
	}

	@Override
	public PositionEffect getPositionEffect(int index) {
		return helper.getPositionEffect(index);
	}

	@Override
	public void setPositionEffect(int index, PositionEffect positionEffect) {
		helper.setPositionEffect(index, positionEffect);
	}

	@Override
	public boolean validateOrder(InstrumentClass ic) {
		return helper.validateOrder(ic);
	}

	@Override
	public boolean validateOrderWithConditions(Map<String, InstrumentClass> symbol_ic, boolean approximate) {
		// The map and flag pass through unchanged; on-demand mode does not affect validation.
		return helper.validateOrderWithConditions(symbol_ic, approximate);
	}

	@Override
	public Set<OrderRulesSet> getAllowedOrderRulesSet() {
		return helper.getAllowedOrderRulesSet();
	}

	@Override
	public AbstractProperty.Int getQuantityProperty(OrderRulesSet type) {
		return helper.getQuantityProperty(type);
	}

	@Override
	public AbstractProperty.Int getMaxQuantityProperty(OrderRulesSet type) {
		return helper.getMaxQuantityProperty(type);
	}

	@Override
	public AbstractProperty.Int getMaxQuantityProperty(OrderRulesSet type,
																								QuantityLink quantityLink)
	{
		return helper.getMaxQuantityProperty(type, quantityLink);
	}

	@Override
	public AbstractProperty.Int getQuantityStepProperty(OrderRulesSet type) {
		return helper.getQuantityStepProperty(type);
	}

	@Override
	public AbstractProperty.Str getStopTypeProperty(OrderRulesSet type) {
		return helper.getStopTypeProperty(type);
	}

	@Override
	public void correctOrderIfNecessary() {
		// Any correction the delegate applies is not re-filtered, so it may pick types outside the
		// on-demand sets.
		helper.correctOrderIfNecessary();
	}

	/**
	 * Keeps the elements of list that are in allowedValues, in their original order and including
	 * duplicates, and tests membership with the set's contains. It always returns a new mutable
	 * ArrayList; an empty input gives an empty result, and a null list throws NullPointerException
	 * in the loop.
	 */
	private static <T> List<T> filter(List<T> list, Set<T> allowedValues) {
		List<T> result = new ArrayList<>();
		for (T value : list)
			if (allowedValues.contains(value))
				result.add(value);
		// Callers may change the returned list freely; filterStopTypes relies on that when it
		// appends STD.
		return result;
	}
}
