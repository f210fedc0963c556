package com.fenvetro.tos.util;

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
import com.dxfeed.glossary.PriceIncrements;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Editing rules for one order, used by an order editing panel. Instances come from
 * OrderEditingHelperProvider. The order-independent instances there are built from a placeholder
 * stock limit order with no legs, so their answers do not describe any particular order. Methods
 * taking an index address one leg or rule row of the order.
 */
public interface OrderEditingHelper {

    Set<InstrumentType> getAllowedUnderlyingInstrumentTypes();

    double getMinOrderQuantity();

    double getMaxOrderQuantity();

    /**
     * Overload keyed by rule set; the QuantityLink overload below is keyed by field instead.
     */
    List<Double> getPredefinedQuantities(OrderRulesSet ruleSetForQuantity);

    /**
     * Returns list of predefined quantity values that can be used in order editing panel
     *
     * @param quantityLink link from QuantityLink enum, which corresponds to requested field
     * @return list of predefined quantity values
     */
    List<Double> getPredefinedQuantities(QuantityLink quantityLink);

    List<QuantityLink> getQuantityLinks();

    /**
     * Returns a list of possible values for selected order's spread.
     *
     * @return list of possible spreads.
     */
    List<Spread> getSpreads();

    /**
     * Sets spread for the order leg at the given index.
     *
     * @param index the leg index
     * @param newSpread spread to be set
     */
    void setSpread(int index, Spread newSpread);

    /**
     * Returns direction of the order.
     *
     * @return direction of the order.
     */
    OrderSide getDirection();

    /**
     * Sets composite order leg direction based on index and direction.
     *
     * For a composite order, index defines one of the composite leg.
     *
     * @param index The composite leg index.
     * @param direction The composite leg direction.
     */
    void setDirection(int index, OrderSide direction);

    boolean isExpirationEditable(int index);

    List<ExpirationDate> getExpirationDates(InstrumentClass clazz);

    void setExpiration(int index, ExpirationDate expiration);

    boolean isStrikeEditable(int index);

    List<Strike> getStrikes(InstrumentClass clazz);

    void setStrike(int index, Strike strike);

    boolean isOptionTypeEditable(int index);

    List<OptionType> getOptionTypes();

    void setOptionType(int index, OptionType optionType);

    int getLinkPriceRulesRowsCount();

    boolean isPriceLinkEditable(int index);

    /**
     * The returned field reads or writes either the price link or the stop price link of an
     * OrderData.
     */
    OrderPriceLinkField getPriceLinkField(int index);

    PriceLink getPriceLink(int index);

    List<PriceLink> getPriceLinks(int index);

    void setPriceLink(int index, PriceLink priceLink);

    /**
     * The returned field reads or writes one of price, price offset, stop price or stop price
     * offset of an OrderData.
     */
    OrderPriceField getPriceField(int index);

    boolean isPriceNonNegative(int index);

    boolean isPriceNonPositive(int index);

    boolean isPriceEditable(int index);

    double getPrice(int index);

    void setPrice(int index, double value);

    DoubleFormat getPriceFormat(int index);

    String getPriceText(int index);

    String getPriceLabel(int index);

    /**
     * Increments for the row at index. getPriceIncrement(double) below is keyed by a price value
     * rather than by row.
     */
    PriceIncrements getPriceIncrements(int index);

    double getPriceIncrement(double value);

    String getRulesText(int index);

    boolean isRulesStopType(int index);

    boolean isRulesStopTypeEditable(int index);

    List<StopType> getStopTypes(int index);

    /**
     * Returns list of possible stop types for trigger order.
     *
     * @param triggerOrder order which stop price rules are edited
     * @return list of stop types
     */
    List<StopType> getStopTypes(OrderData triggerOrder);

    /**
     * Sets stop type of the rule at the given index.
     *
     * @param index index of the referenced rule
     * @param type type of the new rule
     */
    void setRulesStopType(int index, StopType type);

    boolean isOrderTypeEditable(int index);

    List<OrderType> getOrderTypes();

    /**
     * Overload that takes the rule set explicitly instead of using the one from
     * getOrderRulesSet().
     */
    List<OrderType> getOrderTypes(OrderRulesSet ruleSet);

    OrderRulesSet getOrderRulesSet();

    void setOrderType(int index, OrderType newOrderType);

    List<AlertField> getAlertTypes();

    /**
     * Overload that filters exchanges with the given permission predicate.
     */
    List<Exchange> getExchanges(Predicate<Permission> perms);

    List<Exchange> getExchanges();

    List<OrderTTL> getOrderTTLs();

    void setOrderTtl(OrderTTL ttl);

    boolean supportsEXTO(GlobalParameters gp);

    boolean isSpecialInstructionEditable(int index);

    Set<OrderSpecialInstruction> getAllowedSpecialInstructions();

    void setSpecialInstruction(OrderSpecialInstruction specialInstruction);

    boolean isSpreadEditable(int index);

    boolean isDirectionEditable(int index);

    /**
     * Reverses orders direction of any type.
     */
    void reverseDirection();

    /**
     * must be called if property <code>orderType</code> changes
     */
    void correctTrailStopConditions();

    boolean isQuantityEditable(int index);

    void setQuantity(int index, double quantity);

    /**
     * Takes an explicit step size, unlike setQuantity(int, double).
     */
    void setLinkedQuantity(QuantityLink qLink, double quantity, double stepSize);

    boolean isPositionEffectEditable(int index) ;

    PositionEffect getPositionEffect(int index);

    void setPositionEffect(int index, PositionEffect positionEffect);

    boolean validateOrder(InstrumentClass clazz);

    boolean validateOrderWithConditions(Map<String, InstrumentClass> instrumentByLink, boolean isOrderConditionsAvailable);

    Set<OrderRulesSet> getAllowedOrderRulesSet();

    /**
     * The property accessors below are looked up per rule set. One max-quantity overload also
     * takes the linked leg.
     */
    AbstractProperty.Int getQuantityProperty(OrderRulesSet rulesSet);

    AbstractProperty.Int getMaxQuantityProperty(OrderRulesSet rulesSet);

    AbstractProperty.Int getMaxQuantityProperty(OrderRulesSet rulesSet, QuantityLink linkedLeg);

    AbstractProperty.Int getQuantityStepProperty(OrderRulesSet rulesSet);

    AbstractProperty.Str getStopTypeProperty(OrderRulesSet rulesSet);

    void correctOrderIfNecessary();
}
