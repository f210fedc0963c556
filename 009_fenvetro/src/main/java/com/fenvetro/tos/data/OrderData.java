/*
 * Holds one trading order's full state, including ids, links to other orders, legs, prices,
 * conditions and status, together with the rules that build, copy, normalize, validate, display
 * and serialize it. Every constructor except the copy constructor ends in the long constructor,
 * which rejects nulls and malformed CANCEL orders; copies go through setValues, which rebuilds
 * legs and conditions as new objects. verify rejects a quantity that differs from the one
 * normalized from the legs, so fillQuantity or normalize must run after any leg change and before
 * verify. Submit conditions and stop prices become AlertData whose ids pack the order id and an
 * index into the top three bits. Every instance field is transient, so writeContents and
 * readContents carry the state by hand and must stay in the same order.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.Margining;
import com.fenvetro.margining.kit.MarginingParametersValues;
import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.data.tags.MobilePlatform;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.LinkedQuantityState;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderConditionType;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderKind;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.OrderReason;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.quotes.FullQuoteAccessor;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.OrderUtil;
import com.fenvetro.tos.util.PriceSteps;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.NumberKeyIndexer;
import com.fenvetro.util.Timing;
import com.dxfeed.glossary.PriceIncrements;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.io.IOUtil.readCompactInt;
import static com.fenvetro.io.IOUtil.readCompactLong;
import static com.fenvetro.io.IOUtil.writeCompactInt;
import static com.fenvetro.io.IOUtil.writeCompactLong;
import static com.fenvetro.tos.data.tags.OrderTag.LIQUIDATION;
import static com.fenvetro.tos.enums.Currency.USD;
import static com.fenvetro.tos.enums.OrderManagementSystem.NGOMS;
import static com.fenvetro.tos.enums.OrderManagementSystem.TOS;
import static com.fenvetro.tos.enums.OrderStatus.CANCELED;
import static com.fenvetro.tos.enums.OrderStatus.CANCEL_SUCCESS;
import static com.fenvetro.tos.enums.OrderStatus.PENDING;
import static com.fenvetro.tos.enums.OrderStatus.PENDING_CANCEL;
import static com.fenvetro.tos.enums.OrderStatus.REJECTED;
import static com.fenvetro.tos.enums.OrderStatus.WORKING;
import static com.fenvetro.tos.enums.SpreadUtil.getNormalizedQuantity;
import static com.fenvetro.tos.math.TosMath.round;
import static com.fenvetro.tos.math.TosMath.round3;
import static com.fenvetro.tos.orders.audit.OrderAuditFormatter.toOrderStateAudit;
import static com.fenvetro.tos.util.DataFormatters.DEFAULT;
import static com.fenvetro.tos.util.DataFormatters.DEFAULT_HIDE_NS;
import static com.fenvetro.tos.util.DataFormatters.LOCALIZED;
import static com.fenvetro.tos.util.DataFormatters.LOCALIZED_HIDE_NS;
import static java.lang.Math.abs;

/**
 * Implements many role interfaces at once; most getters below back one of them, and the static
 * helpers work on the OrderEssence view so they also apply to other order types.
 */
public class OrderData implements OrderEssence, OrderState, OrderBookEntity, MarginableOrder, Cloneable,
    UserNoteReferencer, MulticurrencyEntity, TradingEntity, MarginableCompositeWithInstrument, Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * Default price that correctDefaultValues gives FUND orders; such orders become AMOUNT orders
     * unless MARKET, and for AMOUNT orders getCoercedComponentQuantity treats price as an amount
     * to divide by the instrument price.
     */
    public static final double FUND_PRICE = 1000;
    public static final long SIGN_BIT_TO_1 = Long.MIN_VALUE; // only the highest bit is set
    public static final long MASK_HIGH_3_BITS = 0x1FFFFFFFFFFFFFFFL; // high 3 bits are cleared, the rest are set
    /**
     * verifyQuantityFraction multiplies the quantity by one of these and demands a whole number,
     * so big crypto trades in steps of 0.1 and other crypto in steps of 0.01.
     */
    public static final double CRYPTO_BIG_MULT = 10.0; // quantity multiplier for big crypto instruments
    public static final double CRYPTO_MULT = 100.0; // quantity multiplier for other crypto instruments
    /**
     * Read once from the system property when the class loads and 0 when the property is absent;
     * getAlertIdByOrderId subtracts it and getOrderIdByAlertId adds it back, so both ends of a
     * round trip must see the same value.
     */
    @NonNls
    public static final int ALERT_ID_DECREMENT = Integer.getInteger("autogenerated_aler_id_decrement", 0);
    /**
     * Zero marks an id that is not set; getKind, getRootOrderId, decodeOrderId and the allocation
     * helpers all test against it.
     */
    public static final int ID_UNDEFINED = 0;
    /**
     * verify checks the tag against this constant, while setTag enforces the same limit with a
     * literal 40, so the two must change together.
     */
    public static final int MAX_TAG_LENGTH = 40;
    /**
     * setComments cuts longer comments to this length rather than rejecting them.
     */
    public static final int MAX_COMMENTS_LENGTH = 240;
    public static final int MAX_NOTES_TITLE_LENGTH = 240;
    /**
     * setBroker throws above a literal 20, which has to match this constant.
     */
    public static final int MAX_BROKER_LENGTH = 20;
    /**
     * verifyConditions rejects more than this many submit or cancel conditions; with three,
     * condition alert indexes run 0 to 2 and stay clear of STOP_ALERT_INDEX.
     */
    public static final int MAX_CONDITIONS_COUNT = 3;

    /**
     * Keys order book entities by getOrderId, so two entities with the same order id collide in
     * any index built with it.
     */
    public static final Indexer<Long, OrderBookEntity> ID_INDEXER = new IdIndexer();

    /**
     * Key extractor behind ID_INDEXER; its readResolve swaps any deserialized copy for the shared
     * instance, so identity comparisons against ID_INDEXER keep working after serialization.
     */
    private static final class IdIndexer extends NumberKeyIndexer<OrderBookEntity> {
        private static final long serialVersionUID = 0;

        IdIndexer() {}

        @Override
        public long getNumberKey(OrderBookEntity value) {
            return value.getOrderId();
        }

        // Keeps the singleton instance on deserialization
        private Object readResolve() {
            return ID_INDEXER;
        }
    }

    /**
     * Strips the incarnation suffix written by getEncodedOrderId: "123.2" gives "123", "123" is
     * returned as is, and null gives null.
     */
    public static String decodeOrderIdString(String encodedOrderId) {
        if (encodedOrderId == null)
            return null;
        int incarnationMarkerPosition = encodedOrderId.indexOf(INCARNATION_MARKER);
        return incarnationMarkerPosition >= 0 ? encodedOrderId.substring(0, incarnationMarkerPosition) : encodedOrderId;
    }

    /**
     * Null input gives ID_UNDEFINED; text that is not a long, such as "12a.1", throws
     * NumberFormatException from Long.parseLong.
     */
    public static long decodeOrderId(String encodedOrderId) throws NumberFormatException {
        String decodedOrderIdString = decodeOrderIdString(encodedOrderId);
        return decodedOrderIdString == null ? ID_UNDEFINED : Long.parseLong(decodedOrderIdString);
    }

    /**
     * Returns the number after the first '.', so "123.2" gives 2; no marker or null input gives 0,
     * and text after the marker that is not an int throws.
     */
    public static int decodeIncarnation(String encodedOrderId) throws NumberFormatException {
        if (encodedOrderId == null)
            return 0;
        int incarnationMarkerPosition = encodedOrderId.indexOf(INCARNATION_MARKER);
        return incarnationMarkerPosition >= 0 ? Integer.parseInt(encodedOrderId.substring(incarnationMarkerPosition + 1)) : 0;
    }

    /**
     * Overload that takes the dollar value from the order's first leg through getDV.
     */
    public static double getReturnOnCapital(OrderManagementSystem oms, FullQuoteAccessor fullQuote,
        MarginablePricing pricing, OrderData order, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        double dv = order.getDV();
        return getReturnOnCapital(oms, fullQuote, pricing, order, coercedStrikeCalculator, dv);
    }

    /**
     * Return on capital is mark times dv divided by the negated buying-power effect that Margining
     * reports after regrouping the order with default parameters. A mark of 2, dv 100 and a BP
     * effect of -400 give 200 / 400 = 0.5. Any result above 1000 in magnitude, including a
     * division by a zero effect with non-zero returns, becomes positive infinity.
     */
    public static double getReturnOnCapital(OrderManagementSystem oms, FullQuoteAccessor fullQuote,
        MarginablePricing pricing, MarginableOrder order, CoercedStrikeCalculator coercedStrikeCalculator, double dv) {
        double returns = fullQuote.getMark(oms) * dv;
        Margining margining = Margining.getInstance(coercedStrikeCalculator);
        // regroupOrder has to run before getBPEffect, which then reports the effect of this order
        // under the given pricing.
        margining.regroupOrder(MarginingParametersValues.DEFAULT, pricing, order);
        double roc = returns / -margining.getBPEffect();
        roc = Math.abs(roc) > 1000 ? Double.POSITIVE_INFINITY : roc;
        return roc;
    }

    /**
     * Resolves stop types that depend on the order: BID_ASK becomes a side-specific type chosen by
     * the editing model, and STD on a trailing stop becomes MARK; any other type comes back
     * unchanged.
     */
    public static StopType apply(StopType stopType, OrderData order) {
        if (stopType == StopType.BID_ASK)
            return OrderEditingModel.getStopTypeByOrderSide(order);
        if (order.getType().isTrailStop() && stopType == StopType.STD)
            return StopType.MARK;
        return stopType;
    }

    /**
     * Both linked-price helpers anchor on the base order's getBasePrice, so a STOP base order
     * contributes its stop price and any other type its limit price.
     */
    public static double calculateLinkedEquityPrice(PriceLink priceLink, OrderData order, OrderData baseOrder,
        double offset, boolean roundingEnabled) {
        return priceLink.calculateLinkedEquityPrice(order, baseOrder.getBasePrice(), offset, roundingEnabled);
    }

    public static double calculateLinkedPrice(PriceLink priceLink, OrderData order, OrderData baseOrder, double offset) {
        return priceLink.calculateLinkedPrice(order, baseOrder.getBasePrice(), offset);
    }

    /**
     * A plain STOP order has no limit price to anchor on, so its stop price stands in.
     */
    private double getBasePrice() {
        return type == OrderType.STOP ? stopPrice : price;
    }

    @NotNull
    public OrderSide getOrderSide() {
        return OrderSide.getOrderSide(getQuantity());
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * True when any leg opens a short equity position, which needs an equity instrument, a
     * negative leg quantity and an OPENING effect on the same leg.
     */
    public boolean hasEquityLoan() {
        return hasLegThat(leg -> leg.getInstrument().isEquity() && leg.getQuantity() < 0 &&
            leg.getPositionEffect() == PositionEffect.OPENING);
    }

    public boolean hasLegThat(Predicate<OrderLeg> predicate) {
        return getLegs().stream().anyMatch(predicate);
    }

    public boolean isForexNonCommission() {
        return getType().isRollover() || getType() == OrderType.CONVERSION;
    }

    /**
     * Variant without a timing context: MOC and LOC end at a fixed TimeDef constant, otherwise the
     * smallest leg end-of-trading offset capped at one day, which is also the result for an order
     * with no legs.
     */
    @Deprecated
    public static long computeEndOfTradingTime(OrderEssence oe) {
        if (oe.getType() == OrderType.MOC || oe.getType() == OrderType.LOC)
            return TimeDef.END_MOC_LOC;
        long endTimeOffset = 86400000L; // one day in millis
        for (int i = 0; i < oe.getLegsCount(); i++)
            endTimeOffset = Math.min(endTimeOffset, oe.getLeg(i).getInstrument().getEndOfTradingTime());
        return endTimeOffset;
    }

    /**
     * Picks the end of the current trading window by priority: MOC or LOC type first, then the ETH
     * or EXTO TTL schedules, and only then the earliest end among the legs. With no legs the loop
     * leaves Long.MAX_VALUE, which getExpirationTimeImpl would pass on unchanged.
     */
    public static long computeEndOfTradingTime(TimingContext ctx, OrderEssence oe, long time) {
        if (oe.getType() == OrderType.MOC || oe.getType() == OrderType.LOC)
            return ctx.getSchedule(TimingKey.MOC_LOC_TRADING).getNextEndTime(time);
        if (oe.getTTL() == OrderTTL.ETH) {
            // ETH is always treated as CBOE here.
            return ctx.getSchedule(TimingKey.CBOE_ETH_TRADING).getNextEndTime(time);
        }
        if (oe.getTTL() == OrderTTL.EXTO) {
            return ctx.getSchedule(TimingKey.EXTO_TRADING).getNextEndTime(time);
        }
        long end = Long.MAX_VALUE;
        for (OrderLeg leg : oe.getLegs())
            end = Math.min(end, leg.getInstrument().getEndOfTradingTime(ctx, time));
        return end;
    }

    /**
     * Separates order id and incarnation in encoded ids; getEncodedOrderId writes a literal '.'
     * instead of this constant, so both must change together.
     */
    public static final transient char INCARNATION_MARKER = '.';
    /**
     * Lot size isValidForexQuantity uses for external orders in place of the forex feed's lot
     * size.
     */
    private static final transient int EXTERNAL_FOREX_LOT_SIZE = 1000;
    /**
     * Alert index reserved for the stop alert; getAlertForIndex routes it to getStopAlert and
     * every other index to the submit conditions.
     */
    public static final transient int STOP_ALERT_INDEX = 3;
    /**
     * Replacement labels: TLTC and U R OUT replace REJECTED and CANCEL_SUCCESS on CANCEL orders,
     * and TRIGGERED marks orders whose linked quantity base was activated, in getGUIStatusObject
     * and getGUIStatusNameOnly.
     */
    private static final transient LocalizableString TLTC_GUI_STATUS = new LocalizableString(
        "commonorder.data.OrderData.TltcGuiStatus", "TLTC");
    private static final transient LocalizableString U_R_OUT_GUI_STATUS = new LocalizableString(
        "commonorder.data.OrderData.UROutGuiStatus", "U R OUT");
    private static final transient LocalizableString TRIGGERED_GUI_STATUS = new LocalizableString(
        "commonorder.data.OrderData.TrigeredGuiStatus", "TRIGGERED");

    /**
     * Every instance field is transient, so default Java serialization writes none of them;
     * writeContents and readContents carry the state by hand, and a new field must be added there
     * and to setValues if copies are to keep it.
     */
    protected transient long orderId;
    protected transient long refOrderId;
    protected transient long ticketId;
    /**
     * Non-zero when the order belongs to a group; fixOrderGroupType keeps orderGroupType
     * consistent with it whenever it is set through the constructor or setOrderGroupId.
     */
    protected transient long orderGroupId;
    protected transient long cancelGroupId;
    protected transient long triggerOrderId;
    protected transient long allocOrderId;
    protected transient long originOrderId;
    protected transient long replaceOrderId;
    protected transient long orderStrategyId;
    protected transient long triggerTime;
    protected transient long cancelTime;
    protected transient long time;
    protected transient long closeTime;
    protected transient AccountKey accountKey;
    /**
     * applyOrderState refuses any incoming state whose version is lower than this.
     */
    protected transient int version;
    @Nullable
    protected transient String tag;
    protected transient Spread spread;
    protected transient OrderType type;
    protected transient OrderTTL ttl;
    protected transient BillingPlan billingPlan;
    protected transient OrderSpecialInstruction specialInstruction = OrderSpecialInstruction.NONE;
    protected transient OrderGroupType orderGroupType;
    protected transient Routing routing;
    protected transient long routeTime;
    protected transient Exchange exchange;
    protected transient Exchange originalExchange;
    protected transient OrderStatus status;
    private transient String comments;
    protected transient String broker;
    protected transient QuantityLink quantityLink;
    /**
     * For linked quantities this is the offset from the link base; for a MAN link
     * getQuantityOffset ignores it and returns quantity.
     */
    protected transient double quantityOffset;
    /**
     * Signed total: positive buys, negative sells; normally the normalized value that fillQuantity
     * derives from the legs.
     */
    protected transient double quantity;
    protected transient double filledQuantity;
    protected transient double workingQuantity;
    protected transient PriceLink priceLink;
    protected transient double priceOffset;
    /**
     * NaN when the type has no limit price or when priceLink is not MAN, as correctPricesByType
     * sets and verifyLimitPrice demands; AMOUNT orders keep their amount here.
     */
    protected transient double price;
    protected transient PriceLink stopPriceLink;
    protected transient double stopPriceOffset;
    /**
     * Follows the same rule as price against stopPriceLink, except that trailing stops always hold
     * NaN here and carry the stop in stopPriceOffset.
     */
    protected transient double stopPrice;
    protected transient StopType stopType;
    private transient OrderGroupType cancelledGroupType;
    /**
     * Start price for trailing conditions in getConditionAlert; correctPricesByType and
     * createNewSimilarOrder reset it to NaN.
     */
    protected transient double conditionPrice;
    private transient int userNoteId; // link reference
    /**
     * EMPTY_LEGS stands for no legs; setLegs fills the array with new OrderLeg objects and clears
     * legsList, which caches a view of this array.
     */
    protected transient OrderLeg[] legs = OrderLeg.EMPTY_LEGS;
    /**
     * Submit conditions; each one's array position is the index packed into its alert id by
     * getConditionAlert.
     */
    protected transient OrderCondition[] conditions = OrderCondition.EMPTY_CONDITIONS;
    protected transient OrderCondition[] cancelConditions = OrderCondition.EMPTY_CONDITIONS;
    protected transient PairTradingCondition pairTradingCondition;
    /**
     * Incremented by reincarnate and appended to the encoded order id after the marker.
     */
    protected transient int incarnation;
    private transient boolean sellout;
    private transient boolean brokerEntered;
    private transient boolean solicited;
    private transient boolean discretionary;
    // Time when the order was switched to manual routing
    private transient long manualRouteTime;
    /**
     * Set on both sides by markOvernightCancel; while the status is active it makes
     * getStatusToShow report CANCELED, or CANCEL_SUCCESS for the cancel order.
     */
    private transient boolean overnightCancel;

    /**
     * Lazily built views over the arrays above; each setter that replaces an array sets its view
     * back to null so the next getter rebuilds it.
     */
    private transient List<OrderLeg> legsList;
    private transient List<OrderCondition> conditionsList;
    private transient List<OrderCondition> cancelConditionsList;
    private transient OrderAllocationGroup allocationGroup;

    private transient long externalOrderId;
    private transient long externalRefOrderId;
    private transient long externalTriggerOrderId;
    private transient long externalGroupOrderId;
    private transient long externalAnchorOrderId;
    @Deprecated
    private transient long externalNoteGroupOrderId;
    private transient int tradeOfferId;
    private transient boolean virtual;
    private transient boolean pendingValidation;
    private transient UserKey senderUserKey = UserKey.UNDEFINED;
    private transient OrderReason reason;

    /**
     * NaN until setPositionBalance stores a value.
     */
    private transient double positionBalance = Double.NaN;
    /**
     * Moves forward through setLinkedQtyState; once BASE_ACTIVATED or ACTIVATED it can no longer
     * change to another state.
     */
    private transient LinkedQuantityState linkedQtyState = LinkedQuantityState.NONE;
    /**
     * Explicit NG OMS marker; isNgOms() also returns true for a defined NG OMS account even when
     * this flag is false.
     */
    private transient boolean isNgOms;
    private transient boolean isAnalysePositionCloseTrade;
    /**
     * Shared by every instance: when true, getStatusToShow, getGUIComments and getGUIOrderId show
     * the raw status, comments and encoded id.
     */
    private static transient boolean showTrueStatus;
    private transient double projectedCommission;

    // Allows 4 decimal places in quantity.
    private transient boolean allow4dpInQty;

    /**
     * Builds a CANCEL order that refers to refOrderId, taking every other value from the defaults
     * of the three-argument constructor.
     */
    public OrderData(long refOrderId) {
        this(refOrderId, Spread.CANCEL, OrderType.CANCEL);
    }

    public OrderData(Spread spread, OrderType type) {
        this(spread, type, Collections.emptyList());
    }

    /**
     * Builds an unplaced order from the given legs: position effects are reset to UNDEFINED and
     * quantity, working quantity and offset are derived from the copied legs.
     */
    public OrderData(Spread spread, OrderType type, List<? extends CompositeLeg> legs) {
        this(ID_UNDEFINED, spread, type);
        setLegs(legs);
        for (int i = 0; i < this.legs.length; i++)
            this.legs[i].setPositionEffect(PositionEffect.UNDEFINED);
        // Has to follow setLegs, because the quantity is normalized from the legs just copied.
        fillQuantity();
    }

    /**
     * Fills the remaining values with defaults: no ids, the current trading time, an undefined
     * account, DAY TTL, regular billing, default routing, BEST exchange, SUBMITTING status, MAN
     * links with NaN prices and offsets, and STD stop type; correctDefaultValues then adjusts
     * forex and fund orders.
     */
    public OrderData(long refOrderId, Spread spread, OrderType type) {
        this(0, refOrderId, 0, 0, 0, 0, 0, 0, TradingTime.getMillis(), 0, AccountKey.UNDEFINED, 0, null, spread, type,
            OrderTTL.DAY, BillingPlan.REGULAR, Routing.DEFAULT, Exchange.BEST, OrderStatus.SUBMITTING, null,
            ID_UNDEFINED, null, 0, 0, 0, PriceLink.MAN, Double.NaN, Double.NaN, PriceLink.MAN, Double.NaN, Double.NaN,
            StopType.STD, Double.NaN, 0, 0, 0, 0, ID_UNDEFINED, false, OrderGroupType.NONE, null);
        correctDefaultValues();
    }

    /**
     * Main constructor that all others except the copy constructor end in. It rejects a null type
     * and any null among account, spread, TTL, billing plan, routing, exchange, status and both
     * price links, and requires a CANCEL order to have both CANCEL spread and type and, unless its
     * account is NG OMS, a reference to another order.
     */
    public OrderData(long orderId, long refOrderId, long ticketId, long orderGroupId, long triggerOrderId,
        long allocOrderId, long triggerTime, long cancelTime, long time, long closeTime, AccountKey accountKey,
        int version, @Nullable String tag, Spread spread, OrderType type, OrderTTL ttl,
        BillingPlan billingPlan, Routing routing, Exchange exchange, OrderStatus status,
        String comments, int userNoteId, String broker, double quantity, double filledQuantity,
        double workingQuantity, PriceLink priceLink, double priceOffset, double price, PriceLink stopPriceLink,
        double stopPriceOffset, double stopPrice, StopType stopType, double conditionPrice,
        int incarnation, long routeTime, long originOrderId, long replaceOrderId, int tradeOfferId,
        boolean pendingValidation, OrderGroupType orderGroupType, OrderReason reason)
    {
        if (type == null)
            throw new NullPointerException("type");

        if (accountKey == null || spread == null || ttl == null || billingPlan == null || routing == null
            || exchange == null || status == null || priceLink == null || stopPriceLink == null) {
            throw new NullPointerException();
        }

        if (spread == Spread.CANCEL || type == OrderType.CANCEL) {
            if (spread != Spread.CANCEL || type != OrderType.CANCEL)
                throw new IllegalArgumentException("CANCEL order must have both spread and type of CANCEL.");

            if (!accountKey.isNgOmsAccount() && refOrderId == ID_UNDEFINED) // undefined reference is allowed for NG OMS accounts
                throw new IllegalArgumentException("CANCEL order must refer some other order.");

        }

        this.orderId = orderId;
        this.refOrderId = refOrderId;
        this.ticketId = ticketId;
        this.orderGroupId = orderGroupId;
        this.cancelGroupId = ID_UNDEFINED;
        this.triggerOrderId = triggerOrderId;
        this.allocOrderId = allocOrderId;
        this.originOrderId = originOrderId;
        this.replaceOrderId = replaceOrderId;
        this.triggerTime = triggerTime;
        this.cancelTime = cancelTime;
        this.time = time;
        this.closeTime = closeTime;
        // The stored key goes through AccountKey.toAccountKey rather than being kept as passed;
        // setAccountKey does the same.
        this.accountKey = AccountKey.toAccountKey(accountKey);
        this.version = version;
        this.tag = tag;
        this.spread = spread;
        this.type = type;
        this.orderGroupType = orderGroupType;
        this.ttl = ttl;
        this.billingPlan = billingPlan;
        this.routing = routing;
        this.exchange = exchange;
        this.status = status;
        this.comments = comments;
        this.userNoteId = userNoteId;
        this.broker = broker;

        // Starts with a MAN quantity link whose offset equals the quantity.
        setLinkedQuantity(QuantityLink.MAN, quantity);
        // Assigned directly, bypassing the rounding in setQuantity, so the value is kept exactly
        // as given.
        this.quantity = quantity;

        this.filledQuantity = filledQuantity;
        this.workingQuantity = workingQuantity;

        this.priceLink = priceLink;
        this.priceOffset = priceOffset;
        this.price = price;
        this.stopPriceLink = stopPriceLink;
        this.stopPriceOffset = stopPriceOffset;
        this.stopPrice = stopPrice;
        this.stopType = stopType;
        this.conditionPrice = conditionPrice;
        this.allocationGroup = null;

        this.incarnation = incarnation;
        this.routeTime = routeTime;
        this.tradeOfferId = tradeOfferId;
        this.pendingValidation = pendingValidation;
        // Reconciles group type with group id: NONE with group 7 becomes OCO, and OCO with group 0
        // becomes NONE.
        fixOrderGroupType();

        this.reason = reason;
    }

    /**
     * Field initializers run before setValues, so any field setValues does not copy keeps its
     * initial default in the copy.
     */
    public OrderData(OrderData order) {
        setValues(order);
    }

    @Override
    public OrderData copy() {
        return new OrderData(this);
    }

    /**
     * Copies field by field. Spread is assigned before setLegs because sortLegs leaves MIXED
     * spreads unsorted, and legs and conditions go through their setters so the copy gets new leg
     * and condition objects and empty list caches, while accountKey, allocationGroup and
     * pairTradingCondition are shared references. manualRouteTime, overnightCancel,
     * originalExchange, projectedCommission and isAnalysePositionCloseTrade are not copied.
     */
    protected void setValues(OrderData order) {
        orderId = order.orderId;
        refOrderId = order.refOrderId;
        ticketId = order.ticketId;
        orderGroupId = order.orderGroupId;
        cancelGroupId = order.cancelGroupId;
        triggerOrderId = order.triggerOrderId;
        allocOrderId = order.allocOrderId;
        originOrderId = order.originOrderId;
        replaceOrderId = order.replaceOrderId;
        orderStrategyId = order.orderStrategyId;
        triggerTime = order.triggerTime;
        cancelTime = order.cancelTime;
        time = order.time;
        closeTime = order.closeTime;
        accountKey = order.accountKey;
        version = order.version;
        tag = order.tag;
        spread = order.spread;
        type = order.type;
        ttl = order.ttl;
        billingPlan = order.billingPlan;
        routing = order.routing;
        exchange = order.exchange;
        status = order.status;
        comments = order.comments;
        userNoteId = order.userNoteId;
        broker = order.broker;
        quantityLink = order.quantityLink;
        quantityOffset = order.quantityOffset;
        linkedQtyState = order.linkedQtyState;
        quantity = order.quantity;
        filledQuantity = order.filledQuantity;
        workingQuantity = order.workingQuantity;
        priceLink = order.priceLink;
        priceOffset = order.priceOffset;
        price = order.price;
        stopPriceLink = order.stopPriceLink;
        stopPriceOffset = order.stopPriceOffset;
        stopPrice = order.stopPrice;
        stopType = order.stopType;
        specialInstruction = order.specialInstruction;
        cancelledGroupType = order.cancelledGroupType;
        conditionPrice = order.conditionPrice;
        incarnation = order.incarnation;
        setLegs(order.getLegs());
        setConditions(order.getConditions());
        setCancelConditions(order.getCancelConditions());
        allocationGroup = order.allocationGroup;
        externalOrderId = order.externalOrderId;
        externalRefOrderId = order.externalRefOrderId;
        externalAnchorOrderId = order.externalAnchorOrderId;
        externalGroupOrderId = order.externalGroupOrderId;
        externalTriggerOrderId = order.externalTriggerOrderId;
        externalNoteGroupOrderId = order.externalNoteGroupOrderId;
        routeTime = order.routeTime;
        virtual = order.virtual;
        pendingValidation = order.pendingValidation;
        tradeOfferId = order.tradeOfferId;
        orderGroupType = order.orderGroupType;
        pairTradingCondition = order.pairTradingCondition;
        reason = order.reason;
        senderUserKey = order.senderUserKey;
        sellout = order.sellout;
        brokerEntered = order.brokerEntered;
        solicited = order.solicited;
        discretionary = order.discretionary;
        positionBalance = order.positionBalance;
        isNgOms = order.isNgOms;
        allow4dpInQty = order.allow4dpInQty;
    }

    /**
     * Builds a fresh, unplaced order shaped like this one, with the same legs, TTL, links, stop
     * type and conditions but no ids, status or fills. Returns null for CANCEL orders and for
     * flatten orders whose linked quantity still needs activation.
     */
    @Override
    public OrderData createNewSimilarOrder() {
        if (isCancel())
            return null;

        if (isFlatten() && isNeedActivatedLinkedQty())
            return null;

        OrderData order = new OrderData(spread, type, getLegs());
        order.setNgOms(isNgOms);
        order.triggerTime = this.triggerTime;
        order.cancelTime = this.cancelTime;
        order.ttl = this.ttl;
        order.billingPlan = this.billingPlan;
        order.priceLink = this.priceLink;
        order.priceOffset = this.priceOffset;
        order.stopPriceLink = this.stopPriceLink;
        order.stopPriceOffset = this.stopPriceOffset;
        // The new order's quantity is normalized again from the legs and can differ from this one,
        // so prices are rescaled to keep price times quantity equal: price 1.50 at quantity 10
        // with a new quantity of 5 gives round(1.50 * 10 / 5) = 3.00. A zero on either side skips
        // the rescale.
        if (this.quantity != order.quantity && this.quantity != 0 && order.quantity != 0) {
            order.price = round(this.price * this.quantity / order.quantity);
            order.stopPrice = round(this.stopPrice * this.quantity / order.quantity);
        } else {
            order.price = this.price;
            order.stopPrice = this.stopPrice;
        }
        // Trailing stops carry their stop as stopPriceOffset, and correctPricesByType also keeps
        // their stopPrice at NaN.
        if (this.type.isTrailStop())
            order.stopPrice = Double.NaN;
        order.stopType = this.stopType;
        order.cancelledGroupType = this.cancelledGroupType;
        // The trail start price belongs to the old order's life, so the new order starts without
        // one.
        order.conditionPrice = Double.NaN;
        order.setConditions(this.getConditions());
        order.setCancelConditions(this.getCancelConditions());

        // Condition methods are remapped on the new order: SINGLE_LAST and DOUBLE_LAST become
        // MARK, and DOUBLE_QUOTE becomes ASK for a LESS_OR_EQUAL operator and BID for any other.
        // setConditions built new condition objects, so this order's conditions stay as they were.
        for (int i = 0; i < order.conditions.length; i++) {
            OrderCondition cond = order.conditions[i];
            if (cond.getMethod() == OrderConditionMethod.SINGLE_LAST ||
                cond.getMethod() == OrderConditionMethod.DOUBLE_LAST)
            {
                cond.setMethod(OrderConditionMethod.MARK);
            }
            if (cond.getMethod() == OrderConditionMethod.DOUBLE_QUOTE) {
                cond.setMethod(cond.getOperator() == ConditionOperator.LESS_OR_EQUAL ? OrderConditionMethod.ASK : OrderConditionMethod.BID);
            }
        }

        order.specialInstruction = this.specialInstruction;

        // The exchange is kept only when the editing model still offers it for the new order;
        // otherwise it falls back to BEST.
        order.exchange = OrderEditingModel.getInstance(order).getExchanges().contains(this.exchange) ? this.exchange : Exchange.BEST;
        order.reason = reason;

        // A linked quantity is carried over only while it is not yet ACTIVATED; otherwise the new
        // order gets a MAN link fixed at this order's quantity, and for FUND orders leg 0 gets
        // that quantity directly.
        if (this.quantityLink != QuantityLink.MAN && this.linkedQtyState != LinkedQuantityState.ACTIVATED) {
            order.quantityLink = this.quantityLink;
            order.quantityOffset = this.quantityOffset;

        } else {
            order.quantityLink = QuantityLink.MAN;
            order.quantityOffset = this.quantity;
            if (spread == Spread.FUND)
                order.getLeg(0).setQuantity(this.quantity);
        }
        // The new order's link has not been activated, whatever state this one reached.
        order.linkedQtyState = LinkedQuantityState.NONE;

        order.orderStrategyId = orderStrategyId;
        order.tag = tag;
        order.isNgOms = isNgOms;
        order.brokerEntered = brokerEntered;
        return order;
    }

    /**
     * Returns a copy stripped of account, ticket and grouping ids, allocation, billing, routing,
     * tag, comments, note and trade offer, with every leg's position effect reset; orderId,
     * prices, legs and status are kept. Throws for CANCEL orders.
     */
    public OrderData createPublicOrder() {
        if (isCancel())
            throw new IllegalStateException("CANCEL order has no public representation.");

        OrderData order = new OrderData(this);
        // Reset internal fields
        order.refOrderId = ID_UNDEFINED;
        order.ticketId = 0;
        order.orderGroupId = 0;
        order.cancelGroupId = 0;
        order.triggerOrderId = 0;
        order.allocOrderId = 0;
        order.originOrderId = 0;
        order.allocationGroup = null;
        order.accountKey = AccountKey.UNDEFINED;
        order.version = 0;
        order.tag = null;
        order.billingPlan = BillingPlan.REGULAR;
        order.setRouting(Routing.DEFAULT);
        order.comments = null;
        order.userNoteId = ID_UNDEFINED;
        // Reset position effect
        for (int i = 0; i < order.legs.length; i++)
            order.legs[i].setPositionEffect(PositionEffect.UNDEFINED);
        order.externalRefOrderId = 0;
        order.tradeOfferId = 0;
        order.pendingValidation = false;
        return order;
    }

    /**
     * True when the order flag is set or any leg allows four decimals; setQuantity,
     * setFilledQuantity and setWorkingQuantity read it, so the legs should be in place before
     * those setters run.
     */
    @Override
    public boolean is4dpInQtyAllowed() {
        return allow4dpInQty || getLegs().stream().anyMatch(orderLeg -> orderLeg.is4dpInQtyAllowed());
    }

    public void setAllow4dpInQty(boolean allow4dpInQty) {
        this.allow4dpInQty = allow4dpInQty;
    }

    public boolean isSellout() {
        return sellout;
    }

    public void setSellout(boolean sellout) {
        this.sellout = sellout;
    }

    public boolean isBrokerEntered() {
        return brokerEntered;
    }

    public void setBrokerEntered(boolean brokerEntered) {
        this.brokerEntered = brokerEntered;
    }

    public long getManualRouteTime() {
        return manualRouteTime;
    }

    /**
     * Zero means the order was never switched to manual routing; setRouting stamps the time when
     * it is.
     */
    public boolean isManualRoute() {
        return manualRouteTime != 0;
    }

    public void resetManualRouteTime() {
        manualRouteTime = 0;
    }

    public void setManualRouteTime(long manualRouteTime) {
        this.manualRouteTime = manualRouteTime;
    }

    public boolean isSolicited() {
        return solicited;
    }

    public void setSolicited(boolean solicited) {
        this.solicited = solicited;
    }

    public boolean isDiscretionary() {
        return discretionary;
    }

    public void setDiscretionary(boolean discretionary) {
        this.discretionary = discretionary;
    }

    /**
     * Applies a server-side state to this same order: throws when the order ids differ, returns
     * false and changes nothing when the state's version is lower, and otherwise copies the
     * mutable fields, also on an equal version. User note, condition price and reason are compared
     * by hasSameOrderState but not applied here.
     */
    public boolean applyOrderState(OrderState state) {
        if (getOrderId() != state.getOrderId())
            throw new IllegalArgumentException("Trying to apply state of another order: " + state);
        if (getVersion() > state.getVersion())
            return false;
        // setCloseTime raises a non-zero close time to at least this order's existing time.
        setCloseTime(state.getCloseTime());
        setVersion(state.getVersion());
        setRouting(state.getRouting());
        setExchange(state.getExchange());
        setStatus(state.getStatus());
        setComments(state.getComments());
        setBroker(state.getBroker());
        setFilledQuantity(state.getFilledQuantity());
        setWorkingQuantity(state.getWorkingQuantity());
        setPrice(state.getPrice());
        setStopPrice(state.getStopPrice());
        setIncarnation(state.getIncarnation());
        setLinkedQtyState(state.getLinkedQtyState());
        setPendingValidation(state.isPendingValidation());
        return true;
    }

    /**
     * Compares the state fields one by one, using TosMath.equals for strings and prices, and
     * throws when the state belongs to another order. Version is not compared, so states at
     * different versions with equal fields count as the same.
     */
    public boolean hasSameOrderState(OrderState state) {
        if (getOrderId() != state.getOrderId())
            throw new IllegalArgumentException("Trying to check state of another order: " + state);

        return getCloseTime() == state.getCloseTime()
            && getRouting() == state.getRouting()
            && getExchange() == state.getExchange()
            && getStatus() == state.getStatus()
            && TosMath.equals(getComments(), state.getComments())
            && TosMath.equals(getBroker(), state.getBroker())
            && getFilledQuantity() == state.getFilledQuantity()
            && getWorkingQuantity() == state.getWorkingQuantity()
            && TosMath.equals(getPrice(), state.getPrice())
            && getUserNoteId() == state.getUserNoteId()
            && TosMath.equals(getStopPrice(), state.getStopPrice())
            && getIncarnation() == state.getIncarnation()
            && TosMath.equals(getConditionPrice(), state.getConditionPrice())
            && getReason() == state.getReason()
            && getLinkedQtyState() == state.getLinkedQtyState();
    }

    /**
     * Same comparison as hasSameOrderState without the order id guard and without status, so a
     * state of another order or with another status can still match.
     */
    public boolean isSimilarOrder(OrderState state) {
        return getCloseTime() == state.getCloseTime()
            && getRouting() == state.getRouting()
            && getExchange() == state.getExchange()
            && TosMath.equals(getComments(), state.getComments())
            && TosMath.equals(getBroker(), state.getBroker())
            && getFilledQuantity() == state.getFilledQuantity()
            && getWorkingQuantity() == state.getWorkingQuantity()
            && TosMath.equals(getPrice(), state.getPrice())
            && getUserNoteId() == state.getUserNoteId()
            && TosMath.equals(getStopPrice(), state.getStopPrice())
            && getIncarnation() == state.getIncarnation()
            && TosMath.equals(getConditionPrice(), state.getConditionPrice())
            && getReason() == state.getReason()
            && getLinkedQtyState() == state.getLinkedQtyState();
    }

    @Override
    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    @Override
    public long getRefOrderId() {
        return refOrderId;
    }

    /**
     * The referenced order's id when one is set, else this order's own id.
     */
    public long getRootOrderId() {
        return getRefOrderId() != ID_UNDEFINED ? getRefOrderId() : getOrderId();
    }

    /**
     * A CANCEL order must keep a positive reference here; the constructor accepts an undefined one
     * for NG OMS accounts, but this setter does not.
     */
    public void setRefOrderId(long refOrderId) {
        if ((spread == Spread.CANCEL || type == OrderType.CANCEL) && refOrderId <= 0)
            throw new IllegalArgumentException("CANCEL order must refer some other order.");
        this.refOrderId = refOrderId;
    }

    @Override
    public long getTicketId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    @Override
    public long getOrderGroupId() {
        return orderGroupId;
    }

    public void setOrderGroupId(long orderGroupId) {
        this.orderGroupId = orderGroupId;
        // Re-derives the group type, so clearing the id to 0 also clears the type, and setting an
        // id on a NONE order turns it into OCO.
        fixOrderGroupType();
    }

    @Override
    public long getCancelGroupId() {
        return cancelGroupId;
    }

    public void setCancelGroupId(long cancelGroupId) {
        this.cancelGroupId = cancelGroupId;
    }

    @Override
    public long getTriggerOrderId() {
        return triggerOrderId;
    }

    public void setTriggerOrderId(long triggerOrderId) {
        this.triggerOrderId = triggerOrderId;
    }

    @Override
    public long getAllocOrderId() {
        return allocOrderId;
    }

    public void setAllocOrderId(long allocOrderId) {
        this.allocOrderId = allocOrderId;
    }

    @Override
    public long getOriginOrderId() {
        return originOrderId;
    }

    public void setOriginOrderId(long originOrderId) {
        this.originOrderId = originOrderId;
    }

    public long getReplaceOrderId() {
        return replaceOrderId;
    }

    public void setReplaceOrderId(long replaceOrderId) {
        this.replaceOrderId = replaceOrderId;
    }

    /**
     * A native replace id takes precedence; without one, refOrderId stands in.
     */
    public long getEffectiveReplaceOrderId() {
        return replaceOrderId == 0 ? refOrderId : replaceOrderId;
    }

    @Override
    public long getStrategyId() {
        return orderStrategyId;
    }

    public void setStrategyId(long orderStrategyId) {
        this.orderStrategyId = orderStrategyId;
    }

    @Override
    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    /**
     * Only CONVERSION orders have a settlement day: the server calendar day that contains
     * triggerTime, or 0 when no trigger time is set.
     */
    public int getSettlementDayId() {
        if (type != OrderType.CONVERSION)
            return 0;
        return triggerTime != 0 ? TimeDef.SERVER.getByTime(triggerTime).day_id : 0;
    }

    @Override
    public long getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(long cancelTime) {
        this.cancelTime = cancelTime;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getCloseTime() {
        return closeTime;
    }

    /**
     * Zero stays zero; any other value is raised to at least time, so time 1000 with closeTime 900
     * stores 1000.
     */
    public void setCloseTime(long closeTime) {
        this.closeTime = closeTime == 0 ? 0 : Math.max(closeTime, time);
    }

    @Override
    public int getAccountId() {
        return accountKey.getAccountId();
    }

    @Override
    public String getAccountCode() {
        return accountKey.getAccountCode();
    }

    public String getTDAAccountCode() {
        return accountKey.getTDAAccountCode();
    }

    @Override
    public AccountKey getAccountKey() {
        return accountKey;
    }

    @Override
    public void setAccountKey(AccountKey accountKey) {
        this.accountKey = Objects.requireNonNull(accountKey, "accountKey");
        this.accountKey = AccountKey.toAccountKey(this.accountKey);
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    @Nullable
    public String getTag() {
        return tag;
    }

    @Override
    public boolean isExternal() {
        // An order is external only when its tag equals the EXTERNAL tag string exactly; a null
        // tag is not external.
        return OrderTag.EXTERNAL_TAG.getTagString().equals(tag);
    }

    @Override
    public OrderGroupType getOrderGroupType() {
        return orderGroupType;
    }

    public void setOrderGroupType(OrderGroupType orderGroupType) {
        this.orderGroupType = orderGroupType;
    }

    @Override
    public PairTradingCondition getPairTradingCondition() {
        return pairTradingCondition;
    }


    public void setPairTradingCondition(PairTradingCondition pairTradingCondition) {
        this.pairTradingCondition = pairTradingCondition;
    }

    /**
     * Empty and null both mean no tag, and tags over 40 characters throw. An existing tag is
     * replaced only when OrderTag.comparePriority ranks the new one higher, so a lower-ranked tag
     * is silently ignored; clearTag or resetTag drop the tag outright.
     */
    public void setTag(@Nullable String tag) {
        // empty and null tags are considered to be the same
        if (tag != null && tag.isEmpty())
            tag = null;
        if (tag != null && tag.length() > 40)
            throw new IllegalArgumentException("Tag may not have more than 40 characters.");
        if (this.tag == null || OrderTag.comparePriority(tag, this.tag) > 0)
            this.tag = tag;
    }

    public void clearTag() {
        tag = null;
    }

    /**
     * Resolves the entering device by priority: a mobile platform tag, then a known OrderTag's
     * source, then any tag starting with WEB, then the TDA tag's device for NG OMS orders, and
     * "other" for the rest.
     */
    @Nullable
    public String getEnteringDevice() {

        MobilePlatform mobilePlatform = tag != null ?
            MobilePlatform.getByOrderTag(tag, null) : null;
        if (mobilePlatform != null) {
            return mobilePlatform.getOrderTag();
        }

        OrderTag orderTag = OrderTag.getOTbyTagName(tag);
        if (orderTag != null)
            return orderTag.getSource().getEnteringDevice();
        else if (tag != null && tag.startsWith("WEB"))
            return "Web";
        else if (isNgOms())
            return OrderTag.TDA_TAG.getSource().getEnteringDevice();

        return "other";
    }

    public void resetTag() {
        this.tag = null;
    }

    /**
     * @return True if order is marked as NG OMS or belongs to a defined NG OMS account.
     */
    @Override
    public boolean isNgOms() {
        // Optional guards against a null accountKey, and an undefined account never counts as NG
        // OMS.
        return isNgOms || Optional.ofNullable(accountKey)
            .filter(AccountKey::isDefined)
            .map(AccountKey::isNgOmsAccount)
            .orElse(Boolean.FALSE);
    }

    /**
     * @return True if order is marked as NG OMS or belongs to a TDA green account.
     * @deprecated use isNgOms
     */
    @Deprecated
    private boolean isTDAGreen() {
        // Unlike isNgOms, this does not require the account to be defined before asking whether it
        // is a TDA green account.
        return isNgOms || Optional.ofNullable(accountKey)
            .map(AccountKey::isTDAGreenAccount)
            .orElse(Boolean.FALSE);
    }

    public OrderManagementSystem getOms() {
        return this.isNgOms() ? NGOMS : TOS;
    }

    public void setNgOms(boolean ngOms) {
        isNgOms = ngOms;
    }

    /**
     * Spread and type decide first, then refOrderId: CANCEL when either is CANCEL, REPLACE when a
     * reference is set, otherwise NEW.
     */
    @Override
    public OrderKind getKind() {
        return spread == Spread.CANCEL || type == OrderType.CANCEL ? OrderKind.CANCEL :
            (refOrderId != ID_UNDEFINED ? OrderKind.REPLACE : OrderKind.NEW);
    }

    @Override
    public Spread getSpread() {
        return spread;
    }

    /**
     * The spread may change freely among non-CANCEL values but never into or out of CANCEL, so
     * getKind cannot flip between CANCEL and another kind.
     */
    public void setSpread(Spread spread) {
        if (spread == null)
            throw new NullPointerException();
        if ((this.spread == Spread.CANCEL) != (spread == Spread.CANCEL))
            throw new IllegalArgumentException("CANCEL spread may not be changed.");
        this.spread = spread;
    }

    @Override
    public OrderType getType() {
        return type;
    }

    /**
     * Same rule as setSpread: the type cannot move into or out of CANCEL.
     */
    public void setType(OrderType type) {
        if (type == null)
            throw new NullPointerException();
        if ((this.type == OrderType.CANCEL) != (type == OrderType.CANCEL))
            throw new IllegalArgumentException("CANCEL type may not be changed.");
        this.type = type;
    }

    @Override
    public OrderTTL getTTL() {
        return ttl;
    }

    public void setTTL(OrderTTL ttl) {
        if (ttl == null)
            throw new NullPointerException();
        this.ttl = ttl;
    }

    @Override
    public BillingPlan getBillingPlan() {
        return billingPlan;
    }

    public void setBillingPlan(BillingPlan billingPlan) {
        if (billingPlan == null)
            throw new NullPointerException();
        this.billingPlan = billingPlan;
    }

    public OrderSpecialInstruction getSpecialInstruction() {
        return specialInstruction;
    }

    /**
     * Null is refused with IllegalArgumentException; NONE is the initial value.
     */
    public void setSpecialInstruction(OrderSpecialInstruction specialInstruction) throws IllegalStateException {
        if (specialInstruction == null)
            throw new IllegalArgumentException("Can't apply 'null' special instruction to the order (" + this + ")");

        this.specialInstruction = specialInstruction;
    }

    @Override
    public Routing getRouting() {
        return routing;
    }

    /**
     * Switching to MANUAL or FOREX_LIQ stamps manualRouteTime with the current trading time, again
     * on every such call; other routings leave the stamp as it was, so only resetManualRouteTime
     * clears it.
     */
    public void setRouting(Routing routing) {
        if (routing == null)
            throw new NullPointerException();
        if (routing == Routing.MANUAL || routing == Routing.FOREX_LIQ)
            manualRouteTime = TradingTime.getMillis();
        this.routing = routing;
    }

    public void setRouteTime(long routeTime) {
        this.routeTime = routeTime;
    }

    public long getRouteTime() {
        return routeTime;
    }

    @Override
    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(Exchange exchange) {
        if (exchange == null)
            throw new NullPointerException();
        this.exchange = exchange;
    }

    /**
     * Falls back to the current exchange when no original exchange was recorded.
     */
    @Override
    public Exchange getOriginalExchange() {
        return originalExchange == null ? exchange : originalExchange;
    }

    public void setOriginalExchange(Exchange originalExchange) {
        this.originalExchange = originalExchange;
    }

    @Override
    public OrderStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OrderStatus status) {
        if (status == null)
            throw new NullPointerException();
        this.status = status;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public String getGUIComments() {
        // Comments are always shown for REJECTED status.
        OrderStatus status = getStatus();
        if (status == OrderStatus.REJECTED)
            return comments;
        // Don't show comments to fully filled orders.
        if (status == OrderStatus.FILLED)
            return null;
        // Uses the raw flag rather than isNgOms(), so an order that is NG OMS only through its
        // account skips this branch.
        if (isNgOms) { // NGOMS
            if (status == REJECTED || status == CANCELED || status == PENDING_CANCEL) {
                return comments;
            }
        }
        // If manual or forexliquid, return comments.
        if (showTrueStatus && (routing == Routing.MANUAL || routing == Routing.FOREX_LIQ))
            return comments;
        // Otherwise hide comments.
        return null;
    }

    /**
     * Longer comments are cut to MAX_COMMENTS_LENGTH characters instead of being rejected, so 300
     * characters keep the first 240.
     */
    @Override
    public void setComments(String comments) {
        if (comments != null && comments.length() > MAX_COMMENTS_LENGTH)
            comments = comments.substring(0, MAX_COMMENTS_LENGTH);
        this.comments = comments;
    }

    @Override
    public int getUserNoteId() {
        return userNoteId;
    }

    public void setUserNoteId(int userNoteId) {
        this.userNoteId = userNoteId;
    }

    @Override
    public String getBroker() {
        return broker;
    }

    /**
     * Empty becomes null; more than 20 characters throws, unlike comments, which are truncated.
     */
    public void setBroker(String broker) {
        if (broker != null && broker.isEmpty())
            broker = null;
        if (broker != null && broker.length() > 20)
            throw new IllegalArgumentException("Broker may not have more than 20 characters.");
        this.broker = broker;
    }

    @Override
    public double getQuantity() {
        return quantity;
    }

    /**
     * Rounds through OrderUtil.roundQuantityByPlatform, allowing four decimals when
     * is4dpInQtyAllowed, which depends on the legs present at call time.
     */
    public void setQuantity(double quantity) {
        this.quantity = OrderUtil.roundQuantityByPlatform(quantity, is4dpInQtyAllowed());
    }

    @Override
    public QuantityLink getQuantityLink() {
        return quantityLink;
    }

    public void setQuantityLink(QuantityLink quantityLink) {
        if (quantityLink == null)
            throw new NullPointerException();
        this.quantityLink = quantityLink;
    }

    /**
     * For a MAN link the stored offset is ignored and the quantity itself is returned.
     */
    @Override
    public double getQuantityOffset() {
        if (this.quantityLink == QuantityLink.MAN) {
            return quantity;
        }
        return quantityOffset;
    }

    public void setQuantityOffset(double quantityOffset) {
        this.quantityOffset = quantityOffset;
    }

    /**
     * Once the state is BASE_ACTIVATED or ACTIVATED, only that same state may be set again; for
     * example ACTIVATED to PENDING throws. Earlier states change freely.
     */
    public void setLinkedQtyState(LinkedQuantityState linkedQtyState) {
        if ((this.linkedQtyState == LinkedQuantityState.BASE_ACTIVATED
            || this.linkedQtyState == LinkedQuantityState.ACTIVATED)
            && this.linkedQtyState != linkedQtyState)
        {
            throw new IllegalArgumentException("QTY of order already activated.");
        }
        this.linkedQtyState = linkedQtyState;
    }

    @Override
    public LinkedQuantityState getLinkedQtyState() {
        return linkedQtyState;
    }

    /**
     * True for a linked quantity that has reached neither BASE_ACTIVATED nor ACTIVATED; verify
     * then tests the offset instead of the quantity for zero.
     */
    public boolean isNeedActivatedLinkedQty() {
        return quantityLink != QuantityLink.MAN &&
            linkedQtyState != LinkedQuantityState.BASE_ACTIVATED &&
            linkedQtyState != LinkedQuantityState.ACTIVATED;
    }

    /**
     * NG OMS orders also count as activated in PENDING state once their status is no longer
     * waiting.
     */
    public boolean isLinkedQtyActivated() {
        return quantityLink != QuantityLink.MAN &&
            (linkedQtyState == LinkedQuantityState.ACTIVATED
                || (isNgOms() && linkedQtyState == LinkedQuantityState.PENDING && !getStatus().isWaiting())
            );
    }

    public void setLinkedQuantity(QuantityLink quantityLink, double quantityOffset) {
        setQuantityLink(quantityLink);
        setQuantityOffset(quantityOffset);
    }

    @Override
    public double getFilledQuantity() {
        return filledQuantity;
    }

    public void setFilledQuantity(double filledQuantity) {
        this.filledQuantity = is4dpInQtyAllowed() ? round(filledQuantity, 4) : round3(filledQuantity);
    }

    @Override
    public double getWorkingQuantity() {
        return workingQuantity;
    }

    public void setWorkingQuantity(double workingQuantity) {
        this.workingQuantity = is4dpInQtyAllowed() ? round(workingQuantity, 4) : round3(workingQuantity);
    }

    @Override
    public PriceLink getPriceLink() {
        return priceLink;
    }

    public void setPriceLink(PriceLink priceLink) {
        if (priceLink == null)
            throw new NullPointerException();
        this.priceLink = priceLink;
    }

    @Override
    public double getPriceOffset() {
        return priceOffset;
    }

    public void setPriceOffset(double priceOffset) {
        this.priceOffset = priceOffset;
    }

    @Override
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public PriceLink getStopPriceLink() {
        return stopPriceLink;
    }

    public void setStopPriceLink(PriceLink stopPriceLink) {
        if (stopPriceLink == null)
            throw new NullPointerException();
        this.stopPriceLink = stopPriceLink;
    }

    @Override
    public double getStopPriceOffset() {
        return stopPriceOffset;
    }

    public void setStopPriceOffset(double stopPriceOffset) {
        this.stopPriceOffset = stopPriceOffset;
    }

    @Override
    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    @Override
    public StopType getStopType() {
        return stopType;
    }

    public void setStopType(StopType stopType) {
        if (stopType == null)
            throw new NullPointerException();
        this.stopType = stopType;
    }

    public OrderGroupType getCancelledGroupType() {
        return cancelledGroupType;
    }

    public void setCancelledGroupType(OrderGroupType cancelledGroupType) {
        this.cancelledGroupType = cancelledGroupType;
    }

    @Override
    public double getConditionPrice() {
        return conditionPrice;
    }

    public void setConditionPrice(double conditionPrice) {
        this.conditionPrice = conditionPrice;
    }

    /**
     * Returns an unmodifiable view sized to the array: the shared empty list, a singleton holding
     * the one element, or an Arrays.asList view that reflects later writes to the array's slots.
     */
    private static <T> List<T> wrap(T[] o) {
        return o.length == 0 ? Collections.<T> emptyList() :
            o.length == 1 ? Collections.singletonList(o[0]) :
                Collections.unmodifiableList(Arrays.asList(o));
    }

    /**
     * The cached view is rebuilt after setLegs clears it, so a list obtained before setLegs still
     * shows the old legs.
     */
    @Override
    public List<OrderLeg> getLegs() {
        if (legsList == null)
            legsList = wrap(legs);
        return legsList;
    }

    /**
     * Replaces all legs with new OrderLeg objects built from newLegs and clears the cached view.
     * Legs are sorted only when no leg's instrument is detached, and sortLegs leaves MIXED spreads
     * alone, so the spread must be set first.
     */
    public void setLegs(List<? extends CompositeLeg> newLegs) {
        legs = newLegs.isEmpty() ? OrderLeg.EMPTY_LEGS : new OrderLeg[newLegs.size()];
        legsList = null;
        boolean isInstrumentsDetached = false;
        for (int i = 0; i < legs.length; i++) {
            legs[i] = new OrderLeg(newLegs.get(i));
            if (legs[i].isInstrumentDetached())
                isInstrumentsDetached = true;
        }
        if (!isInstrumentsDetached)
            sortLegs();
    }

    @Override
    public int getLegsCount() {
        return legs.length;
    }

    @Override
    public OrderLeg getLeg(int index) {
        return legs[index];
    }

    /**
     * Matches by instrument id and returns the first leg with that id, or null when none matches.
     */
    public OrderLeg getLeg(Instrument instrument) {
        for (OrderLeg leg : legs) {
            if (leg.getInstrumentId() == instrument.getInstrumentId())
                return leg;
        }
        return null;
    }

    /**
     * True only when both orders have the same number of legs and each pair at the same position
     * is equal by TosMath.equals; a null other order or differing counts give false, and the same
     * legs in another order compare unequal.
     */
    public boolean keepsQuantitiesWith(OrderData anotherOrder) {
        boolean result = false;
        if (anotherOrder != null) {
            List<OrderLeg> anotherOrderLegs = anotherOrder.getLegs();
            if (legs != null && anotherOrderLegs != null && legs.length == anotherOrderLegs.size()) {
                result = true;
                for (int i = 0; i < legs.length; i++)
                    result &= TosMath.equals(legs[i], anotherOrderLegs.get(i));
            }
        }
        return result;
    }

    @Override
    public List<OrderCondition> getConditions() {
        if (conditionsList == null)
            conditionsList = wrap(conditions);
        return conditionsList;
    }

    /**
     * Removes null entries from the given list in place, then stores new OrderCondition objects
     * marked SUBMIT; the input list must therefore be mutable whenever it may hold nulls.
     */
    public void setConditions(List<OrderCondition> newConditions) {
        for (Iterator<OrderCondition> it = newConditions.iterator(); it.hasNext();)
            if (it.next() == null)
                it.remove();
        conditions = newConditions.isEmpty() ? OrderCondition.EMPTY_CONDITIONS : new OrderCondition[newConditions.size()];
        conditionsList = null;
        for (int i = 0; i < conditions.length; i++) {
            conditions[i] = new OrderCondition(newConditions.get(i));
            conditions[i].setActionType(OrderConditionType.SUBMIT);
        }
    }

    @Override
    public int getConditionCount() {
        return conditions.length;
    }

    @Override
    public OrderCondition getCondition(int index) {
        return conditions[index];
    }

    @Override
    public List<OrderCondition> getCancelConditions() {
        if (cancelConditionsList == null)
            cancelConditionsList = wrap(cancelConditions);
        return cancelConditionsList;
    }

    /**
     * Same as setConditions, but the stored copies are marked CANCEL.
     */
    public void setCancelConditions(List<OrderCondition> newConditions) {
        for (Iterator<OrderCondition> it = newConditions.iterator(); it.hasNext();)
            if (it.next() == null)
                it.remove();
        cancelConditions = newConditions.isEmpty() ? OrderCondition.EMPTY_CONDITIONS : new OrderCondition[newConditions.size()];
        cancelConditionsList = null;
        for (int i = 0; i < cancelConditions.length; i++) {
            cancelConditions[i] = new OrderCondition(newConditions.get(i));
            cancelConditions[i].setActionType(OrderConditionType.CANCEL);
        }
    }

    /**
     * Marks orders canceled because of end of trading day. Both canceled order and order which cancels it will be marked
     * 
     * @param canceledOrder
     * @param ctx
     */
    public void markOvernightCancel(OrderData canceledOrder, TimingContext ctx) {
        // Acts only when this is an active CANCEL order referring to canceledOrder, the target is
        // GTC, and the cancel was not entered inside the extra 15-minute trading window, judged at
        // the later of time and triggerTime; single-leg orders of spreads other than STOCK and
        // SINGLE are left unmarked.
        if (!isCancel() || canceledOrder == null || refOrderId != canceledOrder.orderId)
            return;

        if (!status.isActive())
            return;

        if (canceledOrder.getTTL() != OrderTTL.GTC)
            return;

        if (canceledOrder.getSpread() != Spread.STOCK && canceledOrder.getSpread() != Spread.SINGLE &&
            canceledOrder.getLegsCount() == 1)
            return;

        if (ctx.getSchedule(TimingKey.EXTRA_15M_TRADING).matches(Math.max(time, triggerTime)))
            return;
        overnightCancel = true;
        canceledOrder.overnightCancel = true;
    }

    @Override
    public int getIncarnation() {
        return incarnation;
    }

    public void setIncarnation(int incarnation) {
        this.incarnation = incarnation;
    }

    /**
     * Looked up from the first leg's symbol for forex spreads; any other spread gets UNDEFINED,
     * whose lot size getForexLotSize then returns.
     */
    public ForexFeed getForexFeed() {
        return spread.isForex() ? ForexFeed.getFeedForSymbol(getSymbol()) : ForexFeed.UNDEFINED;
    }

    public int getForexLotSize() {
        return getForexFeed().getLotSize();
    }

    public int getTradeOfferId() {
        return tradeOfferId;
    }

    public void setTradeOfferId(int tradeOfferId) {
        this.tradeOfferId = tradeOfferId;
    }

    public boolean isTradeOfferAssigned() {
        return tradeOfferId != 0;
    }

    @Override
    public OrderReason getReason() {
        return reason;
    }

    public void setReason(OrderReason reason) {
        this.reason = reason;
    }

    public boolean hasWaitTrigger() {
        return getTriggerOrderId() != 0 || getTriggerTime() != 0;
    }

    /**
     * True whenever at least one submit condition exists, since each condition yields exactly one
     * alert.
     */
    public boolean hasWaitConditions() {
        return !getConditionAlerts().isEmpty();
    }

    /**
     * Unlike hasInstructions, this also counts cancel conditions and a cancel time.
     */
    public boolean isConditional() {
        return conditions.length != 0 || cancelConditions.length != 0
            || getTriggerTime() != 0 || getCancelTime() != 0;
    }

    public boolean hasWaitStop() {
        return getStopAlert() != null;
    }

    /**
     * A plain cancel has no conditions, trigger time, cancel time or trigger order and is not yet
     * final.
     */
    public boolean hasPlainWorkingCancelFor(long orderId) {
        return isCancel() && getRefOrderId() == orderId && !hasInstructions()
            && getTriggerOrderId() == 0 && !isFinal();
    }

    /**
     * A limit price may follow a link only when the type has a price, is not AMOUNT, and the order
     * waits on a trigger, a condition or a stop; otherwise correctPricesByType forces MAN and
     * verifyLimitPrice rejects the link.
     */
    public boolean canPriceLink() {
        return getType().hasPrice() && getType() != OrderType.AMOUNT && (hasWaitTrigger() || hasWaitConditions() || hasWaitStop());
    }

    /**
     * Trailing stops can always link their stop; other stop types only while waiting on a trigger
     * or a condition.
     */
    public boolean canStopPriceLink() {
        return getType().isTrailStop() || (getType().hasStopPrice() && (hasWaitTrigger() || hasWaitConditions()));
    }

    /**
     * STD stops need a single leg and a non-trailing type; fillDefaultStopTypeAndLink and
     * getDefaultStopType use MARK when this is false.
     */
    public boolean canUseStandardStopType() {
        return !getType().isTrailStop() && getLegsCount() == 1;
    }


    /**
     * @see #getConditionAlert(int)
     */
    public List<AlertData> getConditionAlerts() {
        if (conditions.length == 0)
            return Collections.emptyList();
        List<AlertData> alerts = new ArrayList<>();
        // Indexes follow the conditions array, so each alert here has the same id
        // getConditionAlert(i) gives it.
        for (int i = 0; i < conditions.length; i++)
            alerts.add(getConditionAlert(i));
        return alerts;
    }

    /**
     * @see #getConditionAlert(int)
     */
    private List<AlertData> getCancelConditionAlerts() {
        // Cancel-condition alerts are built through the single-condition helper alone, so unlike
        // submit-condition alerts they get no alert id.
        if (cancelConditions.length == 0)
            return Collections.emptyList();
        List<AlertData> alerts = new ArrayList<>(cancelConditions.length);
        for (OrderCondition cc : cancelConditions)
            alerts.add(getConditionAlert(cc));
        return alerts;
    }

    /**
     * Turns a condition into an active one-unit alert on the condition's own instrument, bound to
     * this order's id. Trailing operators take their direction from the sign of
     * getTrailConditionDelta, start at conditionPrice, and use the condition price as the offset
     * along the method's price link, or MAN when the method has none.
     */
    private AlertData getConditionAlert(OrderCondition condition) {
        AlertData alert = new AlertData();
        alert.setStatus(AlertStatus.ACTIVE);
        alert.setField(condition.getMethod().getAlertField());
        // The alert's spread comes from the condition instrument's type, not from the order's
        // spread.
        alert.setSpread(Spread.forInstrumentType(condition.getInstrument().getType()));
        alert.setQuantity(1);
        if (condition.getOperator().isTrail()) {
            // A long call of quantity 2 gives delta 2 and GREATER_OR_EQUAL; a long put gives -2
            // and LESS_OR_EQUAL; no legs or zero quantity give 0 and also LESS_OR_EQUAL.
            alert.setOperator(getTrailConditionDelta() > 0 ?
                ConditionOperator.GREATER_OR_EQUAL : ConditionOperator.LESS_OR_EQUAL);
            alert.setPrice(conditionPrice);
            alert.setPriceLink(condition.getMethod().getPriceLink() == null
                ? PriceLink.MAN
                : condition.getMethod().getPriceLink());
            alert.setPriceOffset(condition.getPrice());
        } else {
            alert.setOperator(condition.getOperator());
            alert.setPrice(condition.getPrice());
        }
        alert.setExpressionAndAP(condition.getExpression());
        alert.setLegs(Collections.singletonList(new AlertLeg(condition.getInstrument(), 1)));
        // Accounts that fill at any time get alerts that trigger at any time too.
        alert.setTriggerAnyTime(accountKey.isFillAnyTimeAccount());
        // Binding condition and order
        alert.setOrderIDs(Collections.singletonList(orderId));
        return alert;
    }

    /**
     * Returns order condition for index.
     */
    public AlertData getConditionAlert(int i) {
        // Throws ArrayIndexOutOfBoundsException for an index at or past the condition count.
        OrderCondition oc = conditions[i];
        AlertData alert = getConditionAlert(oc);
        // Alert id is derived from order id and condition index
        alert.setAlertId(getAlertIdByOrderId(orderId, i));
        return alert;
    }

    /**
     * Uses 3 high bits as storage for order alert index.
     */
    public static long getAlertIdByOrderId(long orderId, int index) {
        // Subtracts ALERT_ID_DECREMENT, always sets bit 63, and ORs the index into bits 61 and 62.
        // With decrement 0, order 100 and index 3 give bits 63, 62 and 61 set over 100;
        // getOrderIdByAlertId clears the top three bits and adds the decrement back, recovering
        // 100. Indexes 0 to 3 fit, and the id after subtraction must stay below 2^61 to survive
        // the round trip.
        return ((orderId - ALERT_ID_DECREMENT) | SIGN_BIT_TO_1) | (((long) index) << 61);
    }

    public static long getOrderIdByAlertId(long alertId) {
        return (alertId & MASK_HIGH_3_BITS) + ALERT_ID_DECREMENT;
    }

    public AlertData getAlertForIndex(int index) {
        if (index == STOP_ALERT_INDEX)
            return getStopAlert();
        else
            return getConditionAlert(index);
    }

    /**
     * The quantity signed by the first leg's option type: a PUT flips the sign, any other type
     * keeps it, and no legs give 0.
     */
    public double getTrailConditionDelta() {
        int optionTypeFactor = legs.length == 0 ? 0
            : legs[0].getInstrument().getOptionType() == OptionType.PUT ? -1 : 1;
        return getQuantity() * optionTypeFactor;
    }

    /**
     * Maps types to what is sent externally: a STOP with a non-STD stop type or on forex goes out
     * as MARKET, a STOPLIMIT with a non-STD stop type as LIMIT, a trailing stop as MARKET and a
     * trailing stop-limit as LIMIT; anything else is unchanged.
     */
    public OrderType getExternalType() {
        if (type == OrderType.STOP && (stopType != StopType.STD || spread.isForex()))
            return OrderType.MARKET;
        if (type == OrderType.STOPLIMIT && stopType != StopType.STD)
            return OrderType.LIMIT;
        if (type == OrderType.TRAILSTOP)
            return OrderType.MARKET;
        if (type == OrderType.TRAILSTOPLIMIT)
            return OrderType.LIMIT;
        return type;
    }

    /**
     * GTC becomes DAY whenever the external type is MARKET, for example on a GTC trailing stop.
     */
    public OrderTTL getExternalTTL() {
        if (ttl == OrderTTL.GTC && getExternalType() == OrderType.MARKET)
            return OrderTTL.DAY;
        return ttl;
    }

    /**
     * Builds the alert that fires a stop. PAIR orders delegate to their pairTradingCondition;
     * types without a stop price, and non-forex stop types without an alert field, give null.
     * Forex without a field watches ASK for buys and BID for sells; buys trigger at or above
     * stopPrice and sells at or below, and trailing types add the stop link and offset.
     */
    public AlertData getStopAlert() {
        if (getOrderGroupType() == OrderGroupType.PAIR)
            return pairTradingCondition.createAlert(accountKey.isFillAnyTimeAccount());
        if (!type.hasStopPrice())
            return null;
        if (stopType.getAlertField() == null && !spread.isForex())
            return null;
        AlertData alert = new AlertData();
        alert.setAlertId(getAlertIdByOrderId(orderId, STOP_ALERT_INDEX));
        alert.setStatus(AlertStatus.ACTIVE);
        AlertField alertField = stopType.getAlertField();
        if (spread.isForex() && alertField == null) {
            if (getQuantity() > 0)
                alertField = StopType.ASK.getAlertField();
            else
                alertField = StopType.BID.getAlertField();
        }
        alert.setField(alertField);
        alert.setOperator(getQuantity() > 0 ?
            ConditionOperator.GREATER_OR_EQUAL : ConditionOperator.LESS_OR_EQUAL);
        alert.setSpread(spread);
        alert.setQuantity(getQuantity());
        alert.setPrice(stopPrice);
        if (type.isTrailStop()) {
            alert.setPriceLink(stopPriceLink);
            alert.setPriceOffset(stopPriceOffset);
        }
        alert.setLegs(getLegs());
        alert.scaleQuantity(1);
        alert.setTriggerAnyTime(accountKey.isFillAnyTimeAccount());
        // Binding order to condition
        alert.setOrderIDs(Collections.singletonList(orderId));
        return alert;
    }

    /**
     * Ignores cancel conditions, unlike isConditional.
     */
    public boolean hasInstructions() {
        return conditions.length > 0 || triggerTime != 0 || cancelTime != 0;
    }

    public long getEndOfTradingTime(TimingContext ctx, long time) {
        return computeEndOfTradingTime(ctx, this, time);
    }

    /**
     * MOC and LOC check the close schedule at the current trading time; otherwise every leg must
     * be trading, and an order with no legs counts as trading.
     */
    public boolean isTradingNow(TimingContext ctx) {
        if (getType() != OrderType.MOC && getType() != OrderType.LOC) {
            for (OrderLeg leg : legs) {
                if (!leg.getInstrument().isTradingNow(ctx))
                    return false;
            }
            return true;
        } else {
            return ctx.getSchedule(TimingKey.MOC_LOC_TRADING).matches(TradingTime.getMillis());
        }
    }

    /**
     * Returns the earlier of the pair expiration time and the legs expiration time.
     */
    public long getExpirationTime(TimingContext ctx) {
        // The pair side is Long.MAX_VALUE for non-PAIR orders, so only the legs decide there.
        return Math.min(getPairExpirationTime(ctx), getExpirationTimeImpl(ctx));
    }

    private long getPairExpirationTime(TimingContext ctx) {
        final long pairExpirationTime;
        if (getOrderGroupType() == OrderGroupType.PAIR) {
            pairExpirationTime = getPairTradingCondition().cancelTime(ctx);
        } else {
            pairExpirationTime = Long.MAX_VALUE;
        }
        return pairExpirationTime;
    }

    /**
     * Finds the earliest positive expiration day among the legs and steps back to the last trading
     * day before it. GTC orders with no expiring leg never expire; other GTC orders expire at an
     * end of trading computed from that day, moving earlier while it lies past that day's end.
     * Non-GTC orders end at the close following their submit time, or at the close from the
     * expiration day when submitted after it.
     */
    private long getExpirationTimeImpl(TimingContext ctx) {
        int expirationDayId = Integer.MAX_VALUE;

        // The earliest expiring leg defines the expiration day.
        for (int i = 0; i < getLegsCount(); i++) {
            Instrument instrument = getLeg(i).getInstrument();
            // Define expiration day of the instrument (if exists).
            if (instrument.getExpirationDayId() > 0)
                expirationDayId = Math.min(expirationDayId, instrument.getExpirationDayId());
        }
        // Find last trading day before expiration day of the instrument (if exists).
        if (expirationDayId != Integer.MAX_VALUE) {
            // Starts the day before expiration and keeps stepping back past non-trading days:
            // expiration day 500 looks at 499, then 498 if 499 does not trade, and so on.
            Timing.Day lastTradingDay = TimeDef.SERVER.getById(expirationDayId - 1);
            while (!lastTradingDay.isTrading())
                lastTradingDay = TimeDef.SERVER.getById(lastTradingDay.day_id - 1);
            expirationDayId = lastTradingDay.day_id;
        }

        // Integer.MAX_VALUE still marks no expiring leg, so GTC orders on such instruments get
        // Long.MAX_VALUE.
        if (getTTL().isGTC() && expirationDayId == Integer.MAX_VALUE) // GTC orders for the instruments that do not expire ever
            return Long.MAX_VALUE;
        if (getTTL().isGTC()) {
            Timing.Day lastTradingDay = TimeDef.SERVER.getById(expirationDayId);
            // We go from expiration day down until end of trading time
            // does not exceed end of expiration day.
            long expirationTime = getEndOfTradingTime(ctx, lastTradingDay.day_start);
            Timing.Day search = TimeDef.SERVER.getById(expirationDayId);
            // Each pass recomputes the end of trading from search's start and then moves search
            // one day earlier, until the result no longer passes the last trading day's end.
            while (lastTradingDay.day_end < expirationTime) {
                expirationTime = getEndOfTradingTime(ctx, search.day_start);
                search = TimeDef.SERVER.getById(search.day_id - 1);
            }
            return expirationTime;
        }
        // The later of entry time and submit-at time decides the submit day.
        long submitTime = Math.max(getTime(), getTriggerTime());
        Timing.Day submitDay = TimeDef.SERVER.getByTime(submitTime);
        if (submitDay.day_id > expirationDayId) {
            // First new day after order expiration day had come
            return getEndOfTradingTime(ctx, TimeDef.SERVER.getById(expirationDayId).day_start);
        }
        return getEndOfTradingTime(ctx, submitTime);
    }

    public boolean isCancel() {
        return getKind() == OrderKind.CANCEL;
    }

    /**
     * Only ACCEPTED and QUEUED count here; getStatusToShow shows both as WORKING.
     */
    public boolean isPendable() {
        return status == OrderStatus.ACCEPTED || status == OrderStatus.QUEUED;
    }

    public boolean isSource() {
        return !isReplace() && !isCancel();
    }

    public boolean isCancelWithConditions() {
        return isCancel() && (conditions.length > 0 || triggerTime > 0);
    }

    public boolean isReplace() {
        return getKind() == OrderKind.REPLACE;
    }

    public boolean isNativeReplace() {
        return replaceOrderId != 0;
    }

    /**
     * True for a non-cancel order that is the given order or replaces it; a zero id throws.
     */
    public boolean isReplacingOrderId(long refOrderId) {
        if (refOrderId == 0)
            throw new IllegalArgumentException("refOrderId is undefined");
        return !isCancel() && (this.orderId == refOrderId || this.refOrderId == refOrderId);
    }

    public boolean isStop() {
        return type == OrderType.STOP || type == OrderType.STOPLIMIT;
    }

    public boolean isLimit() {
        return type == OrderType.LIMIT || type == OrderType.STOPLIMIT;
    }

    public boolean isFinal() {
        return status.isFinal();
    }

    public boolean isFilled() {
        return status == OrderStatus.FILLED;
    }

    public boolean isImmediatelyCancellable() {
        return status.isImmediatelyCancellable() && routing != Routing.AUTOMATIC;
    }

    /**
     * && binds tighter than ||, so the trigger check applies only to WAIT_TRG, while WAIT_COND and
     * WAIT_STOP qualify on status alone.
     */
    public boolean isWaitingForActivation() {
        return status == OrderStatus.WAIT_COND || status == OrderStatus.WAIT_STOP ||
            status == OrderStatus.WAIT_TRG && hasWaitTrigger();
    }

    public boolean isOCO() {
        return orderGroupType == OrderGroupType.OCO;
    }

    public boolean isPair() {
        return orderGroupType == OrderGroupType.PAIR;
    }

    public boolean isOverflatten() {
        return orderGroupType == OrderGroupType.OVERFLATTEN;
    }

    public boolean partOfGroup() {
        return orderGroupType != OrderGroupType.NONE;
    }

    public boolean isFlatten() {
        return OrderTag.TAG_FLATTEN.getTagString().equals(getTag())
            || OrderTag.TAG_FLATTEN_NOW.getTagString().equals(getTag());
    }

    public boolean isReverse() {
        return OrderTag.AT_REV.getTagString().equals(getTag())
            || OrderTag.AT_REV_N.getTagString().equals(getTag());
    }

    public boolean isTDAFlatten() {
        return isFlatten() || isReverse()
            || OrderTag.TDA_FLATTEN_TAG.getTagString().equals(getTag());
    }

    public boolean isAutoLiquidation() {
        return LIQUIDATION.getTagString().equals(getTag());
    }

    /**
     * These first-leg accessors return null for an order without legs.
     */
    public String getUnderlyingSymbol() {
        return legs.length == 0 ? null : legs[0].getInstrument().getUnderlyingSymbol();
    }

    public String getSymbol() {
        return legs.length == 0 ? null : legs[0].getInstrument().getSymbol();
    }

    public Instrument getUnderlyingInstrument() {
        return legs.length == 0 ? null : legs[0].getInstrument().getUnderlyingInstrument();
    }

    public Instrument getInstrument() {
        return legs.length == 0 ? null : legs[0].getInstrument();
    }

    /**
     * Changes only the first leg; an order without legs is left as it is.
     */
    public void setInstrument(@NotNull Instrument instrument) {
        if (legs.length > 0) {
            legs[0].setInstrument(instrument);
        }
    }

    @Override
    public Currency getCurrency() {
        Instrument inst = getUnderlyingInstrument();
        return inst != null ? inst.getCurrency() : USD;
    }

    /**
     * Taken from the first leg only and 0 without legs; getDV also scales getWorkingLimitCost,
     * getMarkPrice and getLimitCost.
     */
    public double getSPC() {
        return legs.length == 0 ? 0 : legs[0].getInstrument().getSPC();
    }

    public double getDV() {
        return legs.length == 0 ? 0 : legs[0].getInstrument().getDV();
    }

    /**
     * Three working at price 2.5 with dv 100 give 750; a NaN price gives NaN.
     */
    public double getWorkingLimitCost() {
        return workingQuantity * price * getDV();
    }

    public double getWorkingStopCost() {
        return workingQuantity * stopPrice * getDV();
    }

    public double getMarkPrice() {
        return getMarkPrice(InstrumentPricing.DEFAULT);
    }

    /**
     * Sums leg quantity times leg price times leg dv, then divides by order quantity times the
     * first leg's dv: one leg of 2 at 5 with dv 100 gives 1000 / 200 = 5. A zero quantity divides
     * by zero.
     */
    public double getMarkPrice(InstrumentPricing pricing) {
        double cost = 0;
        for (int i = legs.length; --i >= 0;)
            cost += legs[i].getQuantity() * pricing.getPrice(legs[i].getInstrument()) * legs[i].getInstrument().getDV();
        return cost / (getQuantity() * getDV());
    }

    /**
     * Remaining quantity, clamped to 0 when the sign flips or the quantity is 0: 10 with 4 filled
     * gives 6, 10 with 12 filled gives 0, and -10 with -4 filled gives -6.
     */
    public double getNormalWorkingQuantity(double filledQuantity) {
        double result = this.quantity - filledQuantity;
        if (this.quantity == 0 || this.quantity > 0 && result < 0 || this.quantity < 0 && result > 0)
            return 0;
        return result;
    }

    /**
     * A leg's share of a fill: leg quantity 2, fill 5 and order quantity 10 give 1; an order
     * quantity of 0 divides by zero.
     */
    public double getExecutionLegQuantity(int index, double fill) {
        return legs[index].getQuantity() * fill / this.quantity;
    }

    /**
     * Same ratio as getExecutionLegQuantity for the working quantity, with zero quantities and
     * empty legs returning 0 instead of dividing.
     */
    public double getWorkingLegQuantity(int index) {
        if (this.quantity == 0 || this.workingQuantity == 0 || legs.length == 0)
            return 0;
        return legs[index].getQuantity() * this.workingQuantity / this.quantity;
    }

    // fill ratio and quantity

    public void fillQuantity() {
        // Derives quantity from the legs, resets working quantity to it, and for a MAN link aligns
        // the offset, which keeps verify's normalized-quantity check satisfied.
        setQuantity(getNormalizedQuantity(spread, getLegs()));
        setWorkingQuantity(getQuantity());
        if (getQuantityLink() == QuantityLink.MAN) {
            setQuantityOffset(getQuantity());
        }
    }

    public void reverseQuantity() {
        multiplyQuantity(-1);
    }

    /**
     * Multiplies each leg and normalizes again; a MAN offset follows the new quantity while a
     * linked offset is multiplied, so offset 5 with multiplier -1 becomes -5.
     */
    public void multiplyQuantity(double multiplier) {
        for (int i = legs.length; --i >= 0;)
            legs[i].setQuantity(legs[i].getQuantity() * multiplier);
        fillQuantity();
        setQuantityOffset(getQuantityLink() == QuantityLink.MAN ? getQuantity() : getQuantityOffset() * multiplier);
    }

    public void scaleQuantity(double quantity) {
        setQuantityLink(QuantityLink.MAN);
        scaleLinkedQuantity(quantity);
    }

    /**
     * Normalizes first so the ratio uses the current quantity, scales each leg by target over that
     * quantity, then normalizes again: quantity 2 with target 6 triples every leg, and a current
     * quantity of 0 zeros all legs.
     */
    public void scaleLinkedQuantity(double quantity) {
        fillQuantity();
        for (int i = legs.length; --i >= 0;)
            legs[i].setQuantity(this.quantity == 0 ? 0 :
                legs[i].getQuantity() / this.quantity * quantity);
        fillQuantity();
    }

    public void scaleLinkedQuantity(double predictedQuantity, QuantityLink quantityLink, double quantityOffset) {
        setLinkedQuantity(quantityLink, quantityOffset);
        scaleLinkedQuantity(predictedQuantity);
    }

    /**
     * MIXED spreads keep their given leg order; other spreads sort by OrderLeg's natural order.
     */
    public void sortLegs() {
        if (spread == Spread.MIXED)
            return;
        if (legs.length > 1) {
            Arrays.sort(legs);
        }
    }

    /**
     * Replaces a STD stop that the order cannot use with the default stop type, which is MARK
     * here, and gives trailing stops a MARK link instead of MAN.
     */
    public void fillDefaultStopTypeAndLink() {
        if (type.hasStopPrice() && stopType == StopType.STD && !canUseStandardStopType())
            stopType = getDefaultStopType();
        if (type.isTrailStop() && stopPriceLink == PriceLink.MAN)
            stopPriceLink = PriceLink.MARK;
    }

    public StopType getDefaultStopType() {
        if (!type.hasStopPrice())
            return StopType.STD;
        return canUseStandardStopType() ? StopType.STD : StopType.MARK;
    }

    /**
     * An index at or past the leg count gives null.
     */
    public TaxLotMethod getTaxLotMethod(int index) {
        if (index < getLegsCount())
            return getLeg(index).getTaxLotMethod();
        return null;
    }

    public void setTaxLotMethod(int index, TaxLotMethod taxLotMethod) {
        if (index < getLegsCount())
            getLeg(index).setTaxLotMethod(taxLotMethod);
    }

    /**
     * Legs are sorted before quantities are derived, and the stop defaults depend on the leg
     * count.
     */
    public void normalize() {
        sortLegs();
        fillQuantity();
        fillDefaultStopTypeAndLink();
    }

    /**
     * Clears the price fields the type or link does not use so that verifyLimitPrice and
     * verifyStopPrice accept the result: a linked price keeps only its offset, a MAN price only
     * its value, and types without a price or stop lose both; trailing stops keep the offset but
     * drop stopPrice.
     */
    public void correctPricesByType() {
        if (type.hasPrice()) {
            if (!canPriceLink())
                priceLink = PriceLink.MAN;
            if (priceLink == PriceLink.MAN)
                priceOffset = Double.NaN;
            else // (priceLink != MAN)
                price = Double.NaN;
        } else {
            priceLink = PriceLink.MAN;
            priceOffset = Double.NaN;
            price = Double.NaN;
        }

        if (type.isTrailStop()) {
            stopPrice = Double.NaN;
        } else if (type.hasStopPrice()) {
            if (!canStopPriceLink())
                stopPriceLink = PriceLink.MAN;
            if (stopPriceLink == PriceLink.MAN)
                stopPriceOffset = Double.NaN;
            else // (stopPriceLink != MAN)
                stopPrice = Double.NaN;
        } else {
            stopPriceLink = PriceLink.MAN;
            stopPriceOffset = Double.NaN;
            stopPrice = Double.NaN;
            stopType = StopType.STD;
        }

        conditionPrice = Double.NaN;

        // AMOUNT orders are normalized to a unit quantity of the same sign.
        if (type == OrderType.AMOUNT)
            scaleQuantity(getQuantity() > 0 ? 1 : -1);
    }

    /**
     * Forex orders default to GTC, which verify requires for them; fund orders get FUND_PRICE and
     * become AMOUNT unless MARKET, the only two types verify allows on FUND.
     */
    private void correctDefaultValues() {
        if (spread.isForex()) {
            setTTL(OrderTTL.GTC);
        } else if (spread == Spread.FUND) {
            setPrice(FUND_PRICE);
            if (type != OrderType.MARKET)
                setType(OrderType.AMOUNT);
        }
    }

    // verify

    private boolean isExternalHistorical() {
        // External orders with a final status are verified with the flag passed to
        // verifyOrderAlert set to false.
        return isExternal() && getStatus().isFinal();
    }

    public void verify(TimingContext timingContext) throws InvalidStructureException {
        verify(timingContext, false);
    }

    public static String getOCOExcludedTTLMsg(OrderTTL ttl) {
        return String.format(OrderMessages.ORDER_PART_OF_OCO_GROUP, ttl.getLocalizedNonGtcGuiName());
    }

    /**
     * Runs checks in a fixed order and throws on the first failure. Price, on-close, market TTL,
     * leg structure, extended-hours, condition, OCO and forex quantity checks apply to every
     * order; orders that are neither NG OMS nor TDA green then face type-, spread-, quantity-,
     * group- and alert-specific rules, and a CANCEL order returns right after its own checks.
     */
    public void verify(TimingContext timingContext, boolean mpvValidateEquity) throws InvalidStructureException {
        verifyMarketOrderTTL();
        verifyOnCloseOrderTypes();
        verifyAllPrices(mpvValidateEquity);
        String verifyLegs = SpreadUtil.verifyLegs(spread, getLegs());
        if (verifyLegs != null) {
            throw new InvalidStructureException(verifyLegs);
        }
        verifyExtendedHours();
        verifyConditions();
        if (isOCO()) {
            // OCO members may not be CANCEL, MOC, LOC, EXERCISE or AMOUNT, a MARKET member needs a
            // condition or submit time, and extended-hours TTLs are excluded.
            if (type == OrderType.CANCEL || type == OrderType.MOC || type == OrderType.LOC
                || type == OrderType.EXERCISE || type == OrderType.AMOUNT)
            {
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_PART_OF_OCO_GROUP, type.getGuiName()));
            }
            if (type == OrderType.MARKET && conditions.length == 0 && triggerTime == 0)
                throw new InvalidStructureException(OrderMessages.PLAIN_MARKET_ORDER_PART_OF_OCO);
            if (getTTL().isExtendedHours())
                throw new InvalidStructureException(getOCOExcludedTTLMsg(getTTL()));
        }
        // CONVERSION orders and linked quantities still PENDING skip the lot-size check.
        if (spread.isForex() && !isValidForexQuantity() && type != OrderType.CONVERSION
            && getLinkedQtyState() != LinkedQuantityState.PENDING)
        {
            throw new InvalidStructureException(String.format(OrderMessages.FOREX_ORDER_QUANTITY, getForexLotSize()));
        }

        // Check legs
        if (!isNgOms() && !isTDAGreen()) {
            // This loop and every check below run only for orders that are neither NG OMS nor TDA
            // green.
            for (int i = legs.length; --i >= 0;) {
                Instrument instrument = legs[i].getInstrument();
                if (!instrument.isTradedSymbolType())
                    throw new InvalidStructureException(String.format(OrderMessages.INSTRUMENT_CANNOT_BE_TRADED, instrument.getSymbol()));
            }
            // Check market orders conditions
            if (type == OrderType.MARKET && cancelConditions.length > 0)
                throw new InvalidStructureException(OrderMessages.MARKET_ORDER_CANCEL_CONDITIONS);

            // CANCEL
            if (isCancel()) {
                if (spread != Spread.CANCEL || type != OrderType.CANCEL)
                    throw new InvalidStructureException(OrderMessages.CANCEL_ORDER_BOTH_SPREAD_AND_TYPE);
                if (refOrderId <= 0)
                    throw new InvalidStructureException(OrderMessages.CANCEL_ORDER_REFER_TO_EXISTING_ORDER);
                if (cancelTime != 0)
                    throw new InvalidStructureException(OrderMessages.CANCEL_ORDER_CANCEL_AT_TIME);
                if (cancelConditions.length > 0)
                    throw new InvalidStructureException(OrderMessages.CANCEL_ORDER_CANCEL_CONDITIONS);
                if (quantityLink != QuantityLink.MAN)
                    throw new InvalidStructureException(OrderMessages.CANCEL_ORDER_QUANTITY_LINK);
                // CANCEL orders skip every remaining rule.
                return;
            }
            if (spread == Spread.CANCEL || type == OrderType.CANCEL)
                throw new InvalidStructureException(OrderMessages.NON_CANCEL_ORDER_BOTH_SPREAD_AND_TYPE);

            // AMOUNT
            if (type == OrderType.AMOUNT) {
                if (priceLink != PriceLink.MAN)
                    throw new InvalidStructureException(OrderMessages.AMOUNT_ORDER_PRICE_LINK);
                if (quantityLink != QuantityLink.MAN)
                    throw new InvalidStructureException(OrderMessages.AMOUNT_ORDER_QUANTITY_LINK);
                if (spread != Spread.FUND)
                    throw new InvalidStructureException(String.format(OrderMessages.ORDER_AMOUNT_TYPE, spread.getLocalizedGuiName()));
            }

            // EXERCISE
            if (type == OrderType.EXERCISE) {
                if (refOrderId != 0 || triggerOrderId != 0 || cancelGroupId != 0)
                    throw new InvalidStructureException(OrderMessages.EXERCISE_ORDER_PART_OF_GROUP);
                if (!spread.isExercise())
                    throw new InvalidStructureException(OrderMessages.EXERCISE_ORDER_EXERCISE_SPREAD);
                if (ttl != OrderTTL.DAY)
                    throw new InvalidStructureException(OrderMessages.EXERCISE_ORDER_DAY_TIME_IN_FORCE);
                if (exchange != Exchange.BEST)
                    throw new InvalidStructureException(OrderMessages.EXERCISE_ORDER_BEST_EXCHANGE);
                if (conditions.length != 0)
                    throw new InvalidStructureException(OrderMessages.EXERCISE_ORDER_CONDITIONS);
                if (cancelConditions.length != 0)
                    throw new InvalidStructureException(OrderMessages.EXERCISE_ORDER_CANCEL_CONDITIONS);
                if (quantityLink != QuantityLink.MAN)
                    throw new InvalidStructureException(OrderMessages.EXERCISE_ORDER_QUANTITY_LINK);
            } else if (spread.isExercise())
                throw new InvalidStructureException(OrderMessages.NON_EXERCISE_ORDER_NON_EXERCISE_SPREAD);

            // NON-CANCEL

            // Verify ETH
            if (getTTL() == OrderTTL.ETH && type != OrderType.LIMIT && type != OrderType.STOPLIMIT &&
                type != OrderType.TRAILSTOPLIMIT)
            {
                throw new InvalidStructureException(OrderMessages.ETH_TIME_IN_FORCE_ONLY_FOR_LIMIT);
            }
            // BOND, FUND and STOCK spreads each restrict types or exchange on their own; FUND
            // allows only MARKET or AMOUNT, matching correctDefaultValues.
            if (spread == Spread.BOND && type != OrderType.MARKET && type != OrderType.LIMIT)
                throw new InvalidStructureException(OrderMessages.BOND_ORDER_MARKET_OR_LIMIT);

            // Verify mutual fund spread orders
            if (spread == Spread.FUND && type != OrderType.MARKET && type != OrderType.AMOUNT)
                throw new InvalidStructureException(OrderMessages.FUND_ORDER_MARKET_OR_AMOUNT);
            if (spread == Spread.STOCK && exchange != Exchange.BEST)
                throw new InvalidStructureException(OrderMessages.STOCK_ORDER_BEST_EXCHANGE);
            // Verify forex spread orders
            if (spread.isForex()) {
                // Forex orders must be GTC, cannot be stop-limit or trailing stop-limit, cannot
                // link to LAST prices, and only CONVERSION orders may name an origin order.
                if (ttl != OrderTTL.GTC)
                    throw new InvalidStructureException(OrderMessages.FOREX_ORDER_ORDER_GTC);
                if (type == OrderType.STOPLIMIT || type == OrderType.TRAILSTOPLIMIT)
                    throw new InvalidStructureException(String.format(OrderMessages.FOREX_ORDER_TYPE, type.getGuiName()));
                if (priceLink.getPriceLinkBase() == PriceLinkBase.LAST)
                    throw new InvalidStructureException(String.format(OrderMessages.FOREX_ORDER_PRICE_LINK, priceLink.getGuiName()));
                if (stopPriceLink.getPriceLinkBase() == PriceLinkBase.LAST)
                    throw new InvalidStructureException(String.format(OrderMessages.FOREX_ORDER_STOP_PRICE_LINK, stopPriceLink.getGuiName()));
                if (type != OrderType.CONVERSION && originOrderId != 0) {
                    throw new InvalidStructureException(String.format(OrderMessages.ORDER_ORIGINAL_ORDER, type.getGuiName()));
                }
            }
            // Verify allocation group orders
            if (isAllocationOrder(this)) {
                String error = verifyAllocationOrder();
                if (error != null)
                    throw new InvalidStructureException(error);
            }
            // Verify Price Increment
            boolean isEquity = getLegsCount() > 0 && getLeg(0).getInstrument().isEquity();
            // POST_ALLOCATION orders skip the increment check; for others, increment errors stay
            // InvalidPriceIncrementException on equity orders and become plain
            // InvalidStructureException otherwise.
            boolean isPostAllocation = OrderTag.POST_ALLOCATION_TAG.getTagString().equals(tag);
            try {
                if (!isPostAllocation)
                    verifyPriceIncrement(mpvValidateEquity);
            } catch (InvalidPriceIncrementException ipie) {
                if (isEquity)
                    throw ipie;
                else
                    throw new InvalidStructureException(ipie.getMessage());
            }
            // Linked quantities that still need activation are tested on their offset, everything
            // else on the quantity.
            if (isNeedActivatedLinkedQty()) {
                if (getQuantityOffset() == 0) {
                    throw new InvalidStructureException(OrderMessages.QUANTITY_OFFSET_ZERO);
                }
            } else {
                if (getQuantity() == 0) {
                    throw new InvalidStructureException(OrderMessages.QUANTITY_ZERO);
                }
            }

            // A linked quantity is allowed only on a single-leg order.
            if (getQuantityLink() != QuantityLink.MAN && getLegsCount() != 1)
                throw new InvalidStructureException(OrderMessages.LINKED_QUANTITY_ORDER_ONLY_ONE_LEG);

            if (getQuantityLink() == QuantityLink.MAN && getQuantity() != getQuantityOffset())
                throw new InvalidStructureException(OrderMessages.MANUAL_QUANTITY_OFFSET_QUANTITY);

            // Whole quantities always pass; a fraction such as 1.5 needs allowFractionalQuantity,
            // which a plain stock order without four-decimal support lacks.
            if (!(getQuantity() == Math.floor(getQuantity()) || allowFractionalQuantity()))
                throw new InvalidStructureException(OrderMessages.QUANTITY_FRACTIONAL);
            // The quantity must equal what fillQuantity would derive, so callers must normalize
            // after changing legs.
            if (getQuantity() != getNormalizedQuantity(spread, getLegs()))
                throw new InvalidStructureException(OrderMessages.QUANTITY_NORMALIZED);
            for (int legIndex = 0; legIndex < getLegsCount(); legIndex++) {
                if (!(getLeg(legIndex).getQuantity() == Math.floor(getLeg(legIndex).getQuantity()) || allowFractionalQuantity()))
                    throw new InvalidStructureException(OrderMessages.QUANTITY_OF_LEG_FRACTIONAL);
            }

            if (type == OrderType.AMOUNT && abs(getQuantity()) != 1)
                throw new InvalidStructureException(OrderMessages.QUANTITY_NORMALIZED);
            if (this.tag != null && this.tag.length() > OrderData.MAX_TAG_LENGTH)
                throw new InvalidStructureException(String.format(OrderMessages.TAG_MORE_THAN_CHARACTERS, MAX_TAG_LENGTH));
            // A PAIR order must be one of the two orders its condition names, be a single-leg
            // MARKET order, trade only instruments currently trading, and pass the condition's own
            // verify; non-PAIR orders must not carry a pair condition.
            if (this.orderGroupType == OrderGroupType.PAIR) {
                if (pairTradingCondition == null)
                    throw new InvalidStructureException(OrderMessages.PAIR_TRADING_CONDITION);
                if (this.orderId != pairTradingCondition.getFirstOrderID() &&
                    this.orderId != pairTradingCondition.getSecondOrderID())
                {
                    throw new InvalidStructureException(OrderMessages.ORDER_ID_EITHER_SELL_OR_BUY);
                }
                if (type != OrderType.MARKET)
                    throw new InvalidStructureException(OrderMessages.PAIR_ORDER_MARKET);
                if (this.getLegsCount() != 1)
                    throw new InvalidStructureException(OrderMessages.PAIR_ORDER_SINGLE_LEG);
                Instrument nonTradable = pairTradingCondition.getNonTradableInstrument(timingContext);
                if (nonTradable != null)
                    throw new InvalidStructureException(String.format(OrderMessages.PAIR_ONLY_FOR_INSTRUMENTS_TRADING, nonTradable.getSymbol()));
                pairTradingCondition.verify();
            } else if (this.pairTradingCondition != null) {
                throw new InvalidStructureException(OrderMessages.PAIR_TRADING_CONDITION_NON_PAIR);
            }

            // Stop alerts are built from the final field values, so this runs after all field
            // checks.
            AlertData stopAlert = this.getStopAlert();
            if (stopAlert != null)
                stopAlert.verifyOrderAlert(!isExternalHistorical());
            if (this.orderGroupType == null)
                throw new InvalidStructureException(OrderMessages.GROUP_TYPE_NULL);
            // Mirrors fixOrderGroupType: a group type requires a group id and a group id requires
            // a group type.
            if (!partOfGroup() && this.orderGroupId != 0)
                throw new InvalidStructureException(OrderMessages.GROUP_TYPE_NOT_NONE_IF_GROUP_DEFINED);
            if (partOfGroup() && this.orderGroupId == 0)
                throw new InvalidStructureException(OrderMessages.GROUP_TYPE_NONE_IF_GROUP_NOT_DEFINED);
        }
    }

    /**
     * Verifies that submit-at and cancel-at times are not in the past.
     */
    public void verifyCancelAndSubmitAtTimes() throws InvalidStructureException {
        // Uses the system clock, not TradingTime; zero times mean not set and are skipped.
        long currentTime = System.currentTimeMillis();
        if (triggerTime != 0L && triggerTime < currentTime)
            throw new InvalidStructureException(OrderMessages.SUBMIT_AT_TIME_IN_PAST);

        if (cancelTime != 0L && cancelTime < currentTime)
            throw new InvalidStructureException(OrderMessages.CANCEL_AT_TIME_IN_PAST);
    }

    /**
     * Conditional and forex MARKET orders may use other TTLs.
     */
    private void verifyMarketOrderTTL() throws InvalidStructureException {
        // Plain non-forex Market orders must have DAY TTL.
        if (type == OrderType.MARKET && ttl != OrderTTL.DAY && conditions.length == 0
            && !spread.isForex())
        {
            throw new InvalidStructureException(OrderMessages.MARKET_ORDER_DAY_TIME_IN_FORCE);
        }
    }

    /**
     * Extended-hours TTLs allow only STOCK LIMIT orders without submit or cancel conditions and
     * without a price link that needs an alert field.
     */
    private void verifyExtendedHours() throws InvalidStructureException {
        if (getTTL().isExtendedHours()) {
            if (spread != Spread.STOCK)
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_MUST_BE_STOCK, getTTL().getLocalizedNonGtcGuiName()));
            if (type != OrderType.LIMIT)
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_MUST_BE_LIMIT, getTTL().getLocalizedNonGtcGuiName()));
            if (conditions.length != 0)
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_CONDITIONS, getTTL().getLocalizedNonGtcGuiName()));
            if (cancelConditions.length != 0)
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_CANCEL_CONDITIONS, getTTL().getLocalizedNonGtcGuiName()));
            if (priceLink.getAlertField() != null)
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_PRICE_LINK_MARKET_CONDITIONS,
                    getTTL().getLocalizedNonGtcGuiName()));
        }
    }

    /**
     * MOC and LOC are limited to STOCK and SINGLE spreads and cannot have submit or cancel
     * conditions.
     */
    private void verifyOnCloseOrderTypes() throws InvalidStructureException {
        // Verify MOC and LOC orders
        if (type == OrderType.MOC || type == OrderType.LOC) {
            if (spread != Spread.STOCK && spread != Spread.SINGLE)
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_TYPE, spread.getLocalizedGuiName(), type.getGuiName()));
            if (conditions.length != 0)
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_CONDITIONS, type.getGuiName()));
            if (cancelConditions.length != 0)
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_CANCEL_CONDITIONS, type.getGuiName()));
        }
    }

    /**
     * Crypto quantities must be whole multiples of 0.1 for big crypto and 0.01 otherwise: 0.25
     * times 100 is 25 and passes, while 0.125 times 100 is 12.5 and fails. Orders without legs and
     * calls with skip set pass.
     */
    public void verifyQuantityFraction(boolean skip) throws InvalidStructureException {
        if (skip) return;
        if (getUnderlyingSymbol() != null && getUnderlyingInstrument().isCrypto()) {
            double multiplier = getUnderlyingInstrument().isCryptoBig() ? CRYPTO_BIG_MULT : CRYPTO_MULT;
            double intQty = TosMath.round3(getQuantity() * multiplier);
            if (intQty != Math.floor(intQty))
                throw new InvalidStructureException("Order should have a quantity that is the multiple of " + (1 / multiplier));
        }
    }

    /**
     * Runs limit, trailing stop, stop, finite and positive, then increment checks; verify calls
     * verifyPriceIncrement again later in its non-NG OMS branch.
     */
    private void verifyAllPrices(boolean mpvValidateEquity) throws InvalidStructureException {
        verifyLimitPrice();
        verifyTrailStopPrice();
        verifyStopPrice();
        verifyPrices();
        verifyPriceIncrement(mpvValidateEquity);
    }

    /**
     * For priced types a MAN link needs a price and no offset, a linked price needs an offset and
     * no price, order-triggered links need triggerOrderId, and any link needs canPriceLink.
     * Unpriced types must be MAN with both values NaN, and an AVG_PRC link needs exactly one leg.
     */
    private void verifyLimitPrice() throws InvalidStructureException {
        if (this.type.hasPrice()) {
            if (this.priceLink == PriceLink.MAN && Double.isNaN(this.price))
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_PRICE, this.type.getGuiName()));

            if (this.priceLink == PriceLink.MAN && !Double.isNaN(this.priceOffset))
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_PRICE_OFFSET, this.type.getGuiName()));

            if (this.priceLink != PriceLink.MAN && !Double.isNaN(this.price))
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_PRICE, this.type.getGuiName(), this.priceLink.getGuiName()));

            if (this.priceLink != PriceLink.MAN && Double.isNaN(this.priceOffset))
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_PRICE_OFFSET, this.type.getGuiName(), this.priceLink.getGuiName()));

            if (this.priceLink.isTriggeredByOrder() && this.triggerOrderId == 0L)
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_TRIGGER_ORDER, this.type.getGuiName(), this.priceLink.getGuiName()));

            if (this.priceLink != PriceLink.MAN && !canPriceLink())
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_TRIGGER_RULES_OR_STOP, this.type.getGuiName(), this.priceLink.getGuiName()));
        } else if (this.priceLink != PriceLink.MAN || !Double.isNaN(this.priceOffset) || !Double.isNaN(this.price)) {
            throw new InvalidStructureException(String.format(OrderMessages.ORDER_MAY_NOT_HAVE_PRICE, this.type.getGuiName()));
        }

        if (this.priceLink != null && this.priceLink.getPriceLinkBase() == PriceLinkBase.AVG_PRC
            && this.getLegs().size() != 1)
        {
            throw new InvalidStructureException(OrderMessages.ONE_LEG_EXPECTED_WITH_AVG_PRC);
        }


    }

    /**
     * Trailing stops need a valid offset, a non-STD stop type, a stop link with an alert field,
     * and neither price may link to the base order's price.
     */
    private void verifyTrailStopPrice() throws InvalidStructureException {
        if (this.type.isTrailStop()) {
            checkTrailStopPriceOffset();
            if (this.stopType == StopType.STD) {
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_STOP_TYPE, this.type.getGuiName()));
            }
            if (this.stopPriceLink.getAlertField() == null) {
                throw new InvalidStructureException(
                    String.format(OrderMessages.ORDER_STOP_PRICE_LINK, this.type.getGuiName()));
            }
            if (this.priceLink == PriceLink.BASE_ORDER_PRICE || this.stopPriceLink == PriceLink.BASE_ORDER_PRICE) {
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_PRICE_LINKED_TO_TRIGGER_PRICE, this.type.getGuiName()));
            }
        }
    }

    /**
     * Mirrors verifyLimitPrice for stops with two differences: a linked stop may still carry a
     * stopPrice when the order is external or waits on a trigger, and multi-leg orders need a
     * non-STD stop type. Types without a stop must keep STD.
     */
    private void verifyStopPrice() throws InvalidStructureException {
        if (this.type.hasStopPrice()) {
            if (this.stopPriceLink == PriceLink.MAN && Double.isNaN(this.stopPrice))
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_STOP_PRICE, this.type.getGuiName()));

            if (this.stopPriceLink == PriceLink.MAN && !Double.isNaN(this.stopPriceOffset))
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_STOP_PRICE_OFFSET, this.type.getGuiName()));

            if (this.stopPriceLink != PriceLink.MAN && !Double.isNaN(this.stopPrice) && !this.isExternal() && !this.hasWaitTrigger())
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_STOP_PRICE, this.type.getGuiName(), this.stopPriceLink.getGuiName()));

            if (this.stopPriceLink != PriceLink.MAN && Double.isNaN(this.stopPriceOffset))
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_STOP_PRICE_OFFSET, this.type.getGuiName(), this.stopPriceLink.getGuiName()));

            if (this.stopPriceLink.isTriggeredByOrder() && this.triggerOrderId == 0L)
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_TRIGGER_ORDER, this.type.getGuiName(), this.stopPriceLink.getGuiName()));

            if (this.stopPriceLink != PriceLink.MAN && !this.canStopPriceLink())
                throw new InvalidStructureException(String.format(OrderMessages.SPECIFIC_ORDER_TRIGGER_RULES, this.type.getGuiName(), this.stopPriceLink.getGuiName()));

            if (this.legs.length > 1 && this.stopType == StopType.STD)
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_NON_STD_STOP_TYPE, this.spread.getLocalizedGuiName()));
        } else {
            if (this.stopPriceLink != PriceLink.MAN || !Double.isNaN(this.stopPriceOffset) || !Double.isNaN(this.stopPrice))
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_MAY_NOT_HAVE_STOP_PRICE, this.type.getGuiName()));

            if (this.stopType != StopType.STD)
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_MAY_NOT_HAVE_STOP_TYPE, this.type.getGuiName()));
        }
    }

    /**
     * The offset sign must match the side: buys need zero or more and sells zero or less; a zero
     * quantity skips both sign checks.
     */
    private void checkTrailStopPriceOffset() throws InvalidStructureException {
        if (Double.isNaN(stopPriceOffset))
            throw new InvalidStructureException(String.format(OrderMessages.ORDER_TRAIL_STOP_PRICE, this.type.getGuiName()));
        if (getQuantity() > 0 && stopPriceOffset < 0)
            throw new InvalidStructureException(
                OrderMessages.BUY_ORDER_NEGATIVE_TRAIL_STOP_PRICE);
        if (getQuantity() < 0 && stopPriceOffset > 0)
            throw new InvalidStructureException(OrderMessages.SELL_ORDER_POSITIVE_TRAIL_STOP_PRICE);
    }

    /**
     * The quantity is truncated to int and must then be a non-zero whole number of lots: with lot
     * size 1000, 3000 and -2000 pass, 500 fails for having zero lots, and 1500 fails on the
     * remainder.
     */
    private boolean isValidForexQuantity() {
        int intQuantity = (int) getQuantity();
        int lotSize = isExternal() ? EXTERNAL_FOREX_LOT_SIZE : getForexLotSize();
        int proportion = intQuantity / lotSize;
        int modLeft = intQuantity % lotSize;
        return proportion != 0 && modLeft == 0;
    }

    /**
     * Returns an error message or {@code null} if order is valid for being in an allocation group.
     */
    public String verifyAllocationOrder() {
        // Checks run in this order and the first match's message is returned.
        if (isCancel())
            return OrderMessages.CANCEL_PART_OF_ALLOCATION_GROUP;
        if (type == OrderType.EXERCISE)
            return OrderMessages.EXERCISE_PART_OF_ALLOCATION_GROUP;
        if (type == OrderType.AMOUNT)
            return OrderMessages.AMOUNT_PART_OF_ALLOCATION_GROUP;
        if (isOCO())
            return OrderMessages.ALLOCATION_ORDER_PART_OF_OCO_GROUP;
        if (spread == Spread.FUTURE)
            return OrderMessages.FUTURE_PART_OF_ALLOCATION_GROUP;
        if (spread == Spread.FOREX)
            return OrderMessages.FOREX_PART_OF_ALLOCATION_GROUP;
        if (spread == Spread.FUND)
            return OrderMessages.FUND_PART_OF_ALLOCATION_GROUP;
        if (quantityLink != QuantityLink.MAN)
            return OrderMessages.LINKED_QTY_PART_OF_ALLOCATION_GROUP;
        if (orderGroupType == OrderGroupType.PAIR)
            return OrderMessages.ALLOCATION_ORDER_PART_OF_PAIR_ORDER;
        for (OrderLeg leg : legs) {
            Instrument inst = leg.getInstrument();
            if (!inst.getType().canAllocateTrade())
                return String.format(OrderMessages.ORDER_PART_OF_ALLOCATION_GROUP, inst.getType().getGuiName());
            // Verify if order is on future option
            if (inst.isFutureOption())
                return OrderMessages.FUTURE_OPTION_PART_OF_ALLOCATION_GROUP;
        }
        return null;
    }

    /**
     * Validates each method against its operator, caps both counts at MAX_CONDITIONS_COUNT,
     * rejects a cancel condition equal to a submit condition ignoring type, requires alert fields,
     * allows at most one trailing condition and only on a single-leg SINGLE order, and finally
     * verifies every derived alert.
     */
    public void verifyConditions() throws InvalidStructureException {
        int trailConditionCount = 0;
        for (OrderCondition oc : conditions) {
            if (!oc.getMethod().isApplicableTo(oc.getOperator()))
                throw new InvalidStructureException(String.format(OrderMessages.CONDITION_WITH_OPERATOR,
                    oc.getMethod().getLocalizedMessage(), oc.getOperator().name()));
            if (oc.getOperator().isTrail()) {
                trailConditionCount++;
                if (oc.getInstrument().getType() == InstrumentType.OPTION)
                    throw new InvalidStructureException(OrderMessages.NON_OPTION_IN_TRAILSTOP_CONDITIONS);
            }
        }

        if (conditions.length > MAX_CONDITIONS_COUNT) {
            throw new InvalidStructureException(String.format(OrderMessages.ORDER_AT_MOST_CONDITIONS, MAX_CONDITIONS_COUNT));
        }

        if (cancelConditions.length > MAX_CONDITIONS_COUNT) {
            throw new InvalidStructureException(String.format(OrderMessages.ORDER_AT_MOST_CANCEL_CONDITIONS, MAX_CONDITIONS_COUNT));
        }
        if (conditions.length > 0 && cancelConditions.length > 0) {
            for (OrderCondition condition : conditions) {
                for (OrderCondition cancelCondition : cancelConditions) {
                    if (condition.equalsIgnoreType(cancelCondition))
                        throw new InvalidStructureException(OrderMessages.SUBMIT_AND_CANCEL_CONDITIONS);
                }
            }
        }
        for (OrderCondition oc : conditions) {
            if (oc.getMethod().getAlertField() == null)
                throw new InvalidStructureException(OrderMessages.ORDER_USE_CONDITIONS);
        }
        for (OrderCondition oc : cancelConditions) {
            if (oc.getMethod().getAlertField() == null)
                throw new InvalidStructureException(OrderMessages.ORDER_USE_CONDITIONS);
        }
        if (trailConditionCount > 1)
            throw new InvalidStructureException(OrderMessages.MORE_THAN_ONE_TRAILSTOP_CONDITION);
        if (trailConditionCount > 0 && legs.length != 1)
            throw new InvalidStructureException(OrderMessages.SINGLE_OPTION_TRAILSTOP_CONDITION);
        if (trailConditionCount > 0 && spread != Spread.SINGLE)
            throw new InvalidStructureException(OrderMessages.SINGLE_OPTION_TRAILSTOP_CONDITION);

        for (AlertData alert : getConditionAlerts()) {
            alert.verify();
            alert.verifyOrderAlert(!isExternalHistorical());
        }
        for (AlertData alert : getCancelConditionAlerts()) {
            alert.verify();
            alert.verifyOrderAlert(!isExternalHistorical());
        }
    }

    /**
     * Fractions are allowed for four-decimal orders, forex CONVERSION orders, FUND orders and
     * crypto first legs; && binds tighter than ||, so the forex rule needs both parts.
     */
    public static boolean allowFractionalQuantity(OrderEssence order) {
        return order.is4dpInQtyAllowed() || order.getSpread().isForex() && order.getType() == OrderType.CONVERSION
            || order.getSpread() == Spread.FUND || isCrypto(order);
    }

    /**
     * Only the first leg's instrument decides; an order without legs is not crypto.
     */
    public static boolean isCrypto(OrderEssence order) {
        List<OrderLeg> legs = order.getLegs();
        return !legs.isEmpty() && legs.get(0).getInstrument().isCrypto();
    }

    public boolean allowFractionalQuantity() {
        return allowFractionalQuantity(this);
    }

    /**
     * CANCEL and final orders, and those already pending cancel or replace, cannot be cancelled;
     * NG OMS orders can be once past SUBMITTING, and others only with a positive order id.
     */
    @Override
    public boolean canBeCancelled() {
        if (isCancel() || isFinal())
            return false;
        if (status == OrderStatus.PENDING_CANCEL || status == OrderStatus.PENDING_REPLACE)
            return false;
        if (isNgOms()) {
            return status != OrderStatus.SUBMITTING;
        }
        return orderId > 0;
    }

    /**
     * Anything cancellable is replaceable, except PAIR orders.
     */
    @Override
    public boolean canBeReplaced() {
        if (!canBeCancelled())
            return false;
        if (orderGroupType == OrderGroupType.PAIR)
            return false;
        return true;
    }

    public boolean isFutureOrder() {
        return getSpread() == Spread.FUTURE;
    }

    public boolean isFuturesSpreadOrder() {
        return getSpread().isFutures();
    }

    public boolean isDayOrder() {
        return getTTL() == OrderTTL.DAY;
    }

    public void verifyPrices() throws InvalidStructureException {
        verifyPrices(true);
    }

    public void verifyPricesUI() throws InvalidStructureException {
        verifyPrices(false);
    }

    /**
     * Infinite values always fail. Zero or negative prices fail unless the underlying allows
     * negative prices, NaN fails only when allowNaN is false, and trailing stop prices may always
     * be NaN; the limit and stop checks run only for single-leg orders.
     */
    private void verifyPrices(boolean allowNaN) throws InvalidStructureException {
        if (Double.isInfinite(priceOffset) || Double.isInfinite(price)
            || Double.isInfinite(stopPriceOffset) || Double.isInfinite(stopPrice)) {
            throw new InvalidStructureException(OrderMessages.ORDER_FINITE_PRICE);
        }
        if (type == OrderType.AMOUNT && isPriceInvalid(price, allowNaN, getUnderlyingInstrument()))
            throw new InvalidStructureException(OrderMessages.AMOUNT_ORDER_POSITIVE_AMOUNT);
        if (legs.length == 1) {
            if (type.hasPrice() && isPriceInvalid(price, allowNaN, getUnderlyingInstrument())) {
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_POSITIVE_LIMIT_PRICE, spread.getLocalizedGuiName()));
            }
            if (type.hasStopPrice() && isPriceInvalid(stopPrice, allowNaN || type.isTrailStop(), getUnderlyingInstrument())) {
                throw new InvalidStructureException(String.format(OrderMessages.ORDER_POSITIVE_STOP_PRICE, spread.getLocalizedGuiName()));
            }
        }
    }

    /**
     * NaN never satisfies price <= 0, so a NaN price fails only through the allowNaN test.
     */
    private static boolean isPriceInvalid(double price, boolean allowNaN, Instrument underlying) {
        return !allowNaN && Double.isNaN(price) || price <= 0 && !underlying.isNegativePriceAllowed();
    }

    /**
     * Chooses increments by instrument: equity uses its own increments when mpvValidateEquity is
     * set and the price is above the equity minimum, else the equity minimum; non-future options
     * use penny steps and futures their tick. Multi-leg COVERED orders use penny steps and other
     * multi-leg orders are not checked.
     */
    public void verifyPriceIncrement(boolean mpvValidateEquity) throws InvalidPriceIncrementException {
        if (OrderTag.POST_ALLOCATION_TAG.getTagString().equals(tag))
            return;
        if (getLegsCount() == 1) {
            Instrument instrument = getLeg(0).getInstrument();
            if (instrument.isEquity()) {
                PriceIncrements increments = instrument.getPriceIncrements();
                increments = mpvValidateEquity && PriceSteps.aboveEquityMinimum(increments, price) ? increments : PriceSteps.EQUITY_MINIMUM;

                // A STD stop on equity is checked on both prices; other equity stop types check
                // only the limit price.
                if (isStop() && StopType.STD == getStopType()) {
                    verifyPriceAndStopIncrementWith(increments);
                } else {
                    verifyPriceIncrementWith(increments);
                }
            } else if (instrument.isNonFutureOption()) {
                // Options are validated with penny increments.
                verifyPriceAndStopIncrementWith(PriceSteps.PENNY);
            } else if (instrument.isFuture()) {
                double tick = instrument.getPriceIncrements().getPriceIncrement();
                verifyPriceAndStopIncrementWith(PriceIncrements.valueOf(tick));
            }
        } else if (getLegsCount() > 1 && getSpread() == Spread.COVERED) {
            // Multi-leg COVERED orders are validated with penny increments.
            verifyPriceAndStopIncrementWith(PriceSteps.PENNY);
        }
    }

    /**
     * The stop price is checked only when the type has one, and must equal its own rounding to the
     * increments.
     */
    private void verifyPriceAndStopIncrementWith(PriceIncrements increments) throws InvalidPriceIncrementException {
        verifyPriceIncrementWith(increments);
        if (this.type.hasStopPrice() && !TosMath.equals(stopPrice, increments.roundPrice(stopPrice))) {
            throw new InvalidPriceIncrementException(String.format(OrderMessages.MINIMUM_PRICE_INCREMENT, getSymbol(), DoubleFormat.PRICE.format(increments.getPriceIncrement(stopPrice))));
        }
    }

    /**
     * A price passes when rounding it to the increments leaves it unchanged by TosMath.equals; the
     * message shows the increment that applies at that price.
     */
    private void verifyPriceIncrementWith(PriceIncrements increments) throws InvalidPriceIncrementException {
        if (this.type.hasPrice() && !TosMath.equals(price, increments.roundPrice(price))) {
            throw new InvalidPriceIncrementException(String.format(OrderMessages.MINIMUM_PRICE_INCREMENT, getSymbol(), DoubleFormat.PRICE.format(increments.getPriceIncrement(price))));
        }
    }

    /**
     * Checks a cancel or replace target: same account, not itself a CANCEL, and not an allocation
     * slave; a replace must also keep the side and pass the rolling-order comparison.
     */
    public void verifyRefOrder(@NotNull OrderEssence refOrder) throws InvalidStructureException {
        if (refOrder.getAccountId() != getAccountId())
            throw new InvalidStructureException(OrderMessages.CANCEL_OR_REPLACE_DIFFERENT_ACCOUNT);
        if (refOrder.getKind() == OrderKind.CANCEL)
            throw new InvalidStructureException(OrderMessages.CANCEL_OR_REPLACE_CANCEL_ORDER);

        if (isReplace()) {
            if (hasDifferentQuantitySign(getQuantity(), refOrder.getQuantity()))
                throw new InvalidStructureException(OrderMessages.REPLACE_DIFFERENT_SIDE);

            String rollingError;
            if ((rollingError = OrderDataUtil.compareRollingOrders(this, refOrder)) != null)
                throw new InvalidStructureException(rollingError);
        }

        if (isAllocationSlaveOrder(refOrder))
            throw new InvalidStructureException(OrderMessages.CANCEL_OR_REPLACE_ALLOCATION_SLAVE);

    }

    /**
     * Only two strictly positive or two strictly negative values match: 5 and -3 differ, 5 and 0
     * differ, and 0 and 0 differ too.
     */
    private static boolean hasDifferentQuantitySign(double q1, double q2) {
        return q1 >= 0 && q2 <= 0 || q1 <= 0 && q2 >= 0;
    }

    /**
     * A DAY order cannot follow an extended-hours trigger, an extended-hours order cannot follow
     * an overnight one unless it is overnight too, and only GTC or plain market orders may follow
     * a GTC trigger. The submit time may not precede the trigger's, and a base-order price link
     * needs a type with a price.
     */
    public void verifyTriggerOrder(OrderData triggerOrder) throws InvalidStructureException {
        if (triggerOrder.getAccountId() != getAccountId())
            throw new InvalidStructureException(OrderMessages.TRIGGER_ON_ORDER_DIFFERENT_ACCOUNT);
        if (triggerOrder.getTTL().isExtendedHours() && getTTL() == OrderTTL.DAY)
            throw new InvalidStructureException(
                String.format(OrderMessages.ORDER_TRIGGERED_BY_ORDER_DAY, triggerOrder.getTTL().getLocalizedNonGtcGuiName()));
        if (triggerOrder.getTTL().isOvernightHours() && !getTTL().isOvernightHours()) {
            if (getTTL().isExtendedHours())
                throw new InvalidStructureException(OrderMessages.ORDER_TRIGGERED_BY_EXTO_TIF_EXT);
        }
        // A plain market order is one without submit conditions; it may follow a GTC trigger under
        // any TTL.
        boolean isCurrentOrderPlainMarket = type == OrderType.MARKET && conditions.length == 0;
        if (triggerOrder.getTTL() == OrderTTL.GTC && !getTTL().isGTC() && !isCurrentOrderPlainMarket) {
            throw new InvalidStructureException(OrderMessages.ORDER_TRIGGERED_BY_GTC_GTC_OR_PLAIN);
        }
        if (getTriggerTime() < triggerOrder.getTriggerTime())
            throw new InvalidStructureException(OrderMessages.ORDER_TRIGGERED_BY_SUBMIT_SUBMIT_AT);
        if (getPriceLink() != PriceLink.BASE_ORDER_PRICE && getStopPriceLink() != PriceLink.BASE_ORDER_PRICE)
            return;
        if (type == OrderType.MARKET || type == OrderType.MOC || type == OrderType.AMOUNT) {
            throw new InvalidStructureException(
                String.format(OrderMessages.TRIGGER_ON_ORDER_HAVE_PRICE, triggerOrder.getType().getGuiName()));
        }
    }

    /**
     * Groups OCO orders by orderGroupId in collection order; members must share TTL and account,
     * and an account id of 0 gives the replace-single-with-OCO message. Each new member is
     * compared with earlier ones, and only a pair with the same type, side, leg count, exchange,
     * links, prices and leg instruments, with no conditions on either and a non-external new
     * order, throws.
     */
    public static void verifyOCO(Collection<? extends OrderData> orders) throws InvalidStructureException {
        LongHashMap<OrderTTL> ttl = new LongHashMap<>();
        LongHashMap<List<OrderData>> ordersByGroup = new LongHashMap<>();
        for (OrderData order : orders) {
            if (!order.isOCO())
                continue;
            long group = order.getOrderGroupId();
            OrderTTL newTtl = order.getTTL();
            OrderTTL oldTtl = ttl.get(group);
            if (oldTtl == null)
                ttl.put(group, newTtl);
            else if (oldTtl != newTtl)
                throw new InvalidStructureException(OrderMessages.ORDERS_SAME_OCO_GROUP_SAME_TIF);
            List<OrderData> ocoOrders = ordersByGroup.get(group);
            if (ocoOrders == null) {
                ocoOrders = new ArrayList<>();
                ocoOrders.add(order);
                ordersByGroup.put(group, ocoOrders);
                continue;
            }
            if (order.getAccountId() != ocoOrders.get(0).getAccountId()) {
                if (order.getAccountId() == 0)
                    throw new InvalidStructureException(OrderMessages.REPLACE_SINGLE_WITH_OCO);
                else
                    throw new InvalidStructureException(OrderMessages.SAME_OCO_GROUP_SAME_ACCOUNT);
            }
            for (OrderData ocoOrder : ocoOrders) {
                if (order.isExternal()
                    || ocoOrder.getType() != order.getType()
                    || (ocoOrder.getQuantity() > 0) ^ (order.getQuantity() > 0)
                    || ocoOrder.getLegsCount() != order.getLegsCount()
                    || ocoOrder.getExchange() != order.getExchange()
                    || order.getType().hasPrice()
                    && (order.getPriceLink() != ocoOrder.getPriceLink()
                    || order.getPriceLink() == PriceLink.MAN && !TosMath.equals(order.getPrice(), ocoOrder.getPrice())
                    || order.getPriceLink() != PriceLink.MAN && !TosMath.equals(order.getPriceOffset(), ocoOrder.getPriceOffset()))
                    || order.getType().hasStopPrice()
                    && (order.getStopPriceLink() != ocoOrder.getStopPriceLink()
                    || order.getStopPriceLink() == PriceLink.MAN && !TosMath.equals(order.getStopPrice(), ocoOrder.getStopPrice())
                    || order.getStopPriceLink() != PriceLink.MAN && !TosMath.equals(order.getStopPriceOffset(), ocoOrder.getStopPriceOffset()))) {
                    continue;
                }
                // Leg instruments are compared position by position, so legs sorted by setLegs
                // line up.
                boolean differentOrders = false;
                int n = order.getLegsCount();
                for (int i = 0; i < n; i++) {
                    if (!ocoOrder.getLeg(i).getInstrument().equals(order.getLeg(i).getInstrument())) {
                        differentOrders = true;
                        break;
                    }
                }
                if (!differentOrders && (order.getConditions().isEmpty() && ocoOrder.getConditions().isEmpty())) {
                    throw new InvalidStructureException(OrderMessages.SAME_OCO_GROUP_DIFFER_BY);
                }
            }
            ocoOrders.add(order);
        }
    }

    /**
     * Looks at PAIR orders across the whole collection, not per group: their trigger and cancel
     * times are compared with the first non-zero value seen.
     */
    public static void verifyPair(Collection<? extends OrderData> orders) throws InvalidStructureException {
        long triggerTime = 0;
        long cancelTime = 0;
        for (OrderData order : orders) {
            if (order.getOrderGroupType() != OrderGroupType.PAIR)
                continue;
            if (triggerTime == 0)
                triggerTime = order.getTriggerTime();
            else if (triggerTime != order.getTriggerTime())
                throw new InvalidStructureException(OrderMessages.SAME_PAIR_SAME_TRIGGER_TIME);
            if (cancelTime == 0)
                cancelTime = order.getCancelTime();
            else if (cancelTime != order.getCancelTime())
                throw new InvalidStructureException(OrderMessages.SAME_PAIR_SAME_CANCEL_TIME);
        }
    }

    /**
     * Each call bumps the incarnation, which getEncodedOrderId appends after the marker.
     */
    public void reincarnate() {
        incarnation++;
    }

    /**
     * @return {@code true} if order was reincarnated
     */
    public boolean isReincarnated() {
        return incarnation > 0;
    }

    public OrderStatus getWaitStopStatus() {
        return isExternal() ? OrderStatus.WORKING : OrderStatus.WAIT_STOP;
    }

    // ----------------------------- OrderFields -----------------------------

    public String getEncodedOrderId() {
        // Uses the absolute order id, so -42 with incarnation 2 encodes as "42.2" and decodes back
        // as 42 without the sign.
        int incarnation = this.incarnation;
        long orderId = abs(this.orderId);
        return incarnation == 0 ? String.valueOf(orderId) : (orderId + "." + incarnation);
    }

    /**
     * Status requests need a non-cancel, non-external order whose routing supports them, whose
     * type is not a forex system order, and whose status is WORKING, PENDING or final.
     */
    public boolean supportsStatusRequest() {
        return !isCancel() && routing.supportsOrderStatusRequest() && !type.isForexSystemOrder() // no status request for System Orders
            && !isExternal()
            && (status == OrderStatus.WORKING || status == OrderStatus.PENDING || status.isFinal());
    }

    @Override
    public boolean isPendingValidation() {
        return pendingValidation;
    }

    public void setPendingValidation(boolean pendingValidation) {
        this.pendingValidation = pendingValidation;
    }

    public boolean isDayTrade() {
        for (OrderLeg leg : getLegs()) {
            if (leg.isDayTradeFlag())
                return true;
        }
        return false;
    }

    public void setPositionBalance(double positionBalance) {
        this.positionBalance = positionBalance;
    }

    public double getPositionBalance() {
        return positionBalance;
    }

    public String getSpreadDataString() {
        return DEFAULT.appendCompositeDescription(new StringBuilder(), spread, quantity, getLegs()).toString();
    }

    @Override
    public String toString() {
        return DEFAULT.appendOrderDescription(new StringBuilder(), this).toString();
    }

    @NonNls
    public String toShortLogString() {
        // The external id is preferred when positive; order 42 at version 3 logs as O#42<3>.
        long shortOrderId = externalOrderId > 0 ? externalOrderId : orderId;
        return String.format("O#%d<%d>", shortOrderId, getVersion());
    }

    @NonNls
    public String toVerboseLogString() {
        return toShortLogString() + " " + toOrderStateAudit(this);
    }

    /**
     * Joins each order's toString with " / " and shortens with StringUtils.abbreviate, which
     * appends an ellipsis when the text is too long and throws for maxLength below 4.
     */
    public static String getTitleForOrders(List<OrderData> orders, int maxLength) {
        return StringUtils.abbreviate(orders.stream().map(OrderData::toString).collect(Collectors.joining(" / ")), maxLength);
    }

    /**
     * An allocation order has a non-zero alloc id; the master's alloc id equals its own order id
     * and every other member counts as a slave.
     */
    public static boolean isAllocationOrder(OrderEssence order) {
        return order != null && order.getAllocOrderId() != ID_UNDEFINED;
    }

    public static boolean isAllocationMasterOrder(OrderEssence order) {
        return isAllocationOrder(order) && order.getAllocOrderId() == order.getOrderId();
    }

    public static boolean isAllocationSlaveOrder(OrderEssence order) {
        return isAllocationOrder(order) && order.getAllocOrderId() != order.getOrderId();
    }

    @Override
    public OrderAllocationGroup getAllocationGroup() {
        return allocationGroup;
    }

    public void setAllocationGroup(OrderAllocationGroup allocationGroup) {
        this.allocationGroup = allocationGroup;
    }

    /**
     * NG OMS orders are keyed in the order book by their external id.
     */
    @Override
    public long getOrderBookEntityId() {
        return isNgOms() ? externalOrderId : orderId;
    }

    /**
     * Masks the raw status for display unless showTrueStatus is set: PENDING shows as WORKING,
     * futures otherwise show the raw status, an active order marked by markOvernightCancel shows
     * CANCELED or, for the cancel order, CANCEL_SUCCESS, and ACCEPTED or QUEUED show as WORKING.
     */
    private OrderStatus getStatusToShow() {
        if (showTrueStatus)
            return status;
        if (status == PENDING)
            return WORKING;
        if (getUnderlyingInstrument() != null && getUnderlyingInstrument().isFuture())
            return status;
        if (overnightCancel && status.isActive())
            return isCancel() ? CANCEL_SUCCESS : CANCELED;
        if (status == OrderStatus.ACCEPTED || status == OrderStatus.QUEUED)
            return WORKING;
        return status;
    }

    /**
     * CONVERSION and cancel orders, and orders shown as SUBMITTING or FILLED, go to OTHER; other
     * final shown statuses go to CANCELLED, the rest to WORKING.
     */
    @Override
    public OrderBookCategory getOrderBookCategory() {
        if (getType() == OrderType.CONVERSION)
            return OrderBookCategory.OTHER;
        OrderStatus ss = getStatusToShow();
        if (ss == OrderStatus.SUBMITTING)
            return OrderBookCategory.OTHER;
        if (ss == OrderStatus.FILLED)
            return OrderBookCategory.OTHER;
        if (isCancel())
            return OrderBookCategory.OTHER;
        if (ss.isFinal())
            return OrderBookCategory.CANCELLED;
        return OrderBookCategory.WORKING;
    }

    /**
     * Uses the raw status rather than getStatusToShow, so it can disagree with
     * getOrderBookCategory where the two statuses differ.
     */
    public boolean isWorkingOrderBookCategory() {
        if (getType() == OrderType.CONVERSION || isCancel())
            return false;
        return status != OrderStatus.FILLED && status != OrderStatus.SUBMITTING && !status.isFinal();
    }

    @Override
    public String getGUIDescription() {
        return getGUIDescription(true);
    }

    @Override
    public String getGUIDescription(boolean skipPositionEffect) {
        return DEFAULT.appendOrderDescription(new StringBuilder(), this, skipPositionEffect).toString();
    }

    public String getGUIDescription(boolean showDefaultNamespace, boolean skipPositionEffect) {
        DataFormatters dataFormatters = showDefaultNamespace ? DEFAULT : DEFAULT_HIDE_NS;
        return dataFormatters.appendOrderDescription(new StringBuilder(), this, skipPositionEffect).toString();
    }

    @Override
    public String getLocalizedGUIDescription(boolean skipPositionEffect) {
        return getLocalizedGUIDescription(true, skipPositionEffect);
    }

    public String getLocalizedGUIDescription(boolean showDefaultNamespace, boolean skipPositionEffect) {
        DataFormatters dataFormatters = showDefaultNamespace ? LOCALIZED : LOCALIZED_HIDE_NS;
        return dataFormatters.appendOrderDescription(new StringBuilder(), this, skipPositionEffect).toString();
    }

    @Override
    public String getGUIStatus() {
        return getGUIStatusObject(false).toText();
    }

    @Override
    public String getLocalizedGUIStatus() {
        return getGUIStatusObject(true).toText();
    }

    /**
     * Cancel orders relabel REJECTED and CANCEL_SUCCESS, BASE_ACTIVATED orders show the triggered
     * label, and other non-AMOUNT orders attach a quantity: working while not final, filled when
     * FILLED, and the remainder for other final statuses. A quantity equal to the full order
     * quantity becomes NaN, so 10 of 10 working shows none while 4 working shows 4.
     */
    @Override
    public OrderStatusObject getGUIStatusObject(boolean localized) {
        OrderStatus status = getStatusToShow();
        LocalizableString statusText = status.getGuiName();
        double qty = Double.NaN;
        if (isCancel()) {
            statusText = status == OrderStatus.REJECTED ? TLTC_GUI_STATUS
                : status == OrderStatus.CANCEL_SUCCESS ? U_R_OUT_GUI_STATUS : status.getGuiName();
        } else if (getLinkedQtyState() == LinkedQuantityState.BASE_ACTIVATED) {
            statusText = TRIGGERED_GUI_STATUS;
        } else if (type != OrderType.AMOUNT) {
            qty = !status.isFinal() ? workingQuantity :
                status == OrderStatus.FILLED ? filledQuantity :
                    quantity - filledQuantity;
            if (qty == this.getQuantity())
                qty = Double.NaN;
        }
        return new OrderStatusObject(statusText, qty, localized);
    }

    public String getGUIStatusNameOnly() {
        if (getLinkedQtyState() == LinkedQuantityState.BASE_ACTIVATED) {
            return TRIGGERED_GUI_STATUS.getDefault();
        }
        OrderStatus ss = getStatusToShow();
        if (isCancel()) {
            if (ss == OrderStatus.REJECTED)
                return TLTC_GUI_STATUS.getDefault();
            if (ss == OrderStatus.CANCEL_SUCCESS)
                return U_R_OUT_GUI_STATUS.getDefault();
        }
        return ss.getGuiName().getDefault();
    }

    /**
     * True-status mode shows the encoded id with incarnation; otherwise the plain absolute id.
     */
    public String getGUIOrderId() {
        return showTrueStatus ? getEncodedOrderId() : String.valueOf(abs(getOrderId()));
    }

    // ----------------------- Marginable order -----------------------

    public int getComponentCount() {
        // a null first leg means there are no components
        return legs.length > 0 && legs[0] == null ? 0 : legs.length;
    }

    /**
     * AMOUNT orders on one leg turn the amount in price into units: 1000 at an instrument price of
     * 25 gives multiplier 40, and NaN or infinite ratios fall back to 1. The result is multiplier
     * times leg quantity times the instrument's SPC.
     */
    public double getCoercedComponentQuantity(int componentIndex) {
        double m = 1;
        if (type == OrderType.AMOUNT && legs.length == 1) {
            double q = price / legs[0].getInstrument().getPrice();
            m = Double.isNaN(q) || Double.isInfinite(q) ? 1 : q;
        }
        OrderLeg leg = legs[componentIndex];
        return m * leg.getQuantity() * leg.getInstrument().getSPC();
    }

    public MarginableInstrument getMarginableInstrument(int componentIndex) {
        return legs[componentIndex].getInstrument();
    }

    /**
     * Four working of 10 gives 0.4; a zero quantity yields NaN or infinity by double division.
     */
    public double getWorkingFraction() {
        return workingQuantity / getQuantity();
    }

    /**
     * Underlying exercise spreads use the first leg's coerced strike times the second leg's
     * quantity, so they need at least two legs; other spreads use price times quantity times dv.
     */
    public double getLimitCost(CoercedStrikeCalculator coercedStrikeCalculator) {
        if (spread.isUnderlyingExercise())
            return legs[0].getInstrument().getCoercedStrike(coercedStrikeCalculator) * legs[1].getQuantity();
        else
            return price * getQuantity() * getDV();
    }

    /**
     * Inverse form of setShowTrueStatus; either call changes display for every order at once.
     */
    @Deprecated
    public static void setHidePendingStatus(boolean hidePendingStatus) {
        showTrueStatus = !hidePendingStatus;
    }

    public static void setShowTrueStatus(boolean showTrueStatus) {
        OrderData.showTrueStatus = showTrueStatus;
    }

    @Override
    public long getExternalOrderId() {
        return externalOrderId;
    }

    public void setExternalOrderId(long externalOrderId) {
        this.externalOrderId = externalOrderId;
    }

    public long getExternalAnchorOrderId() {
        return externalAnchorOrderId;
    }

    public void setExternalAnchorOrderId(long externalAnchorOrderId) {
        this.externalAnchorOrderId = externalAnchorOrderId;
    }

    public long getExternalRefOrderId() {
        return externalRefOrderId;
    }

    public void setExternalRefOrderId(long externalRefOrderId) {
        this.externalRefOrderId = externalRefOrderId;
    }

    public long getExternalTriggerOrderId() {
        return externalTriggerOrderId;
    }

    public void setExternalTriggerOrderId(long externalTriggerOrderId) {
        this.externalTriggerOrderId = externalTriggerOrderId;
    }

    public long getExternalGroupOrderId() {
        return externalGroupOrderId;
    }

    public void setExternalGroupOrderId(long externalGroupOrderId) {
        this.externalGroupOrderId = externalGroupOrderId;
    }

    @Override
    public UserKey getSenderUserKey() {
        return senderUserKey;
    }

    @Override
    public void setSenderUserKey(UserKey senderUserKey) {
        this.senderUserKey = senderUserKey;
    }

    /**
     * Only single-leg orders report a position effect; others give null.
     */
    public PositionEffect getPositionEffect() {
        return getLegsCount() == 1 ? getLeg(0).getPositionEffect() : null;
    }

    /**
     * NONE with a group id becomes OCO, and any group type without a group id becomes NONE.
     */
    private void fixOrderGroupType() {
        if (orderGroupType == OrderGroupType.NONE && orderGroupId != 0)
            orderGroupType = OrderGroupType.OCO;
        if (orderGroupType != OrderGroupType.NONE && orderGroupId == 0)
            orderGroupType = OrderGroupType.NONE;
    }

    public PriceIncrements getPriceIncrements() {
        return PriceSteps.getPriceIncrements(this);
    }

    public boolean isAnalysePositionCloseTrade() {
        return isAnalysePositionCloseTrade;
    }

    public void setAnalysePositionCloseTrade(boolean analysePositionCloseTrade) {
        isAnalysePositionCloseTrade = analysePositionCloseTrade;
    }

    public double getProjectedCommission() {
        return projectedCommission;
    }

    public void setProjectedCommission(double projectedCommission) {
        this.projectedCommission = projectedCommission;
    }

    /**
     * NG OMS order whose linked quantity base was activated.
     */
    public boolean isNgomsQuantityLinkedActivatedOrder() {
        // Uses the raw NG OMS flag, not isNgOms(), so account-based NG OMS orders do not qualify.
        return linkedQtyState == LinkedQuantityState.BASE_ACTIVATED && isNgOms;
    }

    /**
     * Writes a bit mask first, then each optional field whose bit is set in bit order, then every
     * other field unconditionally. readContents reads the same sequence, so adding, removing or
     * reordering a field must be done in writeContents, readContents and prepareFlags together.
     */
    public static void writeContents(ObjectOutputStream out, OrderData data) throws IOException {
        long flags = prepareFlags(data);
        writeCompactLong(out, flags);
        if ((flags & (1L << 0)) != 0) writeCompactLong(out, data.refOrderId);
        if ((flags & (1L << 1)) != 0) writeCompactLong(out, data.orderGroupId);
        if ((flags & (1L << 2)) != 0) writeCompactLong(out, data.cancelGroupId);
        if ((flags & (1L << 3)) != 0) writeCompactLong(out, data.triggerOrderId);
        if ((flags & (1L << 4)) != 0) writeCompactLong(out, data.allocOrderId);
        if ((flags & (1L << 5)) != 0) writeCompactLong(out, data.originOrderId);
        if ((flags & (1L << 6)) != 0) writeCompactLong(out, data.replaceOrderId);
        if ((flags & (1L << 7)) != 0) writeCompactLong(out, data.orderStrategyId);
        if ((flags & (1L << 8)) != 0) out.writeDouble(data.quantityOffset);
        if ((flags & (1L << 9)) != 0) out.writeDouble(data.quantity);
        if ((flags & (1L << 10)) != 0) out.writeDouble(data.filledQuantity);
        if ((flags & (1L << 11)) != 0) out.writeDouble(data.workingQuantity);
        if ((flags & (1L << 12)) != 0) out.writeDouble(data.priceOffset);
        if ((flags & (1L << 13)) != 0) out.writeDouble(data.stopPriceOffset);
        if ((flags & (1L << 14)) != 0) out.writeDouble(data.stopPrice);
        if ((flags & (1L << 15)) != 0) out.writeDouble(data.conditionPrice);
        if ((flags & (1L << 16)) != 0) writeCompactInt(out, data.userNoteId);
        if ((flags & (1L << 17)) != 0) writeCompactInt(out, data.incarnation);
        if ((flags & (1L << 18)) != 0) writeCompactLong(out, data.externalOrderId);
        if ((flags & (1L << 19)) != 0) writeCompactLong(out, data.externalRefOrderId);
        if ((flags & (1L << 20)) != 0) writeCompactLong(out, data.externalTriggerOrderId);
        if ((flags & (1L << 21)) != 0) writeCompactLong(out, data.externalGroupOrderId);
        if ((flags & (1L << 22)) != 0) writeCompactLong(out, data.externalAnchorOrderId);
        if ((flags & (1L << 23)) != 0) writeCompactLong(out, data.externalNoteGroupOrderId);
        if ((flags & (1L << 24)) != 0) writeCompactInt(out, data.tradeOfferId);
        if ((flags & (1L << 25)) != 0) out.writeDouble(data.projectedCommission);

        writeCompactLong(out, data.orderId);
        writeCompactLong(out, data.ticketId);
        writeCompactLong(out, data.triggerTime);
        writeCompactLong(out, data.cancelTime);
        writeCompactLong(out, data.time);
        writeCompactLong(out, data.closeTime);
        out.writeObject(data.accountKey);
        writeCompactInt(out, data.version);
        out.writeObject(data.tag);
        out.writeObject(data.spread);
        out.writeObject(data.type);
        out.writeObject(data.ttl);
        out.writeObject(data.billingPlan);
        out.writeObject(data.specialInstruction);
        out.writeObject(data.orderGroupType);
        out.writeObject(data.routing);
        writeCompactLong(out, data.routeTime);
        out.writeObject(data.exchange);
        out.writeObject(data.originalExchange);
        out.writeObject(data.status);
        out.writeObject(data.comments);
        out.writeObject(data.broker);
        out.writeObject(data.quantityLink);
        out.writeObject(data.priceLink);
        out.writeDouble(data.price);
        out.writeObject(data.stopPriceLink);
        out.writeObject(data.stopType);
        out.writeObject(data.cancelledGroupType);
        // Legs go out as a count, or -1 for a null array, followed for each slot by marker byte 0
        // and the inline leg data, or marker -1 for a null slot.
        if (data.legs != null) {
            writeCompactInt(out, data.legs.length);
            for (OrderLeg legElement : data.legs) {
                if (legElement != null) {
                    out.writeByte(0);
                    OrderLeg.writeInline(out, legElement, true);
                } else {
                    out.writeByte(-1);
                }
            }
        } else {
            writeCompactInt(out, -1);
        }
        out.writeObject(data.conditions);
        out.writeObject(data.cancelConditions);
        out.writeObject(data.pairTradingCondition);
        out.writeBoolean(data.sellout);
        out.writeBoolean(data.brokerEntered);
        out.writeBoolean(data.solicited);
        out.writeBoolean(data.discretionary);
        out.writeLong(data.manualRouteTime);
        out.writeBoolean(data.overnightCancel);
        out.writeObject(data.allocationGroup);
        out.writeBoolean(data.virtual);
        out.writeBoolean(data.pendingValidation);
        out.writeObject(data.senderUserKey);
        out.writeObject(data.reason);
        out.writeObject(data.linkedQtyState);
        out.writeBoolean(data.isNgOms);
        out.writeBoolean(data.isAnalysePositionCloseTrade);
        out.writeBoolean(data.allow4dpInQty);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        writeContents(out, this);
    }

    /**
     * With checkClass set, subclasses are refused, because only OrderData's fields are written and
     * a subclass's own state would be missing on read.
     */
    public static void writeInline(ObjectOutputStream out, OrderData data, boolean checkClass) throws IOException {
        if (checkClass && OrderData.class != data.getClass()) {
            throw new UnsupportedOperationException("EGEN: Error: attempt of subclass inlining.");
        }
        writeContents(out, data);
    }

    /**
     * Mirrors writeContents field for field; a cleared flag bit restores 0 for ids, counts and
     * quantities and NaN for offsets, stop price and condition price.
     */
    public static void readContents(ObjectInputStream in, OrderData data) throws IOException, ClassNotFoundException {
        long flags = readCompactLong(in);
        if ((flags & (1L << 0)) != 0) data.refOrderId = readCompactLong(in);
        else data.refOrderId = Long.valueOf("0");
        if ((flags & (1L << 1)) != 0) data.orderGroupId = readCompactLong(in);
        else data.orderGroupId = Long.valueOf("0");
        if ((flags & (1L << 2)) != 0) data.cancelGroupId = readCompactLong(in);
        else data.cancelGroupId = Long.valueOf("0");
        if ((flags & (1L << 3)) != 0) data.triggerOrderId = readCompactLong(in);
        else data.triggerOrderId = Long.valueOf("0");
        if ((flags & (1L << 4)) != 0) data.allocOrderId = readCompactLong(in);
        else data.allocOrderId = Long.valueOf("0");
        if ((flags & (1L << 5)) != 0) data.originOrderId = readCompactLong(in);
        else data.originOrderId = Long.valueOf("0");
        if ((flags & (1L << 6)) != 0) data.replaceOrderId = readCompactLong(in);
        else data.replaceOrderId = Long.valueOf("0");
        if ((flags & (1L << 7)) != 0) data.orderStrategyId = readCompactLong(in);
        else data.orderStrategyId = Long.valueOf("0");
        if ((flags & (1L << 8)) != 0) data.quantityOffset = in.readDouble();
        else data.quantityOffset = Double.valueOf("0.0");
        if ((flags & (1L << 9)) != 0) data.quantity = in.readDouble();
        else data.quantity = Double.valueOf("0.0");
        if ((flags & (1L << 10)) != 0) data.filledQuantity = in.readDouble();
        else data.filledQuantity = Double.valueOf("0.0");
        if ((flags & (1L << 11)) != 0) data.workingQuantity = in.readDouble();
        else data.workingQuantity = Double.valueOf("0.0");
        if ((flags & (1L << 12)) != 0) data.priceOffset = in.readDouble();
        else data.priceOffset = Double.valueOf("NaN");
        if ((flags & (1L << 13)) != 0) data.stopPriceOffset = in.readDouble();
        else data.stopPriceOffset = Double.valueOf("NaN");
        if ((flags & (1L << 14)) != 0) data.stopPrice = in.readDouble();
        else data.stopPrice = Double.valueOf("NaN");
        if ((flags & (1L << 15)) != 0) data.conditionPrice = in.readDouble();
        else data.conditionPrice = Double.valueOf("NaN");
        if ((flags & (1L << 16)) != 0) data.userNoteId = readCompactInt(in);
        else data.userNoteId = Integer.valueOf("0");
        if ((flags & (1L << 17)) != 0) data.incarnation = readCompactInt(in);
        else data.incarnation = Integer.valueOf("0");
        if ((flags & (1L << 18)) != 0) data.externalOrderId = readCompactLong(in);
        else data.externalOrderId = Long.valueOf("0");
        if ((flags & (1L << 19)) != 0) data.externalRefOrderId = readCompactLong(in);
        else data.externalRefOrderId = Long.valueOf("0");
        if ((flags & (1L << 20)) != 0) data.externalTriggerOrderId = readCompactLong(in);
        else data.externalTriggerOrderId = Long.valueOf("0");
        if ((flags & (1L << 21)) != 0) data.externalGroupOrderId = readCompactLong(in);
        else data.externalGroupOrderId = Long.valueOf("0");
        if ((flags & (1L << 22)) != 0) data.externalAnchorOrderId = readCompactLong(in);
        else data.externalAnchorOrderId = Long.valueOf("0");
        if ((flags & (1L << 23)) != 0) data.externalNoteGroupOrderId = readCompactLong(in);
        else data.externalNoteGroupOrderId = Long.valueOf("0");
        if ((flags & (1L << 24)) != 0) data.tradeOfferId = readCompactInt(in);
        else data.tradeOfferId = Integer.valueOf("0");
        if ((flags & (1L << 25)) != 0) data.projectedCommission = in.readDouble();
        else data.projectedCommission = Double.valueOf("0.0");

        data.orderId = readCompactLong(in);
        data.ticketId = readCompactLong(in);
        data.triggerTime = readCompactLong(in);
        data.cancelTime = readCompactLong(in);
        data.time = readCompactLong(in);
        data.closeTime = readCompactLong(in);
        data.accountKey = (AccountKey) in.readObject();
        data.version = readCompactInt(in);
        data.tag = (String) in.readObject();
        data.spread = (Spread) in.readObject();
        data.type = (OrderType) in.readObject();
        data.ttl = (OrderTTL) in.readObject();
        data.billingPlan = (BillingPlan) in.readObject();
        data.specialInstruction = (OrderSpecialInstruction) in.readObject();
        data.orderGroupType = (OrderGroupType) in.readObject();
        data.routing = (Routing) in.readObject();
        data.routeTime = readCompactLong(in);
        data.exchange = (Exchange) in.readObject();
        data.originalExchange = (Exchange) in.readObject();
        data.status = (OrderStatus) in.readObject();
        data.comments = (String) in.readObject();
        data.broker = (String) in.readObject();
        data.quantityLink = (QuantityLink) in.readObject();
        data.priceLink = (PriceLink) in.readObject();
        data.price = in.readDouble();
        data.stopPriceLink = (PriceLink) in.readObject();
        data.stopType = (StopType) in.readObject();
        data.cancelledGroupType = (OrderGroupType) in.readObject();
        // A count of -1 leaves legs as they are; on a freshly deserialized object field
        // initializers have not run, so that means null.
        int legsSize = readCompactInt(in);
        if (legsSize != -1) {
            data.legs = new OrderLeg[legsSize];
            for (int legsIndex = 0; legsIndex < legsSize; ++legsIndex) {
                OrderLeg legElement;
                // Any marker other than -1 means inline leg data follows.
                if (in.readByte() != -1) {
                    legElement = new OrderLeg();
                    OrderLeg leg = legElement;
                    OrderLeg.readInline(in, legElement);
                } else {
                    legElement = null;
                }
                data.legs[legsIndex] = legElement;
            }
        }
        data.conditions = (OrderCondition[]) in.readObject();
        data.cancelConditions = (OrderCondition[]) in.readObject();
        data.pairTradingCondition = (PairTradingCondition) in.readObject();
        data.sellout = in.readBoolean();
        data.brokerEntered = in.readBoolean();
        data.solicited = in.readBoolean();
        data.discretionary = in.readBoolean();
        data.manualRouteTime = in.readLong();
        data.overnightCancel = in.readBoolean();
        data.allocationGroup = (OrderAllocationGroup) in.readObject();
        data.virtual = in.readBoolean();
        data.pendingValidation = in.readBoolean();
        data.senderUserKey = (UserKey) in.readObject();
        data.reason = (OrderReason) in.readObject();
        data.linkedQtyState = (LinkedQuantityState) in.readObject();
        data.isNgOms = in.readBoolean();
        data.isAnalysePositionCloseTrade = in.readBoolean();
        data.allow4dpInQty = in.readBoolean();
    }

    /**
     * Default deserialization restores no fields here because all are transient, so readContents
     * sets every one.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readContents(in, this);
    }

    public static void readInline(ObjectInputStream in, OrderData data) throws IOException, ClassNotFoundException {
        readContents(in, data);
    }

    /**
     * Builds the mask from != comparisons against the same literal defaults readContents restores,
     * with bit positions matching writeContents and readContents.
     */
    private static long prepareFlags(OrderData data) {
        long flags = 0;
        if (data.refOrderId != Long.valueOf("0")) flags |= 1L << 0;
        if (data.orderGroupId != Long.valueOf("0")) flags |= 1L << 1;
        if (data.cancelGroupId != Long.valueOf("0")) flags |= 1L << 2;
        if (data.triggerOrderId != Long.valueOf("0")) flags |= 1L << 3;
        if (data.allocOrderId != Long.valueOf("0")) flags |= 1L << 4;
        if (data.originOrderId != Long.valueOf("0")) flags |= 1L << 5;
        if (data.replaceOrderId != Long.valueOf("0")) flags |= 1L << 6;
        if (data.orderStrategyId != Long.valueOf("0")) flags |= 1L << 7;
        if (data.quantityOffset != Double.valueOf("0.0")) flags |= 1L << 8;
        if (data.quantity != Double.valueOf("0.0")) flags |= 1L << 9;
        if (data.filledQuantity != Double.valueOf("0.0")) flags |= 1L << 10;
        if (data.workingQuantity != Double.valueOf("0.0")) flags |= 1L << 11;
        if (data.priceOffset != Double.valueOf("NaN")) flags |= 1L << 12;
        if (data.stopPriceOffset != Double.valueOf("NaN")) flags |= 1L << 13;
        if (data.stopPrice != Double.valueOf("NaN")) flags |= 1L << 14;
        if (data.conditionPrice != Double.valueOf("NaN")) flags |= 1L << 15;
        if (data.userNoteId != Integer.valueOf("0")) flags |= 1L << 16;
        if (data.incarnation != Integer.valueOf("0")) flags |= 1L << 17;
        if (data.externalOrderId != Long.valueOf("0")) flags |= 1L << 18;
        if (data.externalRefOrderId != Long.valueOf("0")) flags |= 1L << 19;
        if (data.externalTriggerOrderId != Long.valueOf("0")) flags |= 1L << 20;
        if (data.externalGroupOrderId != Long.valueOf("0")) flags |= 1L << 21;
        if (data.externalAnchorOrderId != Long.valueOf("0")) flags |= 1L << 22;
        if (data.externalNoteGroupOrderId != Long.valueOf("0")) flags |= 1L << 23;
        if (data.tradeOfferId != Integer.valueOf("0")) flags |= 1L << 24;
        if (data.projectedCommission != Double.valueOf("0.0")) flags |= 1L << 25;
        return flags;
    }

}
