/*
 * Holds one order-routing rule as a mutable, serializable value: a set of optional order criteria
 * and the outcome to apply (routing, routing dictionary key, exchange, status and reason). Most
 * criteria are a filter value paired with an inversion flag, and the numeric ones pair a double
 * with a ConditionOperator. A null or zero value marks a criterion as unset. Rules are assembled
 * either through the setters or through the nested Builder, whose chained calls all write into a
 * single RoutingRule instance that build() hands back. normalizeInversions, isComplete and isValid
 * inspect or tidy the filter fields, while equals and hashCode cover every instance field except
 * routingScheme.
 */
package com.fenvetro.tos.data.routing;

import com.fenvetro.tos.audit.serialization.NonAuditableField;
import com.fenvetro.tos.data.OrderInstrumentType;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.dict.DictionaryKey;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.DbCr;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderExp;
import com.fenvetro.tos.enums.OrderInstruction;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PosEffect;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.RoutingRuleSpread;

import java.io.Serializable;
import java.util.Objects;

public class RoutingRule implements Cloneable, Serializable {
    /**
     * Pins the serialization stream version, so previously serialized rules remain readable only
     * while this value and the field layout stay compatible.
     */
    private static final long serialVersionUID = -532487424275711684L;

    /**
     * Upper bound on account_office_code_filter length, checked by isValid. The setter does not
     * enforce it, so a 12-character code is stored and only reported by isValid.
     */
    public static final int MAX_ACCOUNT_OFFICE_CODE_FILTER_LENGTH = 10;

    /**
     * Generic reason text kept as a constant. Builder.toReject and setReason take their reason
     * from the caller and do not fall back to it when given null.
     */
    public static final String DEFAULT_REASON = "Please contact thinkorswim Trade Desk for details.";

    /**
     * Neither routingScheme nor num is copied by the copy constructor, while clone keeps both. num
     * takes part in equals, hashCode and the hash fold; routingScheme takes part in none of them
     * and is absent from toString.
     */
    @NonAuditableField
    protected RoutingScheme routingScheme;
    @NonAuditableField
    protected int num;

    /**
     * From here on most criteria are a pair: an inversion flag and a filter value. A null filter
     * marks the criterion unset, and the Builder's *IsNot methods store the filter and set the
     * matching flag to true.
     */
    protected boolean account_inversion;
    protected DictionaryKey account_dictionary_key;

    protected boolean instruction_inversion;
    protected OrderInstruction instruction_filter;

    protected boolean symbol_inversion;
    /**
     * The symbol filter is a dictionary key, compared with equals in equals(); whereSymbolIsIn and
     * whereSymbolIsNot both write it.
     */
    protected DictionaryKey symbol_dictionary_key;

    protected boolean spread_inversion;
    /**
     * The spread criterion has an inversion flag, but the Builder only offers whereSpreadIs, which
     * leaves the flag as it was.
     */
    protected RoutingRuleSpread spread_filter;

    /**
     * order_type is the type filter; its accessors are named getTypeFilter and setTypeFilter
     * rather than after the field.
     */
    protected boolean type_inversion;
    protected OrderType order_type;

    /**
     * quantity_filter is kept non-negative by its setter, and 0 counts as unset in both
     * normalizeInversions and isComplete.
     */
    protected boolean quantity_inversion;
    protected double quantity_filter;

    /**
     * Operator/value pair: limit_trade_filter is non-negative by its setter, and a zero value
     * makes normalizeInversions drop the operator rather than an inversion flag.
     */
    protected ConditionOperator limit_trade_operator;
    protected double limit_trade_filter;

    /**
     * Unlike the limit-trade pair, bid_ask_filter accepts negative values, and normalizeInversions
     * leaves this operator untouched.
     */
    protected ConditionOperator bid_ask_operator;
    protected double bid_ask_filter;

    /**
     * Field order here is filter then flag, reversed from most other pairs; toString labels this
     * criterion ttl.
     */
    protected OrderExp order_exp_filter;
    protected boolean order_exp_inversion;

    /**
     * getPositionEffect reads through this field, so it has to be non-null before that call.
     */
    protected PosEffect pos_effect_filter;
    protected boolean pos_effect_inversion;

    protected boolean dbcr_inversion;
    protected DbCr dbcr_filter;

    /**
     * The order price criterion spans four fields: a price with its operator, plus a price-type
     * filter with its own inversion flag. Builder.whereOrderPriceIs sets three of them and leaves
     * the inversion flag as it was.
     */
    protected double order_price;
    protected ConditionOperator order_price_operator;
    protected boolean price_type_inversion;
    protected RoutingRulePriceType price_type_filter;

    /**
     * Instrument type and rep code are the only criteria whose Builder Is and IsNot methods both
     * set the inversion flag explicitly, to false or true.
     */
    protected boolean instrumentTypeInversion;
    protected OrderInstrumentType instrumentTypeFilter;

    protected boolean repCodeInversion;
    protected DictionaryKey repCodeDictionaryKey;

    protected boolean order_tag_inversion;
    protected OrderTag order_tag_filter;

    /**
     * A free-text filter compared with String.equals in equals(); its length limit is checked only
     * by isValid.
     */
    protected boolean account_office_code_inversion;
    protected String account_office_code_filter;

    /**
     * The side filter is compared with equals rather than identity, and the Builder offers no
     * method for it, so it is set only through the setters.
     */
    protected boolean sideInversion;
    protected OrderSide sideFilter;

    protected boolean accountKindInversion;
    protected AccountKind accountKindFilter;

    /**
     * Position limit criterion: a non-negative limit (enforced by setPositionLimit) with an
     * operator, plus a position-type filter and inversion flag. A zero limit makes
     * normalizeInversions null the operator.
     */
    protected double positionLimit;
    protected ConditionOperator positionLimitOperator;
    protected boolean positionTypeInversion;
    protected RoutingRulePositionType positionTypeFilter;

    /**
     * Same shape as the order price criterion, but setProductPrice does no range check on the
     * price.
     */
    protected double productPrice;
    protected ConditionOperator productPriceOperator;
    protected boolean productPriceTypeInversion;
    protected RoutingRulePriceType productPriceTypeFilter;

    /**
     * Outcome of the rule. When routing_dictionary_key is set, toString shows it instead of
     * target_routing, though both remain stored, compared and hashed.
     */
    protected Routing target_routing;
    protected DictionaryKey routing_dictionary_key;
    protected Exchange target_exchange;
    protected OrderStatus target_status;
    protected String reason;

    /**
     * Leaves every filter null, false or zero, so a fresh rule reports isComplete() as true.
     */
    public RoutingRule() {}

    /**
     * Copies filter and target fields by reference, so DictionaryKey, OrderTag and other object
     * values are shared with the source. routingScheme and num stay at their defaults, which means
     * new RoutingRule(r).equals(r) is false whenever r.num is not 0.
     */
    public RoutingRule(RoutingRule copy) {
        // A null source yields the same empty rule as the no-argument constructor instead of
        // throwing.
        if (copy == null) {
            return;
        }
        this.account_inversion = copy.account_inversion;
        this.account_dictionary_key = copy.account_dictionary_key;
        this.account_office_code_inversion = copy.account_office_code_inversion;
        this.account_office_code_filter = copy.account_office_code_filter;
        this.sideInversion = copy.sideInversion;
        this.sideFilter = copy.sideFilter;
        this.instruction_inversion = copy.instruction_inversion;
        this.instruction_filter = copy.instruction_filter;
        this.symbol_inversion = copy.symbol_inversion;
        this.symbol_dictionary_key = copy.symbol_dictionary_key;
        this.spread_inversion = copy.spread_inversion;
        this.spread_filter = copy.spread_filter;
        this.type_inversion = copy.type_inversion;
        this.order_type = copy.order_type;
        this.order_tag_inversion = copy.order_tag_inversion;
        this.order_tag_filter = copy.order_tag_filter;
        this.quantity_inversion = copy.quantity_inversion;
        this.quantity_filter = copy.quantity_filter;
        this.limit_trade_operator = copy.limit_trade_operator;
        this.limit_trade_filter = copy.limit_trade_filter;
        this.bid_ask_operator = copy.bid_ask_operator;
        this.bid_ask_filter = copy.bid_ask_filter;
        this.target_routing = copy.target_routing;
        this.routing_dictionary_key = copy.routing_dictionary_key;
        this.target_exchange = copy.target_exchange;
        this.target_status = copy.target_status;
        order_exp_filter = copy.order_exp_filter;
        order_exp_inversion = copy.order_exp_inversion;
        pos_effect_filter = copy.pos_effect_filter;
        pos_effect_inversion = copy.pos_effect_inversion;
        dbcr_inversion = copy.dbcr_inversion;
        dbcr_filter = copy.dbcr_filter;
        order_price = copy.order_price;
        order_price_operator = copy.order_price_operator;
        price_type_inversion = copy.price_type_inversion;
        price_type_filter = copy.price_type_filter;
        reason = copy.reason;
        instrumentTypeInversion = copy.instrumentTypeInversion;
        instrumentTypeFilter = copy.instrumentTypeFilter;
        repCodeInversion = copy.repCodeInversion;
        repCodeDictionaryKey = copy.repCodeDictionaryKey;
        accountKindInversion = copy.accountKindInversion;
        accountKindFilter = copy.accountKindFilter;
        positionLimit = copy.positionLimit;
        positionLimitOperator = copy.positionLimitOperator;
        positionTypeInversion = copy.positionTypeInversion;
        positionTypeFilter = copy.positionTypeFilter;
        productPrice = copy.productPrice;
        productPriceOperator = copy.productPriceOperator;
        productPriceTypeInversion = copy.productPriceTypeInversion;
        productPriceTypeFilter = copy.productPriceTypeFilter;
    }

    public DictionaryKey getAccountDictionaryKey() {
        return account_dictionary_key;
    }

    public void setAccountDictionaryKey(DictionaryKey account_dictionary_key) {
        this.account_dictionary_key = account_dictionary_key;
    }

    public boolean getAccountInversion() {
        return account_inversion;
    }

    public void setAccountInversion(boolean account_inversion) {
        this.account_inversion = account_inversion;
    }

    public String getAccountOfficeCodeFilter() {
        return account_office_code_filter;
    }

    public void setAccountOfficeCodeFilter(String account_office_code_filter) {
        this.account_office_code_filter = account_office_code_filter;
    }

    public boolean getAccountOfficeCodeInversion() {
        return account_office_code_inversion;
    }

    public void setAccountOfficeCodeInversion(boolean account_office_code_inversion) {
        this.account_office_code_inversion = account_office_code_inversion;
    }

    public boolean getSideInversion() {
        return sideInversion;
    }

    public void setSideInversion(boolean sideInversion) {
        this.sideInversion = sideInversion;
    }

    public OrderSide getSideFilter() {
        return sideFilter;
    }

    public void setSideFilter(OrderSide sideFilter) {
        this.sideFilter = sideFilter;
    }

    public boolean getInstructionInversion() {
        return instruction_inversion;
    }

    public void setInstructionInversion(boolean instruction_inversion) {
        this.instruction_inversion = instruction_inversion;
    }

    public OrderInstruction getInstructionFilter() {
        return instruction_filter;
    }

    public void setInstructionFilter(OrderInstruction instruction_filter) {
        this.instruction_filter = instruction_filter;
    }

    public boolean getSymbolInversion() {
        return symbol_inversion;
    }

    public void setSymbolInversion(boolean symbol_inversion) {
        this.symbol_inversion = symbol_inversion;
    }

    public DictionaryKey getSymbolDictionaryKey() {
        return symbol_dictionary_key;
    }

    public void setSymbolDictionaryKey(DictionaryKey symbol_dictionary_key) {
        this.symbol_dictionary_key = symbol_dictionary_key;
    }

    public boolean getSpreadInversion() {
        return spread_inversion;
    }

    public void setSpreadInversion(boolean spread_inversion) {
        this.spread_inversion = spread_inversion;
    }

    public RoutingRuleSpread getSpreadFilter() {
        return spread_filter;
    }

    public void setSpreadFilter(RoutingRuleSpread spread_filter) {
        this.spread_filter = spread_filter;
    }

    public boolean getTypeInversion() {
        return type_inversion;
    }

    public void setTypeInversion(boolean type_inversion) {
        this.type_inversion = type_inversion;
    }

    public OrderType getTypeFilter() {
        return order_type;
    }

    public void setTypeFilter(OrderType order_type) {
        this.order_type = order_type;
    }

    public boolean getQuantityInversion() {
        return quantity_inversion;
    }

    public void setQuantityInversion(boolean quantity_inversion) {
        this.quantity_inversion = quantity_inversion;
    }

    public double getQuantityFilter() {
        return quantity_filter;
    }

    public void setQuantityFilter(double quantity_filter) {
        // Rejects only values below zero. 0 is accepted and means unset, and NaN passes because
        // NaN < 0 is false. Example: -1 throws IllegalArgumentException, while 2.5 is stored.
        if (quantity_filter < 0) {
            throw new IllegalArgumentException("Quantity filter is negative.");
        }
        this.quantity_filter = quantity_filter;
    }

    public double getPositionLimit() {
        return positionLimit;
    }

    public void setPositionLimit(double positionLimit) {
        // Same check as the quantity filter: -0.5 throws, and 0 is accepted but makes
        // normalizeInversions clear positionLimitOperator.
        if (positionLimit < 0) {
            throw new IllegalArgumentException("Position limit is negative.");
        }
        this.positionLimit = positionLimit;
    }

    public ConditionOperator getPositionLimitOperator() {
        return positionLimitOperator;
    }

    public void setPositionLimitOperator(ConditionOperator positionLimitOperator) {
        this.positionLimitOperator = positionLimitOperator;
    }

    public boolean getPositionTypeInversion() {
        return positionTypeInversion;
    }

    public void setPositionTypeInversion(boolean positionTypeInversion) {
        this.positionTypeInversion = positionTypeInversion;
    }

    public RoutingRulePositionType getPositionTypeFilter() {
        return positionTypeFilter;
    }

    public void setPositionTypeFilter(RoutingRulePositionType positionTypeFilter) {
        this.positionTypeFilter = positionTypeFilter;
    }

    public double getLimitTradeFilter() {
        return limit_trade_filter;
    }

    public void setLimitTradeFilter(double limit_trade_filter) {
        // Only the value is checked here; the operator is set separately and is never validated
        // against it.
        if (limit_trade_filter < 0) {
            throw new IllegalArgumentException("Limit Trade filter is negative.");
        }
        this.limit_trade_filter = limit_trade_filter;
    }

    public ConditionOperator getLimitTradeOperator() {
        return limit_trade_operator;
    }

    public void setLimitTradeOperator(ConditionOperator limit_trade_operator) {
        this.limit_trade_operator = limit_trade_operator;
    }

    public ConditionOperator getBidAskOperator() {
        return bid_ask_operator;
    }

    public void setBidAskOperator(ConditionOperator bid_ask_operator) {
        this.bid_ask_operator = bid_ask_operator;
    }

    public double getBidAskFilter() {
        return bid_ask_filter;
    }

    /**
     * No range check, so a negative bid/ask filter is stored as given.
     */
    public void setBidAskFilter(double bid_ask_filter) {
        this.bid_ask_filter = bid_ask_filter;
    }

    public Routing getTargetRouting() {
        return target_routing;
    }

    public void setTargetRouting(Routing target_routing) {
        this.target_routing = target_routing;
    }

    public Exchange getTargetExchange() {
        return target_exchange;
    }

    public void setTargetExchange(Exchange target_exchange) {
        this.target_exchange = target_exchange;
    }

    public OrderStatus getTargetStatus() {
        return target_status;
    }

    public void setTargetStatus(OrderStatus target_status) {
        this.target_status = target_status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public DictionaryKey getRoutingDictionaryKey() {
        return routing_dictionary_key;
    }

    public void setRoutingDictionaryKey(DictionaryKey routing_dictionary_key) {
        this.routing_dictionary_key = routing_dictionary_key;
    }

    public boolean getDbCrInversion() {
        return dbcr_inversion;
    }

    public void setDbCrInversion(boolean dbcr_inversion) {
        this.dbcr_inversion = dbcr_inversion;
    }

    public DbCr getDbCrFilter() {
        return dbcr_filter;
    }

    public void setDbCrFilter(DbCr dbcr_filter) {
        this.dbcr_filter = dbcr_filter;
    }

    public OrderExp getOrderExpFilter() {
        return order_exp_filter;
    }

    public void setOrderExpFilter(OrderExp order_exp_filter) {
        this.order_exp_filter = order_exp_filter;
    }

    public boolean getOrderExpInversion() {
        return order_exp_inversion;
    }

    public void setOrderExpInversion(boolean order_exp_inversion) {
        this.order_exp_inversion = order_exp_inversion;
    }

    public PosEffect getPosEffectFilter() {
        return pos_effect_filter;
    }

    public void setPosEffectFilter(PosEffect pos_effect_filter) {
        this.pos_effect_filter = pos_effect_filter;
    }

    /**
     * Delegates to the stored PosEffect, so it throws NullPointerException when no position-effect
     * filter has been set; check getPosEffectFilter first.
     */
    public PositionEffect getPositionEffect() {
        return pos_effect_filter.getPositionEffect();
    }

    public boolean getPosEffectInversion() {
        return pos_effect_inversion;
    }

    public void setPosEffectInversion(boolean pos_effect_inversion) {
        this.pos_effect_inversion = pos_effect_inversion;
    }

    public double getOrderPrice() {
        return order_price;
    }

    public void setOrderPrice(double order_price) {
        // No range check, unlike the quantity, limit-trade and position-limit setters.
        this.order_price = order_price;
    }

    public OrderTag getOrderTagFilter() {
        return order_tag_filter;
    }

    public void setOrderTagFilter(OrderTag order_tag) {
        this.order_tag_filter = order_tag;
    }

    public boolean getOrderTagInversion() {
        return order_tag_inversion;
    }

    public void setOrderTagInversion(boolean order_tag_inversion) {
        this.order_tag_inversion = order_tag_inversion;
    }

    public ConditionOperator getOrderPriceOperator() {
        return order_price_operator;
    }

    public void setOrderPriceOperator(ConditionOperator order_price_operator) {
        this.order_price_operator = order_price_operator;
    }

    public boolean getPriceTypeInversion() {
        return price_type_inversion;
    }

    public void setPriceTypeInversion(boolean price_type_inversion) {
        this.price_type_inversion = price_type_inversion;
    }

    public RoutingRulePriceType getPriceTypeFilter() {
        return price_type_filter;
    }

    public void setPriceTypeFilter(RoutingRulePriceType priceTypeFilter) {
        this.price_type_filter = priceTypeFilter;
    }

    public boolean getInstrumentTypeInversion() {
        return instrumentTypeInversion;
    }

    public void setInstrumentTypeInversion(boolean instrument_type_inversion) {
        this.instrumentTypeInversion = instrument_type_inversion;
    }

    public OrderInstrumentType getInstrumentTypeFilter() {
        return instrumentTypeFilter;
    }

    public void setInstrumentTypeFilter(OrderInstrumentType instrumentTypeFilter) {
        this.instrumentTypeFilter = instrumentTypeFilter;
    }

    public boolean getRepCodeInversion() {
        return repCodeInversion;
    }

    public void setRepCodeInversion(boolean repCodeInversion) {
        this.repCodeInversion = repCodeInversion;
    }

    public DictionaryKey getRepCodeDictionaryKey() {
        return repCodeDictionaryKey;
    }

    public void setRepCodeDictionaryKey(DictionaryKey repCodeDictionaryKey) {
        this.repCodeDictionaryKey = repCodeDictionaryKey;
    }

    public AccountKind getAccountKindFilter() {
        return accountKindFilter;
    }

    public void setAccountKindFilter(AccountKind accountKindFilter) {
        this.accountKindFilter = accountKindFilter;
    }

    public boolean getAccountKindInversion() {
        return accountKindInversion;
    }

    public void setAccountKindInversion(boolean accountKindInversion) {
        this.accountKindInversion = accountKindInversion;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public ConditionOperator getProductPriceOperator() {
        return productPriceOperator;
    }

    public void setProductPriceOperator(ConditionOperator productPriceOperator) {
        this.productPriceOperator = productPriceOperator;
    }

    public boolean getProductPriceTypeInversion() {
        return productPriceTypeInversion;
    }

    public void setProductPriceTypeInversion(boolean productPriceTypeInversion) {
        this.productPriceTypeInversion = productPriceTypeInversion;
    }

    public RoutingRulePriceType getProductPriceTypeFilter() {
        return productPriceTypeFilter;
    }

    public void setProductPriceTypeFilter(RoutingRulePriceType productPriceTypeFilter) {
        this.productPriceTypeFilter = productPriceTypeFilter;
    }

    public RoutingScheme getRoutingScheme() {
        return routingScheme;
    }

    public void setRoutingScheme(RoutingScheme routingScheme) {
        this.routingScheme = routingScheme;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Resets inversion flags to false, and operators to null, where the corresponding filter fields are null or zero.
     */
    public void normalizeInversions() {
        // Each line pairs a filter with its flag or operator. Example: a rule with
        // account_inversion true but no account key gets the flag cleared, and if nothing else is
        // set it then passes isComplete. bid_ask_operator, order_price_operator and
        // productPriceOperator are not touched here.
        if (account_dictionary_key == null) account_inversion = false;
        if (instruction_filter == null) instruction_inversion = false;
        if (symbol_dictionary_key == null) symbol_inversion = false;
        if (spread_filter == null) spread_inversion = false;
        if (order_type == null) type_inversion = false;
        if (order_exp_filter == null) order_exp_inversion = false;
        if (pos_effect_filter == null) pos_effect_inversion = false;
        // Numeric filters use exact equality with 0, so a small value such as 0.0001 counts as set
        // and keeps its flag.
        if (quantity_filter == 0) quantity_inversion = false;
        // For the limit-trade and position-limit pairs, the operator is reset rather than a flag.
        // Example: limit_trade_filter 0 with operator set leaves the operator null.
        if (limit_trade_filter == 0) limit_trade_operator = null;
        if (dbcr_filter == null) dbcr_inversion = false;
        if (price_type_filter == null) price_type_inversion = false;
        if (instrumentTypeFilter == null) instrumentTypeInversion = false;
        if (repCodeDictionaryKey == null) repCodeInversion = false;
        if (order_tag_filter == null) order_tag_inversion = false;
        if (account_office_code_filter == null) account_office_code_inversion = false;
        if (accountKindFilter == null) accountKindInversion = false;
        if (positionLimit == 0) positionLimitOperator = null;
        if (positionTypeFilter == null) positionTypeInversion = false;
        if (productPriceTypeFilter == null) productPriceTypeInversion = false;
        if (sideFilter == null) sideInversion = false;
    }

    /**
     * Returns true only when no criterion is set: every inversion flag is false, every filter
     * null, every numeric filter 0 and every operator null. Target fields, reason, num and
     * routingScheme are not consulted, so a rule carrying only a target routing returns true.
     * Example: setting only quantity_filter to 5 makes it return false.
     */
    public boolean isComplete() {
        // An inversion flag left true with a null filter still makes this false; calling
        // normalizeInversions first clears such flags.
        return !(account_inversion || account_dictionary_key != null) &&
            !(instruction_inversion || instruction_filter != null) &&
            !(sideInversion || sideFilter != null) &&
            !(symbol_inversion || symbol_dictionary_key != null) &&
            !(spread_inversion || spread_filter != null) &&
            !(type_inversion || order_type != null) &&
            !(quantity_inversion || quantity_filter != 0) && limit_trade_operator == null && limit_trade_filter == 0 &&
            bid_ask_operator == null && bid_ask_filter == 0 &&
            !(dbcr_inversion || dbcr_filter != null) &&
            !(pos_effect_inversion || pos_effect_filter != null) &&
            !(order_exp_inversion || order_exp_filter != null) &&
            !(price_type_inversion || price_type_filter != null) &&
            !(instrumentTypeInversion || instrumentTypeFilter != null) &&
            !(repCodeInversion || repCodeDictionaryKey != null) &&
            order_price_operator == null && order_price == 0 &&
            !(order_tag_inversion || order_tag_filter != null) &&
            !(account_office_code_inversion || account_office_code_filter != null) &&
            !(accountKindInversion || accountKindFilter != null)  &&
            positionLimitOperator == null && positionLimit == 0 &&
            !(positionTypeInversion || positionTypeFilter != null)  &&
            productPriceOperator == null && productPrice == 0 &&
            !(productPriceTypeInversion || productPriceTypeFilter != null);
    }

    /**
     * Only the office code length is checked. Null or up to 10 characters passes, so "ABCDEFGHIJ"
     * is valid and an 11-character code is not; no other field affects the result.
     */
    public boolean isValid() {
        return account_office_code_filter == null || account_office_code_filter.length() <= MAX_ACCOUNT_OFFICE_CODE_FILTER_LENGTH;
    }


    /**
     * Lists criteria as inversion:value or operator:value pairs, with order tag and office code
     * using a comma instead, then " -> " and the outcome. The instrument type, order price, order
     * price operator and price type criteria are not printed, nor are num or routingScheme. The
     * reason is appended in parentheses only when non-null, so a rejected rule ends like
     * ",REJECTED(some text))".
     */
    @Override
    public String toString() {
        return "RR(account=" + account_inversion + ":" + account_dictionary_key +
            ",account_kind=" + accountKindInversion + ":" + accountKindFilter +
            ",instruction=" + instruction_inversion + ":" + instruction_filter +
            ",symbol=" +symbol_inversion + ":" + symbol_dictionary_key +
            ",rep_code=" + repCodeInversion + ":" + repCodeDictionaryKey +
            ",dbcr=" + dbcr_inversion + ":" + dbcr_filter +
            ",spread=" + spread_inversion + ":" + spread_filter +
            ",order_type=" + type_inversion + ":" + order_type +
            ",order_tag=" + order_tag_inversion + "," + order_tag_filter +
            ",office_code=" + account_office_code_inversion + "," + account_office_code_filter +
            ",pos_effect=" + pos_effect_inversion + ":" + pos_effect_filter +
            ",ttl=" + order_exp_inversion + ":" + order_exp_filter +
            ",qty="+ quantity_inversion + ":" + quantity_filter + "limit=" + limit_trade_operator + ":" + limit_trade_filter + "bid/ask=" + bid_ask_operator + ":" + bid_ask_filter +
            "position_limit=" + positionLimitOperator + ":" + positionLimit +
            ",position_type=" + positionTypeInversion + ":" + positionTypeFilter +
            ",product_price=" + productPriceOperator + ":" + productPrice +
            ",product_price_type=" + productPriceTypeInversion + ":" + productPriceTypeFilter +
            "side=" + sideInversion + ":" + sideFilter +
            " -> " + (routing_dictionary_key == null ? target_routing : routing_dictionary_key) + "," +
            target_exchange + "," + target_status + (reason == null ? ")" : "(" + reason + "))");
    }

    /**
     * Field-by-field shallow copy through Object.clone. Unlike the copy constructor, it keeps num
     * and routingScheme, and all object fields are shared with the original. Because the class
     * implements Cloneable, the catch branch is not expected to run; it rethrows as InternalError
     * rather than returning null.
     */
    @Override
    public RoutingRule clone() {
        try {
            return (RoutingRule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }


    /**
     * Two rules are equal only when every field except routingScheme matches, num included, so the
     * same criteria at different num values compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses exact class comparison rather than instanceof, so a subclass instance is never
        // equal to a plain RoutingRule, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        RoutingRule that = (RoutingRule) o;

        if (account_inversion != that.account_inversion) return false;
        if (accountKindInversion != that.accountKindInversion) return false;
        // Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ,
        // matching the doubleToLongBits hashing in hashCode.
        if (Double.compare(that.bid_ask_filter, bid_ask_filter) != 0) return false;
        if (dbcr_inversion != that.dbcr_inversion) return false;
        if (instruction_inversion != that.instruction_inversion) return false;
        if (sideInversion != that.sideInversion) return false;
        if (account_office_code_inversion != that.account_office_code_inversion) return false;
        if (account_office_code_filter != null ? !account_office_code_filter.equals(that.account_office_code_filter) : that.account_office_code_filter != null)
            return false;
        if (order_tag_inversion != that.order_tag_inversion) return false;
        // Fields compared with != match only when both sides hold the same instance; for enum
        // constants this is the same as equals.
        if (order_tag_filter != that.order_tag_filter) return false;
        if (Double.compare(that.limit_trade_filter, limit_trade_filter) != 0) return false;
        // num is part of equality even though it carries @NonAuditableField.
        if (num != that.num) return false;
        if (order_exp_inversion != that.order_exp_inversion) return false;
        if (Double.compare(that.order_price, order_price) != 0) return false;
        if (Double.compare(that.positionLimit, positionLimit) != 0) return false;
        if (positionTypeInversion != that.positionTypeInversion) return false;
        if (Double.compare(that.productPrice, productPrice) != 0) return false;
        if (productPriceTypeInversion != that.productPriceTypeInversion) return false;
        if (!Objects.equals(productPriceOperator, that.productPriceOperator)) return false;
        if (productPriceTypeFilter != that.productPriceTypeFilter) return false;
        if (pos_effect_inversion != that.pos_effect_inversion) return false;
        if (price_type_inversion != that.price_type_inversion) return false;
        if (instrumentTypeInversion != that.instrumentTypeInversion) return false;
        if (repCodeInversion != that.repCodeInversion) return false;
        if (Double.compare(that.quantity_filter, quantity_filter) != 0) return false;
        if (quantity_inversion != that.quantity_inversion) return false;
        if (spread_inversion != that.spread_inversion) return false;
        if (symbol_inversion != that.symbol_inversion) return false;
        if (type_inversion != that.type_inversion) return false;
        if (account_dictionary_key != null ? !account_dictionary_key.equals(that.account_dictionary_key) : that.account_dictionary_key != null)
            return false;
        if (accountKindFilter != that.accountKindFilter) return false;
        if (bid_ask_operator != null ? !bid_ask_operator.equals(that.bid_ask_operator) : that.bid_ask_operator != null)
            return false;
        if (dbcr_filter != that.dbcr_filter) return false;
        if (instruction_filter != null ? !instruction_filter.equals(that.instruction_filter) : that.instruction_filter != null)
            return false;
        if (sideFilter != null ? !sideFilter.equals(that.sideFilter) : that.sideFilter != null)
            return false;
        if (limit_trade_operator != null ? !limit_trade_operator.equals(that.limit_trade_operator) : that.limit_trade_operator != null)
            return false;
        if (order_exp_filter != that.order_exp_filter) return false;
        if (order_price_operator != null ? !order_price_operator.equals(that.order_price_operator) : that.order_price_operator != null)
            return false;
        if (!Objects.equals(positionLimitOperator, that.positionLimitOperator)) return false;
        if (positionTypeFilter != that.positionTypeFilter) return false;
        if (order_type != null ? !order_type.equals(that.order_type) : that.order_type != null) return false;
        if (pos_effect_filter != that.pos_effect_filter) return false;
        if (price_type_filter != that.price_type_filter) return false;
        if (instrumentTypeFilter != that.instrumentTypeFilter) return false;
        if (repCodeDictionaryKey != null ? !repCodeDictionaryKey.equals(that.repCodeDictionaryKey) : that.repCodeDictionaryKey != null)
            return false;
        if (reason != null ? !reason.equals(that.reason) : that.reason != null) return false;
        if (routing_dictionary_key != null ? !routing_dictionary_key.equals(that.routing_dictionary_key) : that.routing_dictionary_key != null)
            return false;
        if (spread_filter != null ? !spread_filter.equals(that.spread_filter) : that.spread_filter != null)
            return false;
        if (symbol_dictionary_key != null ? !symbol_dictionary_key.equals(that.symbol_dictionary_key) : that.symbol_dictionary_key != null)
            return false;
        if (target_exchange != null ? !target_exchange.equals(that.target_exchange) : that.target_exchange != null)
            return false;
        if (target_routing != that.target_routing) return false;
        if (target_status != null ? !target_status.equals(that.target_status) : that.target_status != null)
            return false;

        return true;
    }

    /**
     * Because every field except routingScheme feeds the hash, changing a rule through a setter
     * after using it as a HashMap key or HashSet element leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // Standard 31-multiplier fold over every field compared in equals, including num but not
        // routingScheme. Any field added to the class has to be folded in here and compared in equals.
        result = num;
        result = 31 * result + (account_inversion ? 1 : 0);
        result = 31 * result + (account_dictionary_key != null ? account_dictionary_key.hashCode() : 0);
        result = 31 * result + (accountKindInversion ? 1 : 0);
        result = 31 * result + (accountKindFilter != null ? accountKindFilter.hashCode() : 0);
        result = 31 * result + (account_office_code_filter != null ? account_office_code_filter.hashCode() : 0);
        result = 31 * result + (account_office_code_inversion ? 1 : 0);
        result = 31 * result + (instruction_inversion ? 1 : 0);
        result = 31 * result + (instruction_filter != null ? instruction_filter.hashCode() : 0);
        result = 31 * result + (sideInversion ? 1 : 0);
        result = 31 * result + (sideFilter != null ? sideFilter.hashCode() : 0);
        result = 31 * result + (symbol_inversion ? 1 : 0);
        result = 31 * result + (symbol_dictionary_key != null ? symbol_dictionary_key.hashCode() : 0);
        result = 31 * result + (spread_inversion ? 1 : 0);
        result = 31 * result + (spread_filter != null ? spread_filter.hashCode() : 0);
        result = 31 * result + (type_inversion ? 1 : 0);
        result = 31 * result + (order_type != null ? order_type.hashCode() : 0);
        result = 31 * result + (order_tag_inversion ? 1 : 0);
        result = 31 * result + (order_tag_filter != null ? order_tag_filter.hashCode() : 0);
        result = 31 * result + (quantity_inversion ? 1 : 0);
        // Each double is folded by XOR-ing the high and low 32 bits of its doubleToLongBits value.
        // 0.0 contributes 0 while -0.0 contributes a nonzero value, consistent with Double.compare
        // in equals.
        temp = Double.doubleToLongBits(quantity_filter);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (limit_trade_operator != null ? limit_trade_operator.hashCode() : 0);
        temp = Double.doubleToLongBits(limit_trade_filter);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (bid_ask_operator != null ? bid_ask_operator.hashCode() : 0);
        temp = Double.doubleToLongBits(bid_ask_filter);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (order_exp_filter != null ? order_exp_filter.hashCode() : 0);
        result = 31 * result + (order_exp_inversion ? 1 : 0);
        result = 31 * result + (pos_effect_filter != null ? pos_effect_filter.hashCode() : 0);
        result = 31 * result + (pos_effect_inversion ? 1 : 0);
        result = 31 * result + (dbcr_inversion ? 1 : 0);
        result = 31 * result + (dbcr_filter != null ? dbcr_filter.hashCode() : 0);
        temp = Double.doubleToLongBits(order_price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (order_price_operator != null ? order_price_operator.hashCode() : 0);
        temp = Double.doubleToLongBits(positionLimit);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (positionLimitOperator != null ? positionLimitOperator.hashCode() : 0);
        result = 31 * result + (positionTypeInversion ? 1 : 0);
        result = 31 * result + (positionTypeFilter != null ? positionTypeFilter.hashCode() : 0);
        result = 31 * result + (price_type_inversion ? 1 : 0);
        result = 31 * result + (price_type_filter != null ? price_type_filter.hashCode() : 0);
        result = 31 * result + (instrumentTypeInversion ? 1 : 0);
        result = 31 * result + (instrumentTypeFilter != null ? instrumentTypeFilter.hashCode() : 0);
        result = 31 * result + (repCodeInversion ? 1 : 0);
        result = 31 * result + (repCodeDictionaryKey != null ? repCodeDictionaryKey.hashCode() : 0);
        temp = Double.doubleToLongBits(productPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (productPriceOperator != null ? productPriceOperator.hashCode() : 0);
        result = 31 * result + (productPriceTypeInversion ? 1 : 0);
        result = 31 * result + (productPriceTypeFilter != null ? productPriceTypeFilter.hashCode() : 0);
        result = 31 * result + (target_routing != null ? target_routing.hashCode() : 0);
        result = 31 * result + (routing_dictionary_key != null ? routing_dictionary_key.hashCode() : 0);
        result = 31 * result + (target_exchange != null ? target_exchange.hashCode() : 0);
        result = 31 * result + (target_status != null ? target_status.hashCode() : 0);
        result = 31 * result + (reason != null ? reason.hashCode() : 0);
        return result;
    }

    public static class Builder {
        private final RoutingRule rule;

        public Builder() {
            this.rule = new RoutingRule();
        }

        /**
         * Delegates to this() first so rule exists before the target routing is written.
         */
        public Builder(Routing targetRouting) {
            this();
            rule.setTargetRouting(targetRouting);
        }

        /**
         * Returns the live rule without running normalizeInversions or isValid; callers wanting
         * those checks run them on the result.
         */
        public RoutingRule build() {
            return rule;
        }

        public Builder toOrderStatus(OrderStatus targetStatus) {
            rule.setTargetStatus(targetStatus);
            return this;
        }

        /**
         * Sets status REJECTED and the reason together. A later toOrderStatus or withReason call
         * overwrites either part, and DEFAULT_REASON is not substituted for a null argument.
         */
        public Builder toReject(String reason) {
            rule.setTargetStatus(OrderStatus.REJECTED);
            rule.setReason(reason);
            return this;
        }

        public Builder toExchange(Exchange targetExchange) {
            rule.setTargetExchange(targetExchange);
            return this;
        }

        /**
         * Overwrites any routing passed to the Builder(Routing) constructor.
         */
        public Builder toRouting(Routing targetRouting) {
            rule.setTargetRouting(targetRouting);
            return this;
        }

        /**
         * Stores the routing dictionary key without clearing target_routing, so both may be set at
         * once; toString then shows only the dictionary key.
         */
        public Builder toRoutingDictionary(DictionaryKey targetRouting) {
            rule.setRoutingDictionaryKey(targetRouting);
            return this;
        }

        public Builder withReason(String comments) {
            rule.setReason(comments);
            return this;
        }

        /**
         * Only the account key is set. No Builder method touches account_inversion, so it stays as
         * it was (false on a fresh builder).
         */
        public Builder whereAccountIsIn(DictionaryKey dictionaryKey) {
            rule.setAccountDictionaryKey(dictionaryKey);
            return this;
        }

        /**
         * Leaves symbol_inversion unchanged, so calling this after whereSymbolIsNot keeps the rule
         * inverted. whereInstrumentTypeIs and whereRepCodeDictionaryIs, by contrast, reset their
         * flag to false.
         */
        public Builder whereSymbolIsIn(DictionaryKey dictionaryKey) {
            rule.setSymbolDictionaryKey(dictionaryKey);
            return this;
        }

        public Builder whereSymbolIsNot(DictionaryKey dictionaryKey) {
            rule.setSymbolDictionaryKey(dictionaryKey);
            rule.setSymbolInversion(true);
            return this;
        }

        /**
         * The instruction inversion flag is not reset here either, so a prior
         * whereInstructionIsNot stays in effect.
         */
        public Builder whereInstructionIs(OrderInstruction instruction) {
            rule.setInstructionFilter(instruction);
            return this;
        }

        public Builder whereInstructionIsNot(OrderInstruction instruction) {
            rule.setInstructionInversion(true);
            rule.setInstructionFilter(instruction);
            return this;
        }

        public Builder whereSpreadIs(RoutingRuleSpread spread) {
            rule.setSpreadFilter(spread);
            return this;
        }

        public Builder whereTypeIs(OrderType type) {
            rule.setTypeFilter(type);
            return this;
        }

        /**
         * Explicitly clears the inversion, so an earlier whereInstrumentTypeIsNot on this builder
         * is undone.
         */
        public Builder whereInstrumentTypeIs(OrderInstrumentType type) {
            rule.setInstrumentTypeFilter(type);
            rule.setInstrumentTypeInversion(false);
            return this;
        }

        public Builder whereInstrumentTypeIsNot(OrderInstrumentType type) {
            rule.setInstrumentTypeFilter(type);
            rule.setInstrumentTypeInversion(true);
            return this;
        }

        public Builder whereRepCodeDictionaryIs(DictionaryKey dictionaryKey) {
            rule.setRepCodeDictionaryKey(dictionaryKey);
            rule.setRepCodeInversion(false);
            return this;
        }

        public Builder whereRepCodeDictionaryIsNot(DictionaryKey dictionaryKey) {
            rule.setRepCodeDictionaryKey(dictionaryKey);
            rule.setRepCodeInversion(true);
            return this;
        }

        /**
         * Validation happens in setQuantityFilter, so a negative qty throws
         * IllegalArgumentException out of the chain and leaves the stored quantity unchanged.
         */
        public Builder whereQtyIsGreaterThan(double qty) {
            rule.setQuantityFilter(qty);
            return this;
        }

        /**
         * The operator is written before the filter is validated, so a negative filter throws
         * after the operator has already been stored in the rule.
         */
        public Builder whereTradeLimitIs(ConditionOperator operator, double filter) {
            rule.setLimitTradeOperator(operator);
            rule.setLimitTradeFilter(filter);
            return this;
        }

        /**
         * Neither value is validated, and normalizeInversions never clears this operator.
         */
        public Builder whereBidAskAre(ConditionOperator operator, double filter) {
            rule.setBidAskOperator(operator);
            rule.setBidAskFilter(filter);
            return this;
        }

        /**
         * Leaves pos_effect_inversion unchanged, so a prior wherePositionEffectIsNot still
         * applies.
         */
        public Builder wherePositionEffectIs(PosEffect filter) {
            rule.setPosEffectFilter(filter);
            return this;
        }

        public Builder wherePositionEffectIsNot(PosEffect filter) {
            rule.setPosEffectFilter(filter);
            rule.setPosEffectInversion(true);
            return this;
        }

        public Builder whereTtlIs(OrderExp filter) {
            rule.setOrderExpFilter(filter);
            return this;
        }

        /**
         * Stores only the filter; dbcr_inversion has no Builder method and keeps its current
         * value.
         */
        public Builder whereDebidCreditIs(DbCr filter) {
            rule.setDbCrFilter(filter);
            return this;
        }

        /**
         * Writes price, operator and price type but not price_type_inversion; the price is not
         * range-checked.
         */
        public Builder whereOrderPriceIs(ConditionOperator priceOperator, double orderPrice,
                                         RoutingRulePriceType priceType) {
            rule.setOrderPrice(orderPrice);
            rule.setOrderPriceOperator(priceOperator);
            rule.setPriceTypeFilter(priceType);
            return this;
        }

        /**
         * Same effect as toOrderStatus; both write target_status.
         */
        public Builder whereTargetStatusIs(OrderStatus targetStatus) {
            rule.setTargetStatus(targetStatus);
            return this;
        }

        public Builder whereAccountKindIs(AccountKind filter) {
            rule.setAccountKindFilter(filter);
            return this;
        }

        public Builder whereAccountKindIsNot(AccountKind filter) {
            rule.setAccountKindFilter(filter);
            rule.setAccountKindInversion(true);
            return this;
        }

        /**
         * setPositionLimit runs first, so a negative limit throws before the operator or position
         * type is written, and the rule keeps its earlier values.
         */
        public Builder wherePositionLimitIs(ConditionOperator positionOperator, double positionLimit,
                                            RoutingRulePositionType positionType) {
            rule.setPositionLimit(positionLimit);
            rule.setPositionLimitOperator(positionOperator);
            rule.setPositionTypeFilter(positionType);
            return this;
        }

        /**
         * Unlike wherePositionLimitIs, the price is not range-checked, so any double, including a
         * negative one, is stored.
         */
        public Builder whereProductPriceIs(ConditionOperator priceOperator, double productPrice,
                                           RoutingRulePriceType productPriceType) {
            rule.setProductPrice(productPrice);
            rule.setProductPriceOperator(priceOperator);
            rule.setProductPriceTypeFilter(productPriceType);
            return this;
        }
    }
}
