/*
 * Holds, as public static final strings, the user-facing messages that order checks report when an
 * order, its legs, its group, its conditions or its prices break a rule. Each field is set once,
 * during class initialization and in the order written, from LocalizerHook.getString_u, which
 * receives a dotted key under the prefix commonorder.data.OrderMessages and an English default
 * text. Some texts are plain sentences. Others carry java.util.Formatter specifiers such as %s, %d
 * or positional %1$s and %2$s, so callers must fill them through String.format or an equivalent,
 * passing as many arguments as each text expects and of fitting types. The class has no instance
 * state and no methods besides its private constructor.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Common strings for order error messages.
 */
public class OrderMessages {

	/**
	 * Private so the class is never instantiated; every member is a static constant read through
	 * the class name.
	 */
	private OrderMessages() {}

	/**
	 * Plain text with no format specifiers, so a caller can show it as is. Passing it through
	 * String.format also works, because it contains no % sign. The last segment of the key is the
	 * constant's name in camel case, the same pattern the entries below use.
	 */
	public static final String ORDERS_SAME_OCO_GROUP_SAME_TIF = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrdersSameOcoGroupSameTif",
			"Orders in the same OCO group must have the same TIF.");
	/**
	 * Takes one %s argument naming the order kind. With the default text,
	 * String.format(ORDER_PART_OF_OCO_GROUP, "STOP") gives "STOP order may not be a part of OCO
	 * group."
	 */
	public static final String ORDER_PART_OF_OCO_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPartOfOcoGroup",
			"%s order may not be a part of OCO group.");
	/**
	 * The single %s receives the instrument symbol rather than an order kind, so the caller passes
	 * the symbol string.
	 */
	public static final String INSTRUMENT_CANNOT_BE_TRADED = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.InstrumentCannotBeTraded",
			"Instrument with symbol %s cannot be traded.");
	/**
	 * Fixed sentence for one order kind, the counterpart of the generic ORDER_CANCEL_CONDITIONS
	 * further down, which takes the kind as %s.
	 */
	public static final String MARKET_ORDER_CANCEL_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.MarketOrderCancelConditions",
			"MARKET order may not have cancel conditions.");
	/**
	 * This message and the four CANCEL-order messages after it take no arguments; each states one
	 * constraint on a CANCEL order.
	 */
	public static final String CANCEL_ORDER_BOTH_SPREAD_AND_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrderBothSpreadAndType",
			"CANCEL order must have both spread and type of CANCEL.");
	public static final String CANCEL_ORDER_REFER_TO_EXISTING_ORDER = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrderReferToExistingOrder",
			"CANCEL order must refer to some existing order.");
	public static final String CANCEL_ORDER_CANCEL_AT_TIME = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrderCancelAtTime",
			"CANCEL order may not have 'cancel at time' instruction.");
	public static final String CANCEL_ORDER_CANCEL_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrderCancelConditions",
			"CANCEL order may not have cancel conditions.");
	public static final String CANCEL_ORDER_QUANTITY_LINK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrderQuantityLink",
			"CANCEL order may not have a quantity link.");
	/**
	 * The two AMOUNT-order link messages are fixed sentences with no specifiers.
	 */
	public static final String AMOUNT_ORDER_PRICE_LINK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.AmountOrderPriceLink",
			"AMOUNT order may not have a price link.");
	public static final String AMOUNT_ORDER_QUANTITY_LINK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.AmountOrderQuantityLink",
			"AMOUNT order may not have a quantity link.");
	/**
	 * One %s for the order kind. AMOUNT is written into the text here, unlike ORDER_TYPE just
	 * below, which takes the type as its second argument.
	 */
	public static final String ORDER_AMOUNT_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderAmountType",
			"%s order may not have AMOUNT type.");
	/**
	 * Positional specifiers pick their argument by index, not by where they sit in the text.
	 * String.format(ORDER_TYPE, "FOREX", "STOP") yields "FOREX order may not have STOP type." A
	 * text that placed %2$s before %1$s would still format correctly, so callers keep passing the
	 * kind first and the type second.
	 */
	public static final String ORDER_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderType",
			"%1$s order may not have %2$s type.");
	/**
	 * %s is the order kind. For example, "EXERCISE" gives "EXERCISE order may not have
	 * conditions."
	 */
	public static final String ORDER_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderConditions",
			"%s order may not have conditions.");
	/**
	 * Generic form of the fixed MARKET, CANCEL and EXERCISE cancel-condition messages in this
	 * class; %s carries the kind.
	 */
	public static final String ORDER_CANCEL_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderCancelConditions",
			"%s order may not have cancel conditions.");
	/**
	 * This message and the EXERCISE-order messages through EXERCISE_ORDER_QUANTITY_LINK are fixed
	 * sentences with no specifiers, one per rule on an EXERCISE order.
	 */
	public static final String EXERCISE_ORDER_PART_OF_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExerciseOrderPartOfGroup",
			"EXERCISE order may not be part of any group.");
	public static final String EXERCISE_ORDER_EXERCISE_SPREAD = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExerciseOrderExerciseSpread",
			"EXERCISE order must have exercise spread.");
	public static final String EXERCISE_ORDER_DAY_TIME_IN_FORCE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExerciseOrderDayTimeInForce",
			"EXERCISE order must have DAY time-in-force.");
	public static final String EXERCISE_ORDER_BEST_EXCHANGE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExerciseOrderBestExchange",
			"EXERCISE order must have BEST exchange.");
	public static final String EXERCISE_ORDER_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExerciseOrderConditions",
			"EXERCISE order may not have conditions.");
	public static final String EXERCISE_ORDER_CANCEL_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExerciseOrderCancelConditions",
			"EXERCISE order may not have cancel conditions.");
	public static final String EXERCISE_ORDER_QUANTITY_LINK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExerciseOrderQuantityLink",
			"EXERCISE order may not have a quantity link.");
	/**
	 * Counterpart of EXERCISE_ORDER_EXERCISE_SPREAD for every other order kind; no arguments.
	 */
	public static final String NON_EXERCISE_ORDER_NON_EXERCISE_SPREAD = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.NonExerciseOrderNonExerciseSpread",
			"Non-EXERCISE order must have non-exercise spread.");
	/**
	 * Counterpart of CANCEL_ORDER_BOTH_SPREAD_AND_TYPE for non-CANCEL orders; no arguments.
	 */
	public static final String NON_CANCEL_ORDER_BOTH_SPREAD_AND_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.NonCancelOrderBothSpreadAndType",
			"Non-CANCEL order must have both spread and type of non-CANCEL.");
	/**
	 * Fixed sentence; no arguments.
	 */
	public static final String MARKET_ORDER_DAY_TIME_IN_FORCE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.MarketOrderDayTimeInForce",
			"MARKET order must have DAY time-in-force.");
	/**
	 * %s is the order kind that is restricted to STOCK orders.
	 */
	public static final String ORDER_MUST_BE_STOCK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderMustBeStock",
			"%s order must be STOCK order.");
	/**
	 * %s is the order kind that is restricted to LIMIT orders.
	 */
	public static final String ORDER_MUST_BE_LIMIT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderMustBeLimit",
			"%s order must be LIMIT order.");
	/**
	 * %s is the order kind that may not link its price to market conditions.
	 */
	public static final String ORDER_PRICE_LINK_MARKET_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPriceLinkMarketConditions",
			"%s order may not have a price link to market conditions.");
	/**
	 * Fixed sentence; the default text has no closing period, so anything that appends text to it
	 * sees the sentence end on the word order.
	 */
	public static final String ETH_TIME_IN_FORCE_ONLY_FOR_LIMIT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.EthTimeInForceOnlyForLimit",
			"ETH time-in-force is allowed only for LIMIT order");
	/**
	 * These instrument-type rules for BOND, FUND and STOCK, and the plain-MARKET OCO rule after
	 * them, take no arguments.
	 */
	public static final String BOND_ORDER_MARKET_OR_LIMIT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.BondOrderMarketOrLimit",
			"BOND order must be MARKET or LIMIT.");
	public static final String FUND_ORDER_MARKET_OR_AMOUNT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.FundOrderMarketOrAmount",
			"FUND order must be MARKET or AMOUNT.");
	public static final String STOCK_ORDER_BEST_EXCHANGE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.StockOrderBestExchange",
			"STOCK order must have BEST exchange");
	public static final String PLAIN_MARKET_ORDER_PART_OF_OCO = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.PlainMarketOrderPartOfOco",
			"Plain MARKET order may not be a part of OCO group.");
	/**
	 * Fixed sentence. The three FOREX messages after it each take one %s instead.
	 */
	public static final String FOREX_ORDER_ORDER_GTC = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ForexOrderOrderGtc",
			"FOREX order order must be GTC order.");
	/**
	 * %s is the order type a FOREX order may not use.
	 */
	public static final String FOREX_ORDER_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ForexOrderType",
			"FOREX order may not have %s type.");
	/**
	 * %s names the kind of price link that is rejected.
	 */
	public static final String FOREX_ORDER_PRICE_LINK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ForexOrderPriceLink",
			"FOREX order may not have %s price link.");
	/**
	 * %s names the kind of stop price link that is rejected.
	 */
	public static final String FOREX_ORDER_STOP_PRICE_LINK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ForexOrderStopPriceLink",
			"FOREX order may not have %s stop price link.");
	/**
	 * %d needs an integral argument such as an Integer or a Long; a String or a Double makes
	 * String.format throw IllegalFormatConversionException. With the default text and the value
	 * 1000, the message ends "lot size: 1000".
	 */
	public static final String FOREX_ORDER_QUANTITY = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ForexOrderQuantity",
			"FOREX order should have a quantity that is the multiple of forex lot size: %d");
	/**
	 * %s is the order kind that may not carry an original order.
	 */
	public static final String ORDER_ORIGINAL_ORDER = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderOriginalOrder",
			"%s order may not have original order.");
	/**
	 * The quantity messages from here through QUANTITY_OF_LEG_FRACTIONAL are fixed sentences with
	 * no specifiers.
	 */
	public static final String QUANTITY_OFFSET_ZERO = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.QuantityOffsetZero",
			"The quantity offset of an order may not be zero.");
	public static final String QUANTITY_ZERO = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.QuantityZero",
			"The quantity of an order may not be zero.");
	public static final String LINKED_QUANTITY_ORDER_ONLY_ONE_LEG = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.LinkedQuantityOrderOnlyOneLeg",
			"Linked quantity order must have only one leg.");
	public static final String MANUAL_QUANTITY_OFFSET_QUANTITY = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ManualQuantityOffsetQuantity",
			"Manual quantity offset of an order must equals quantity of this order.");
	public static final String QUANTITY_FRACTIONAL = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.QuantityFractional",
			"The quantity of an order may not be fractional.");
	public static final String QUANTITY_NORMALIZED = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.QuantityNormalized",
			"The quantity of an order must be normalized.");
	public static final String QUANTITY_OF_LEG_FRACTIONAL = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.QuantityOfLegFractional",
			"The quantity of a leg may not be fractional.");
	/**
	 * %d takes the maximum tag length as an integer. For example, 20 gives "Tag may not have more
	 * than 20 characters."
	 */
	public static final String TAG_MORE_THAN_CHARACTERS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.TagMoreThanCharacters",
			"Tag may not have more than %d characters.");
	/**
	 * The pair-trading messages through PAIR_ORDER_SINGLE_LEG take no arguments.
	 */
	public static final String PAIR_TRADING_CONDITION = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.PairTradingCondition",
			"Pair trading condition must be defined for PAIR group type orders");
	public static final String ORDER_ID_EITHER_SELL_OR_BUY = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderIdEitherSellOrBuy",
			"Order ID must be either sell order ID or buy order ID of condition");
	public static final String PAIR_ORDER_MARKET = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.PairOrderMarket",
			"Pair order must be MARKET");
	public static final String PAIR_ORDER_SINGLE_LEG = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.PairOrderSingleLeg",
			"Pair order must has single leg");
	/**
	 * %s receives the instrument that is not trading; the rest of the sentence is fixed.
	 */
	public static final String PAIR_ONLY_FOR_INSTRUMENTS_TRADING = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.PairOnlyForInstrumentsTrading",
			"Instrument %s is not tradable. Orders in 'Pair' could only sent for instruments that are currently trading.");
	/**
	 * Opposite case of PAIR_TRADING_CONDITION: the condition must not be present when the group
	 * type is not PAIR.
	 */
	public static final String PAIR_TRADING_CONDITION_NON_PAIR = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.PairTradingConditionNonPair",
			"Pair trading condition must not be defined for non PAIR group type orders");
	/**
	 * The three group-type messages take no arguments. The second and third cover the two opposite
	 * cases: orderGroupId present with type NONE, and orderGroupId absent with a type other than
	 * NONE.
	 */
	public static final String GROUP_TYPE_NULL = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.GroupTypeNull",
			"Group type could not be null");
	public static final String GROUP_TYPE_NOT_NONE_IF_GROUP_DEFINED = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.GroupTypeNotNoneIfGroupDefined",
			"Group type must not be NONE if orderGroupId is defined");
	public static final String GROUP_TYPE_NONE_IF_GROUP_NOT_DEFINED = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.GroupTypeNoneIfGroupNotDefined",
			"Group type must be NONE if orderGroupId is not defined");
	/**
	 * %s is the order kind; this is the opposite of ORDER_MAY_NOT_HAVE_PRICE below.
	 */
	public static final String ORDER_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPrice",
			"%s order must have a price.");
	/**
	 * %s is the order kind that may not carry a price offset.
	 */
	public static final String ORDER_PRICE_OFFSET = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPriceOffset",
			"%s order may not have a price offset.");
	/**
	 * Two positional arguments, both placed before the word order.
	 * String.format(SPECIFIC_ORDER_PRICE, "BUY", "MARKET") gives "BUY MARKET order may not have a
	 * price."
	 */
	public static final String SPECIFIC_ORDER_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SpecificOrderPrice",
			"%1$s %2$s order may not have a price.");
	/**
	 * Same two-argument shape as SPECIFIC_ORDER_PRICE, for a required price offset.
	 */
	public static final String SPECIFIC_ORDER_PRICE_OFFSET = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SpecificOrderPriceOffset",
			"%1$s %2$s order must have a price offset.");
	/**
	 * Same two-argument shape, for a required trigger order.
	 */
	public static final String SPECIFIC_ORDER_TRIGGER_ORDER = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SpecificOrderTriggerOrder",
			"%1$s %2$s order must have a trigger order.");
	/**
	 * Same two-argument shape, for a required trigger rule set or stop.
	 */
	public static final String SPECIFIC_ORDER_TRIGGER_RULES_OR_STOP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SpecificOrderTriggerRulesOrStop",
			"%1$s %2$s order must have trigger rules or stop.");
	/**
	 * %s is the order kind. The wording is the negation of ORDER_PRICE, so pick the constant that
	 * matches the rule being checked.
	 */
	public static final String ORDER_MAY_NOT_HAVE_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderMayNotHavePrice",
			"%s order may not have a price.");
	/**
	 * Fixed sentence; no arguments.
	 */
	public static final String ONE_LEG_EXPECTED_WITH_AVG_PRC = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OneLegExpectedWithAvgPrc",
			"Exactly one leg expected with AVG PRC");
	/**
	 * The stop-related messages through ORDER_STOP_PRICE_OFFSET each take a single %s for the
	 * order kind.
	 */
	public static final String ORDER_STOP_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderStopType",
			"%s order must have a stop type.");
	public static final String ORDER_STOP_PRICE_LINK = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderStopPriceLink",
			"%s order must have a stop price link.");
	public static final String ORDER_PRICE_LINKED_TO_TRIGGER_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPriceLinkedToTriggerPrice",
			"%s order must not have a price linked to the trigger order price.");
	public static final String ORDER_STOP_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderStopPrice",
			"%s order must have a stop price.");
	public static final String ORDER_STOP_PRICE_OFFSET = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderStopPriceOffset",
			"%s order may not have a stop price offset.");
	/**
	 * This message and the two after it use the %1$s %2$s prefix of the SPECIFIC_ORDER_* price
	 * messages, so callers pass the same two arguments in the same order.
	 */
	public static final String SPECIFIC_ORDER_STOP_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SpecificOrderStopPrice",
			"%1$s %2$s order may not have a stop price.");
	public static final String SPECIFIC_ORDER_STOP_PRICE_OFFSET = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SpecificOrderStopPriceOffset",
			"%1$s %2$s order must have a stop price offset.");
	public static final String SPECIFIC_ORDER_TRIGGER_RULES = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SpecificOrderTriggerRules",
			"%1$s %2$s order must have trigger rules.");
	/**
	 * %s is the order kind that needs a stop type other than STD.
	 */
	public static final String ORDER_NON_STD_STOP_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderNonStdStopType",
			"%s order must have a non-STD stop type.");
	/**
	 * %s is the order kind; this is the negation of ORDER_STOP_PRICE.
	 */
	public static final String ORDER_MAY_NOT_HAVE_STOP_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderMayNotHaveStopPrice",
			"%s order may not have a stop price.");
	/**
	 * %s is the order kind; this is the negation of ORDER_STOP_TYPE.
	 */
	public static final String ORDER_MAY_NOT_HAVE_STOP_TYPE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderMayNotHaveStopType",
			"%s order may not have a stop type.");
	/**
	 * %s is the order kind that requires a trail stop price.
	 */
	public static final String ORDER_TRAIL_STOP_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderTrailStopPrice",
			"%s order must have a trail stop price.");
	/**
	 * This message and the next state the sign rule for trail stop prices by side: BUY rejects
	 * negative values and SELL rejects positive ones. Neither takes arguments.
	 */
	public static final String BUY_ORDER_NEGATIVE_TRAIL_STOP_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.BuyOrderNegativeTrailStopPrice",
			"BUY order may not have a negative trail stop price.");
	public static final String SELL_ORDER_POSITIVE_TRAIL_STOP_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SellOrderPositiveTrailStopPrice",
			"SELL order may not have a positive trail stop price.");
	/**
	 * The two allocation-order group messages take no arguments.
	 */
	public static final String ALLOCATION_ORDER_PART_OF_OCO_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.AllocationOrderPartOfOcoGroup",
			"Allocation order may not be a part of OCO group.");
	public static final String ALLOCATION_ORDER_PART_OF_PAIR_ORDER = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.AllocationOrderPartOfPairOrder",
			"Allocation order may not be a part of a pair order.");
	/**
	 * Generic form with %s for the order kind. The CANCEL through FUTURE OPTION messages below
	 * hard-code the kind and take no arguments.
	 */
	public static final String ORDER_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPartOfAllocationGroup",
			"%s order may not be part of allocation group.");
	/**
	 * Fixed-kind allocation-group messages run from here to
	 * FUTURE_OPTION_PART_OF_ALLOCATION_GROUP; none takes arguments.
	 */
	public static final String CANCEL_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelPartOfAllocationGroup",
			"CANCEL order may not be part of allocation group.");
	public static final String EXERCISE_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ExercisePartOfAllocationGroup",
			"EXERCISE order may not be part of allocation group.");
	public static final String AMOUNT_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.AmountPartOfAllocationGroup",
			"AMOUNT order may not be part of allocation group.");
	public static final String FUTURE_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.FuturePartOfAllocationGroup",
			"FUTURE order may not be part of allocation group.");
	public static final String FOREX_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ForexPartOfAllocationGroup",
			"FOREX order may not be part of allocation group.");
	public static final String FUND_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.FundPartOfAllocationGroup",
			"FUND order may not be part of allocation group.");
	public static final String LINKED_QTY_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.LinkedQtyPartOfAllocationGroup",
			"LINKED QUANTITY order may not be part of allocation group.");
	public static final String FUTURE_OPTION_PART_OF_ALLOCATION_GROUP = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.FutureOptionPartOfAllocationGroup",
			"FUTURE OPTION order may not be part of allocation group.");
	/**
	 * %1$s is the condition and %2$s the operator, in that order.
	 */
	public static final String CONDITION_WITH_OPERATOR = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ConditionWithOperator",
			"%1$s condition could not be used with %2$s operator");
	public static final String NON_OPTION_IN_TRAILSTOP_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.NonOptionInTrailstopConditions",
			"Only non-option instruments are allowed in trailstop conditions.");
	/**
	 * %d takes the maximum number of conditions as an integer. For example, 3 gives "Order must
	 * have at most 3 conditions."
	 */
	public static final String ORDER_AT_MOST_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderAtMostConditions",
			"Order must have at most %d conditions.");
	/**
	 * Same as ORDER_AT_MOST_CONDITIONS but for cancel conditions; %d is again an integer limit.
	 */
	public static final String ORDER_AT_MOST_CANCEL_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderAtMostCancelConditions",
			"Order must have at most %d cancel conditions.");
	/**
	 * The condition-rule messages through SINGLE_OPTION_TRAILSTOP_CONDITION take no arguments.
	 */
	public static final String SUBMIT_AND_CANCEL_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SubmitAndCancelConditions",
			"Submit and cancel conditions should be different.");
	public static final String ORDER_USE_CONDITIONS = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderUseConditions",
			"Order may not use TRADES, TRADES TWICE, and QUOTES TWICE conditions.");
	public static final String MORE_THAN_ONE_TRAILSTOP_CONDITION = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.MoreThanOneTrailstopCondition",
			"Order may not have more than one trailstop condition.");
	public static final String SINGLE_OPTION_TRAILSTOP_CONDITION = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SingleOptionTrailstopCondition",
			"Only single option order may have trailstop condition.");
	/**
	 * Fixed sentence, with no order kind, unlike the positive-price messages below.
	 */
	public static final String ORDER_FINITE_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderFinitePrice",
			"Order must have finite price.");
	public static final String AMOUNT_ORDER_POSITIVE_AMOUNT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.AmountOrderPositiveAmount",
			"AMOUNT order must have positive amount.");
	/**
	 * %s is the order kind whose limit price must be above zero.
	 */
	public static final String ORDER_POSITIVE_LIMIT_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPositiveLimitPrice",
			"%s order must have positive limit price.");
	/**
	 * %s is the order kind whose stop price must be above zero.
	 */
	public static final String ORDER_POSITIVE_STOP_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderPositiveStopPrice",
			"%s order must have positive stop price.");
	/**
	 * %1$s is the instrument and %2$s the increment. %s formats a number object with its toString,
	 * so String.format(MINIMUM_PRICE_INCREMENT, "XYZ", new BigDecimal("0.05")) shows the increment
	 * as 0.05.
	 */
	public static final String MINIMUM_PRICE_INCREMENT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.MinimumPriceIncrement",
			"The minimum price increment of instrument %1$s is %2$s. This order will not be accepted.");
	/**
	 * The cancel/replace rules through CANCEL_OR_REPLACE_ALLOCATION_SLAVE take no arguments.
	 */
	public static final String CANCEL_OR_REPLACE_DIFFERENT_ACCOUNT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrReplaceDifferentAccount",
			"Cannot cancel or replace order on different account.");
	public static final String CANCEL_OR_REPLACE_CANCEL_ORDER = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrReplaceCancelOrder",
			"Cannot cancel or replace CANCEL order.");
	public static final String REPLACE_DIFFERENT_SIDE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ReplaceDifferentSide",
			"Cannot replace with the order on the different BUY/SELL side.");
	public static final String CANCEL_OR_REPLACE_ALLOCATION_SLAVE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelOrReplaceAllocationSlave",
			"Cannot cancel or replace allocation slave order.");
	/**
	 * Fixed sentence; no arguments.
	 */
	public static final String TRIGGER_ON_ORDER_DIFFERENT_ACCOUNT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.TriggerOnOrderDifferentAccount",
			"Cannot trigger on order from different account.");
	/**
	 * %s is the time-in-force or kind of the triggering order that forbids DAY on the triggered
	 * order.
	 */
	public static final String ORDER_TRIGGERED_BY_ORDER_DAY = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderTriggeredByOrderDay",
			"Order triggered by %s  order cannot be DAY.");
	/**
	 * This message and the next two state time-in-force rules between a trigger order and the
	 * order it triggers; none takes arguments.
	 */
	public static final String ORDER_TRIGGERED_BY_EXTO_TIF_EXT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderTriggeredByExtoTifExt",
			"Order triggered by EXTO TIF cannot be EXT");
	public static final String ORDER_TRIGGERED_BY_GTC_GTC_OR_PLAIN = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderTriggeredByGtcGtcOrPlain",
			"Order triggered by GTC order must be GTC or plain MARKET order.");
	public static final String ORDER_TRIGGERED_BY_SUBMIT_SUBMIT_AT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.OrderTriggeredBySubmitSubmitAt",
			"Order triggered by SUBMIT AT order must have the same or later SUBMIT AT time.");
	/**
	 * %s receives the trigger order's type and is shown inside the closing parentheses.
	 */
	public static final String TRIGGER_ON_ORDER_HAVE_PRICE = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.TriggerOnOrderHavePrice",
			"Cannot trigger on order that does not have price (trigger order type is %s)");
	/**
	 * The OCO and pair consistency messages through SAME_PAIR_SAME_CANCEL_TIME take no arguments.
	 */
	public static final String REPLACE_SINGLE_WITH_OCO = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.ReplaceSingleWithOco",
			"Cannot replace a single order with an OCO.");
	public static final String SAME_OCO_GROUP_SAME_ACCOUNT = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SameOcoGroupSameAccount",
			"Orders in the same OCO group must have the same account.");
	public static final String SAME_OCO_GROUP_DIFFER_BY = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SameOcoGroupDifferBy",
			"Orders in the same OCO group must differ at least by instrument, side, price, type or exchange.");
	public static final String SAME_PAIR_SAME_TRIGGER_TIME = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SamePairSameTriggerTime",
			"Orders in the same pair must have same trigger time.");
	public static final String SAME_PAIR_SAME_CANCEL_TIME = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SamePairSameCancelTime",
			"Orders in the same pair must have same cancel time.");
	/**
	 * This message and the last one reject times earlier than now, for cancel-at and submit-at
	 * instructions; neither takes arguments.
	 */
	public static final String CANCEL_AT_TIME_IN_PAST = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.CancelAtTimeInPast",
			"Cancel at time cannot be in the past");
	public static final String SUBMIT_AT_TIME_IN_PAST = LocalizerHook.getString_u(
			"commonorder.data.OrderMessages.SubmitAtTimeInPast",
			"Submit at time cannot be in the past");
}
