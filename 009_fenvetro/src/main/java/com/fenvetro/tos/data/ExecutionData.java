/*
 * Holds one execution report for an order. A report is either a fill or correction with priced
 * legs, a cancel, or a state update that carries an order status and a working quantity. It can be
 * built from an order, copied, split onto a slave order, or turned into a report that refers to an
 * earlier one. Legs live in an array that setLegs and the copy constructor fill with copies, while
 * getLegs exposes a lazily built read-only view that code replacing the array must drop. Price,
 * currency and other instrument values come from the legs, and isComplete and verify check a
 * report against its order. Every field is transient, so streams go through writeContents and
 * readContents, which write fixed-order fields behind a bit mask of non-zero primitives.
 */
package com.fenvetro.tos.data;

import com.fenvetro.io.IOUtil;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.ExecutionType;
import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.OrderUtil;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.LongHashMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Execution report of an order: a fill, a correction, a cancel or a pure state update.
 *
 * State reports carry no legs and zero quantity.
 * Reports without sequence have a sequence equal to 0.
 */
@SuppressWarnings("UnusedDeclaration")
public class ExecutionData implements Composite<ExecutionLeg>, OrderBookEntity,
    MarginablePosition, MulticurrencyEntity, MarginableCompositeWithInstrument, Serializable
{
    private static final long serialVersionUID = -7452213148920200460L;

    /**
     * Prefix that the order-based and state constructors pass to composeExecutionCode, so codes
     * made here take the form "EXEC-<order id>-<time>".
     */
    public static final String ADMINDESK_EXECUTION_PREFIX = "EXEC";
    /**
     * Execution code prefix of reports coming from AutoExecutor.
     */
    public static final String AUTOEXECUTOR_EXECUTION_PREFIX = "AUTO";

    public static final int ID_UNDEFINED = 0;

    /**
     * Limit applied by setComments and setPendingComments, which cut longer text to this many
     * characters rather than rejecting it.
     */
    public static final int MAX_COMMENTS_LENGTH = 240;

    /**
     * Limit checked by setBroker, which throws for longer names instead of truncating them.
     */
    public static final int MAX_BROKER_LENGTH = 20;

    public static final long TIME_UNDEFINED = 0;

    /**
     * Used negated as the order book id when external_execution_id is zero, and ID_COMPARATOR
     * orders reports by it.
     */
    protected transient long execution_id;

    /**
     * Built by composeExecutionCode for reports created here. A "-r" tail marks a report that
     * refers to another, and a "-s<order id>" tail marks a slave report.
     */
    protected transient String execution_code;

    /**
     * Code of the report this one corrects or cancels. verify requires it for types other than
     * FILL and STATE and forbids it for those two.
     */
    protected transient String ref_execution_code;

    /**
     * Taken from TradingTime at construction unless given explicitly, and TIME_COMPARATOR orders
     * reports by it.
     */
    protected transient long time;

    protected transient long order_id;

    protected transient AccountKey account_key;

    protected transient int version;

    protected transient String tag;

    protected transient Spread spread;

    protected transient ExecutionType type;

    protected transient ExecutionStatus status;

    /**
     * Net quantity of the report, with its sign giving the fill direction. verify requires it to
     * be zero for STATE reports and non-zero for fills.
     */
    transient double quantity;

    @Nullable
    protected transient Exchange exchange;

    @Nullable
    protected transient OrderStatus order_status;

    /**
     * Working quantity of the order as carried by a state report. The slave constructor scales it
     * by the slave's share of the master.
     */
    transient double order_working_quantity;

    protected transient String comments;

    /**
     * Non-null once the report has been in quarantine. Together with PENDING status it makes
     * isQuarantine true.
     */
    protected transient String pending_comments;

    /**
     * Defaults to MANUAL, and setRouting rejects null, so the full-field constructor cannot leave
     * it unset.
     */
    protected transient Routing routing = Routing.MANUAL;

    protected transient int order_incarnation;

    protected transient String broker;

    /**
     * SEQUENCE_COMPARATOR and the two combined comparators order reports by this value.
     */
    protected transient int sequence;

    /**
     * Starts as the shared EMPTY_LEGS array. Code that changes the leg set replaces the array
     * instead of writing into the shared one.
     */
    protected transient ExecutionLeg[] legs = ExecutionLeg.EMPTY_LEGS;

    protected transient boolean reconciliation;

    /**
     * Cached view of legs returned by getLegs. A null value means the next call rebuilds it.
     */
    private transient List<ExecutionLeg> legs_list;

    private transient long external_order_id;

    /**
     * When non-zero, it takes the place of execution_id in getOrderBookEntityId.
     */
    private transient long external_execution_id = 0;

    @Nullable
    private transient OrderType order_type;

    /**
     * Carried over to reports that refer to this one and to slave reports.
     */
    private transient int settlementDayId;

    /**
     * Non-null only for replies to an order status request, and verify allows it only on STATE
     * reports.
     */
    private transient String order_status_req_id;

    private transient UserKey clientId;

    private transient String externalBroker;

    private transient boolean possibleDuplicate;

    /**
     * Together with any leg's own flag, this decides in is4dpInQtyAllowed how quantities are
     * rounded.
     */
    private transient boolean allow4dpInQty;

    /**
     * Orders reports by ascending execution id. The explicit comparisons avoid subtraction, so ids
     * far apart cannot overflow the int result.
     */
    public static final Comparator<ExecutionData> ID_COMPARATOR = new Comparator<ExecutionData>() {
        @Override
        public int compare(ExecutionData e1, ExecutionData e2) {
            return e1.getExecutionId() < e2.getExecutionId() ? -1 : e1.getExecutionId() == e2.getExecutionId() ? 0 : 1;
        }
    };

    /**
     * Ascending time; reports made in the same millisecond compare as equal.
     */
    public static final Comparator<ExecutionData> TIME_COMPARATOR = new Comparator<ExecutionData>() {
        @Override
        public int compare(ExecutionData e1, ExecutionData e2) {
            return e1.getTime() < e2.getTime() ? -1 : e1.getTime() > e2.getTime() ? 1 : 0;
        }
    };

    /**
     * Ascending sequence. Reports without a sequence all share 0 and compare equal among
     * themselves.
     */
    public static final Comparator<ExecutionData> SEQUENCE_COMPARATOR = new Comparator<ExecutionData>() {
        @Override
        public int compare(ExecutionData e1, ExecutionData e2) {
            return e1.getSequence() > e2.getSequence() ? 1 : e1.getSequence() < e2.getSequence() ? -1 : 0;
        }
    };

    /**
     * Orders by time and breaks ties by sequence, so reports stamped in the same millisecond keep
     * their sequence order.
     */
    public static final Comparator<ExecutionData> TIME_SEQUENCE_COMPARATOR = new Comparator<ExecutionData>() {
        @Override
        public int compare(ExecutionData e1, ExecutionData e2) {
            int timeResult = TIME_COMPARATOR.compare(e1, e2);
            return timeResult != 0 ? timeResult : SEQUENCE_COMPARATOR.compare(e1, e2);
        }
    };

    /**
     * Orders by sequence first and uses time only among equal sequences, so reports without a
     * sequence (0) group together and fall back to time order.
     */
    public static final Comparator<ExecutionData> SEQUENCE_TIME_COMPARATOR = new Comparator<ExecutionData>() {
        @Override
        public int compare(ExecutionData e1, ExecutionData e2) {
            int sequenceResult = SEQUENCE_COMPARATOR.compare(e1, e2);
            return sequenceResult != 0 ? sequenceResult : TIME_COMPARATOR.compare(e1, e2);
        }
    };

    // ========== INITIALIZATION API ==========

    public static double roundPrice(double price) {
        return ExecutionLeg.roundPrice(price, false);
    }

    public static String composeExecutionCode(String routing_name, long order_id, long time) {
        // Example: ("EXEC", 17, 1000) gives "EXEC-17-1000". The time part keeps codes for the same
        // order apart when they are made in different milliseconds.
        return routing_name + '-' + order_id + '-' + time;
    }

    /**
     * Composes slave execution code from master execution code and ID of slave order.
     */
    public static String composeSlaveExecutionCode(ExecutionData master, OrderEssence order) {
        return composeSlaveExecutionCode(master.execution_code, order.getOrderId());
    }

    public static String composeSlaveExecutionCode(String master_execution_code, long slave_order_id) {
        // Example: master "EXEC-17-1000" and slave order 42 give "EXEC-17-1000-s42", which
        // isValidSlaveExecutionCode later recognises by its suffix.
        return master_execution_code + "-s" + slave_order_id;
    }

    /**
     * Returns check if slave execution code is valid (non null and corresponds to given slave order's ID).
     */
    public static boolean isValidSlaveExecutionCode(ExecutionData report, OrderEssence order) {
        return isValidSlaveExecutionCode(report, order.getOrderId());
    }

    private static boolean isValidSlaveExecutionCode(ExecutionData report, long order_id) {
        String code = report.getExecutionCode();
        // Only the suffix is compared, so any code ending in "-s42" passes for order 42 whatever
        // precedes it, and a null code fails.
        return code != null && code.endsWith("-s" + order_id);
    }

    /**
     * Returns if given execution report is a fill report for an order that is not an allocation master order.
     */
    public static boolean isActualFillReport(ExecutionData report, OrderData order) {
        // Fills on allocation master orders are excluded, so getRollbackReport never picks them as
        // rollback candidates.
        return report.isFill() && !OrderData.isAllocationMasterOrder(order);
    }

    /**
     * Creates execution report with specified execution code (routing is "MANUAL" by default).
     * Created reports are of "NEW" status and "FILL" type.
     */
    public ExecutionData(String execution_code) {
        this.execution_code = execution_code;
        // The code is stored as given, and legs stay empty until setLegs or addLeg supplies them.
        this.time = TradingTime.getMillis();
        this.type = ExecutionType.FILL;
        this.status = ExecutionStatus.NEW;
    }

    /**
     * Copy constructor.
     */
    public ExecutionData(ExecutionData exec) {
        // Fields are copied one by one, so references such as account_key and clientId are shared
        // with exec rather than cloned.
        allow4dpInQty = exec.allow4dpInQty;
        execution_id = exec.execution_id;
        execution_code = exec.execution_code;
        ref_execution_code = exec.ref_execution_code;
        time = exec.time;
        order_id = exec.order_id;
        order_type = exec.order_type;
        account_key = exec.account_key;
        version = exec.version;
        tag = exec.tag;
        spread = exec.spread;
        type = exec.type;
        status = exec.status;
        quantity = exec.quantity;
        exchange = exec.exchange;
        order_status = exec.order_status;
        order_working_quantity = exec.order_working_quantity;
        comments = exec.comments;
        pending_comments = exec.pending_comments;
        routing = exec.routing;
        order_incarnation = exec.order_incarnation;
        broker = exec.broker;
        externalBroker = exec.externalBroker;
        sequence = exec.sequence;
        settlementDayId = exec.settlementDayId;
        external_order_id = exec.external_order_id;
        external_execution_id = exec.external_execution_id;
        order_status_req_id = exec.order_status_req_id;
        clientId = exec.clientId;
        reconciliation = exec.reconciliation;
        possibleDuplicate = exec.possibleDuplicate;

        // setLegs makes new leg objects and a fresh view. Sharing exec's array would let addLeg's
        // merged fills on either report show up in the other.
        setLegs(exec.getLegs());
    }

    /**
     * Creates new fill ExecutionData for specified order and fill quantity, using current instrument prices.
     */
    public ExecutionData(OrderData order, CoercedStrikeCalculator coercedStrikeCalculator, double fill) {
        // The platform flag is read from the order first because the quantity rounding below
        // depends on it.
        allow4dpInQty = order.is4dpInQtyAllowed();
        time = TradingTime.getMillis();
        order_id = order.getOrderId();
        order_type = order.getType();
        // Code and time use the same millisecond value, so the code embeds the report time.
        execution_code = composeExecutionCode(ADMINDESK_EXECUTION_PREFIX, order_id, time);
        account_key = order.getAccountKey();
        tag = order.getTag();
        spread = order.getSpread();
        type = ExecutionType.FILL;
        status = ExecutionStatus.NEW;
        quantity = OrderUtil.roundQuantityByPlatform(fill, allow4dpInQty);
        exchange = order.getExchange();
        order_incarnation = order.getIncarnation();
        // Makes one leg per order leg, priced at the instrument's current price, with its quantity
        // from order.getExecutionLegQuantity for the rounded fill. The array is filled directly,
        // so these legs are not sorted.
        legs = new ExecutionLeg[order.getLegsCount()];
        for (int i = 0; i < legs.length; i++) {
            ExecutionLeg leg = new ExecutionLeg(allow4dpInQty, order.getLeg(i).getInstrument(),
                order.getLeg(i).getInstrument().getPrice(),
                order.getExecutionLegQuantity(i, OrderUtil.roundQuantityByPlatform(fill, allow4dpInQty)));
            legs[i] = leg;
        }
        // For an underlying exercise with exactly two legs, the first leg gets price 0 and the
        // second is priced at the coerced strike of the first leg's instrument. This replaces the
        // market prices set above.
        if (spread.isUnderlyingExercise() && legs.length == 2) {
            legs[0].setPrice(0);
            legs[1].setPrice(legs[0].getInstrument().getCoercedStrike(coercedStrikeCalculator));
        }
        external_order_id = order.getExternalOrderId();
    }

    /**
     * @return 0, since execution does not have strategy id field
     */
    @Override
    public long getStrategyId() {
        return 0L;
    }

    /**
     * Creates new state ExecutionData for specified order, order status, and order working quantity.
     */
    public ExecutionData(OrderEssence order, OrderStatus order_status, double order_working_quantity) {
        // Passes incarnation 0 rather than the order's own; the OrderData overload below passes
        // order.getIncarnation() instead.
        this(order, 0, order_status, order_working_quantity);
    }

    /**
     * Creates new state ExecutionData for specified order, order incarnation, order status, and order working quantity.
     */
    public ExecutionData(OrderEssence order, int order_incarnation, OrderStatus order_status, double order_working_quantity) {
        time = TradingTime.getMillis();
        order_id = order.getOrderId();
        order_type = order.getType();
        execution_code = composeExecutionCode(ADMINDESK_EXECUTION_PREFIX, order_id, time);
        // Only an OrderData carries a full AccountKey; any other essence yields a key made from
        // the account id alone.
        account_key = order instanceof OrderData ? ((OrderData)order).getAccountKey() : AccountKey.createById(order.getAccountId());
        tag = order.getTag();
        spread = order.getSpread();
        // No legs or quantity are set here, so quantity stays 0 as verify requires for STATE
        // reports.
        type = ExecutionType.STATE;
        status = ExecutionStatus.NEW;
        this.order_incarnation = order_incarnation;
        this.order_status = order_status;
        this.order_working_quantity = order_working_quantity;
    }

    public ExecutionData(OrderData order, OrderStatus order_status, double order_working_quantity) {
        this(order, order.getIncarnation(), order_status, order_working_quantity);
    }

    /**
     * Creates new state ExecutionData for specified order id, order status, and order working quantity.
     */
    public ExecutionData(long order_id, OrderStatus order_status, double order_working_quantity) {
        // Neither account key nor order type is set. account_key stays null, so getAccountId and
        // getAccountCode throw until setAccountKey is called, while isNgOms treats the null as
        // false.
        time = TradingTime.getMillis();
        this.order_id = order_id;
        execution_code = composeExecutionCode(ADMINDESK_EXECUTION_PREFIX, order_id, time);
        type = ExecutionType.STATE;
        status = ExecutionStatus.NEW;
        this.order_status = order_status;
        this.order_working_quantity = order_working_quantity;
    }

    /**
     * Creates execution report from all of its fields.
     */
    public ExecutionData(long execution_id, String execution_code, String ref_execution_code, long time, long order_id,
        AccountKey account_key, int version, String tag, Spread spread, ExecutionType type, ExecutionStatus status,
        double quantity, Exchange exchange, OrderStatus order_status, double order_working_quantity, String comments,
        String pending_comments, String broker, int sequence, Routing routing, int order_incarnation, int settlementDayId,
        String order_status_req_id, boolean reconciliation, UserKey clientId) {
        // Delegates with allow4dpInQty false, so later rounding uses 4dp only if a leg allows it.
        this(false, execution_id, execution_code, ref_execution_code, time, order_id, account_key, version, tag, spread, type, status,
                quantity, exchange, order_status, order_working_quantity, comments, pending_comments, broker, sequence, routing,
                order_incarnation, settlementDayId, order_status_req_id, reconciliation, clientId);
    }

    public ExecutionData(boolean allow4dpInQty, long execution_id, String execution_code, String ref_execution_code, long time, long order_id,
                         AccountKey account_key, int version, String tag, Spread spread, ExecutionType type, ExecutionStatus status,
                         double quantity, Exchange exchange, OrderStatus order_status, double order_working_quantity, String comments,
                         String pending_comments, String broker, int sequence, Routing routing, int order_incarnation, int settlementDayId,
                         String order_status_req_id, boolean reconciliation, UserKey clientId) {
        // Values are stored as given, without the rounding or length checks of the setters; only
        // routing is checked, through setRouting. Legs stay empty, and order_type, the external
        // ids and externalBroker stay unset.
        this.allow4dpInQty = allow4dpInQty;
        this.execution_id = execution_id;
        this.execution_code = execution_code;
        this.ref_execution_code = ref_execution_code;
        this.time = time;
        this.order_id = order_id;
        this.account_key = account_key;
        this.version = version;
        this.tag = tag;
        this.spread = spread;
        this.type = type;
        this.status = status;
        this.quantity = quantity;
        this.exchange = exchange;
        this.order_status = order_status;
        this.order_working_quantity = order_working_quantity;
        this.comments = comments;
        this.pending_comments = pending_comments;
        setRouting(routing);
        this.order_incarnation = order_incarnation;
        this.broker = broker;
        this.sequence = sequence;
        this.settlementDayId = settlementDayId;
        this.order_status_req_id = order_status_req_id;
        this.reconciliation = reconciliation;
        this.clientId = clientId;
    }

    /**
     * Creates new report of given type that refers to a specified report.
     */
    public ExecutionData(ExecutionData original, ExecutionType type) {
        // getOriginalExecutionCode strips any existing "-r" tail first, so a report on a report
        // still gets one suffix. "EXEC-17-1000-r" leads again to "EXEC-17-1000-r", not
        // "EXEC-17-1000-r-r".
        execution_code = original.getOriginalExecutionCode() + "-r";
        // The reference keeps the original's full code, including any suffix.
        ref_execution_code = original.execution_code;
        time = TradingTime.getMillis();
        order_id = original.order_id;
        order_type = original.order_type;
        account_key = original.account_key;
        tag = original.tag;
        spread = original.spread;
        this.type = type;
        status = ExecutionStatus.NEW;
        order_incarnation = original.order_incarnation;
        settlementDayId = original.settlementDayId;
        // Legs and the external broker are carried over only for NG-OMS accounts; otherwise the
        // new report has no legs. Quantity is not copied in either case, so it stays 0.
        if (original.isNgOms()) {
            setLegs(original.getLegs());
            externalBroker = original.externalBroker;
        }
    }

    public String getOriginalExecutionCode() {
        // Cuts at the first "-r" found. Example: "EXEC-17-1000-r" gives "EXEC-17-1000", and a code
        // without "-r" is returned unchanged.
        int i = execution_code.indexOf("-r");
        return i != -1 ? execution_code.substring(0, i) : execution_code;
    }

    /**
     * Builds a slave order's report from a master report. Legs and working quantity are scaled by
     * quantity / master quantity, the slave order supplies id, type, tag and account, and the
     * master supplies the rest.
     */
    public ExecutionData(ExecutionData master, OrderEssence slave_order, double quantity) {
        this.allow4dpInQty = master.is4dpInQtyAllowed();
        execution_id = 0;
        execution_code = composeSlaveExecutionCode(master, slave_order);
        // If the master refers to another report, the slave refers to its own new code rather than
        // to the master's reference.
        if (master.ref_execution_code != null && master.ref_execution_code.length() > 0)
            ref_execution_code = execution_code;
        time = master.time;
        order_id = slave_order.getOrderId();
        order_type = slave_order.getType();
        account_key = AccountKey.createById(slave_order.getAccountId());
        version = 0;
        tag = slave_order.getTag();
        spread = master.spread;
        type = master.type;
        status = ExecutionStatus.NEW;
        exchange = master.exchange;
        order_status = master.order_status;
        comments = master.comments;
        routing = master.routing;
        order_incarnation = 0;
        broker = master.broker;
        externalBroker = master.externalBroker;
        sequence = master.sequence;
        settlementDayId = master.settlementDayId;

        // fill in the quantity
        quantity = OrderUtil.roundQuantityByPlatform(quantity, allow4dpInQty);
        // A zero quantity makes no legs; otherwise each master leg becomes one with the same
        // instrument and price. Example: master quantity 10, a master leg of 20 and slave quantity
        // 3 give a leg of 20 * 3 / 10 = 6.
        List<ExecutionLeg> legs = new ArrayList<>();
        if (quantity != 0)
            for (ExecutionLeg leg : master.getLegs())
                legs.add(new ExecutionLeg(allow4dpInQty, leg.getInstrument(), leg.getPrice(),
                    OrderUtil.roundQuantityByPlatform(leg.getQuantity() * quantity / master.getQuantity(), allow4dpInQty)));
        setLegs(legs);
        // The rounded value was held in the parameter, which shadows the field, so it is stored in
        // the field here.
        this.quantity = quantity;
        // Example: master working quantity 4, master quantity 10 and slave quantity 3 give 4 * 3 /
        // 10 = 1.2 before platform rounding.
        order_working_quantity = OrderUtil.roundQuantityByPlatform(
            master.getOrderWorkingQuantity() * quantity / master.getQuantity(), allow4dpInQty);
    }


    // ========== PUBLIC API ==========

    public long getExecutionId() {
        return execution_id;
    }

    public void setExecutionId(long execution_id) {
        this.execution_id = execution_id;
    }

    public void setExternalExecutionId(long external_execution_id) {
        this.external_execution_id = external_execution_id;
    }

    public String getExecutionCode() {
        return execution_code;
    }

    public void setExecutionCode(String execution_code) {
        this.execution_code = execution_code;
    }

    public String getRefExecutionCode() {
        return ref_execution_code;
    }

    public void setRefExecutionCode(String ref_execution_code) {
        this.ref_execution_code = ref_execution_code;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Return the order id to which this execution applies to.
     */
    @Override
    public long getOrderId() {
        return order_id;
    }

    public void setOrderId(long order_id) {
        this.order_id = order_id;
    }

    /**
     * @return order type, or {@code null} if it is unknown.
     */
    @Nullable
    public OrderType getOrderType() {
        return order_type;
    }

    public void setOrderType(OrderType order_type) {
        this.order_type = order_type;
    }

    /**
     * Returns the type of the order or empty string if order's type is absent.
     */
    public String getGUIOrderType() {
        return order_type != null ? order_type.getLocalizedGuiAbbreviation() : "";
    }

    /**
     * Return the internal integer ID of the account to which this execution applies to.
     */
    public int getAccountId() {
        // Throws NullPointerException while account_key is null, as after the order-id-only
        // constructor.
        return account_key.getAccountId();
    }

    public String getAccountCode() {
        return account_key.getAccountCode();
    }

    /**
     * Return the account to which this execution applies to.
     *
     * @return the account.
     */
    public AccountKey getAccountKey() {
        return account_key;
    }

    public void setAccountKey(AccountKey account_key) {
        // Null is rejected explicitly, so once a key is set it cannot be cleared through this
        // setter.
        if (account_key == null)
            throw new NullPointerException();
        this.account_key = account_key;
    }

    @Override
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Sets the tag; an empty tag is stored as null.
     * Tag may not have more than 40 characters.
     */
    public void setTag(String tag) {
        if (tag != null && tag.length() == 0) {
            tag = null;
        }
        if (tag != null && tag.length() > 40) {
            throw new IllegalArgumentException("Tag may not have more than 40 characters.");
        }
        this.tag = tag;
    }

    @Override
    public Spread getSpread() {
        return spread;
    }

    /**
     * Sets the spread type for this execution.
     */
    public void setSpread(Spread spread) {
        this.spread = spread;
    }

    public ExecutionType getType() {
        return type;
    }

    public void setType(ExecutionType type) {
        this.type = type;
    }

    public ExecutionStatus getStatus() {
        return status;
    }

    public void setStatus(ExecutionStatus status) {
        this.status = status;
    }

    /**
     * Returns the quantity.
     * Note: value in filled legs differs from quantity but they are related
     * through the order's leg quantities.
     */
    @Override
    public double getQuantity() {
        return quantity;
    }

    /**
     * Sets the total quantity, rounded by platform.
     *
     * @param quantity the execution quantity.
     */
    public void setQuantity(double quantity) {
        // Rounding depends on is4dpInQtyAllowed, which also checks the legs, so the same number
        // may round differently once a 4dp leg is present.
        this.quantity = OrderUtil.roundQuantityByPlatform(quantity, is4dpInQtyAllowed());
    }

    @Nullable
    public Exchange getExchange() {
        return exchange;
    }

    /**
     * Sets exchange for the execution.
     */
    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    @Nullable
    public OrderStatus getOrderStatus() {
        return order_status;
    }

    public void setOrderStatus(OrderStatus order_status) {
        this.order_status = order_status;
    }

    public double getOrderWorkingQuantity() {
        return order_working_quantity;
    }

    public void setOrderWorkingQuantity(double order_working_quantity) {
        this.order_working_quantity = OrderUtil.roundQuantityByPlatform(order_working_quantity, is4dpInQtyAllowed());
    }

    public String getComments() {
        return comments;
    }

    /**
     * Truncates given string to fit into the comments field.
     */
    public void setComments(String comments) {
        // Longer text is cut, not rejected. Example: 300 characters keep the first 240, and null
        // passes through unchanged.
        if (comments != null && comments.length() > MAX_COMMENTS_LENGTH) {
            comments = comments.substring(0, MAX_COMMENTS_LENGTH);
        }
        this.comments = comments;
    }

    public String getPendingComments() {
        return pending_comments;
    }

    /**
     * Truncates given string to fit into the pending comments field.
     */
    public void setPendingComments(String comments) {
        // Uses the same 240-character cut as setComments on the text whose presence marks
        // quarantine.
        if (comments != null && comments.length() > MAX_COMMENTS_LENGTH) {
            comments = comments.substring(0, MAX_COMMENTS_LENGTH);
        }
        this.pending_comments = comments;
    }

    public String getBroker() {
        return broker;
    }

    /**
     * Sets the broker for this execution report.
     *
     * @throws IllegalArgumentException if the broker length is greater than MAX_BROKER_LENGTH.
     */
    public void setBroker(String broker) {
        // An empty string becomes null before the length check, so it never trips the limit. A
        // name longer than 20 characters is rejected, not cut.
        if (broker != null && broker.isEmpty()) {
            broker = null;
        }
        if (broker != null && broker.length() > MAX_BROKER_LENGTH) {
            throw new IllegalArgumentException("Broker may not have more than " + MAX_BROKER_LENGTH + " characters.");
        }
        this.broker = broker;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public List<ExecutionLeg> getLegs() {
        // The list is an unmodifiable view over the array, built lazily. Sorting the array in
        // place shows through it, and setLegs and addLeg drop it so that the next call rebuilds it.
        if (legs_list == null)
            legs_list = legs.length == 0 ? Collections.<ExecutionLeg>emptyList() : Collections.unmodifiableList(Arrays.asList(legs));
        return legs_list;
    }

    /**
     * Sets copies of given legs as execution legs.
     * Legs are sorted unless some of their instruments are detached.
     * @param new_legs execution leg list
     */
    public void setLegs(List<ExecutionLeg> new_legs) {
        legs = new_legs.isEmpty() ? ExecutionLeg.EMPTY_LEGS : new ExecutionLeg[new_legs.size()];
        legs_list = null;
        boolean instrumentsDetached = false;
        for (int i = 0; i < legs.length; i++) {
            legs[i] = new ExecutionLeg(new_legs.get(i));
            if (legs[i].isInstrumentDetached())
                instrumentsDetached = true;
        }
        if (!instrumentsDetached)
            sortLegs();
    }

    /**
     * Returns legs count when legs are present, or 0 when execution has no legs.
     */
    public int getLegsCount() {
        return legs.length;
    }

    public ExecutionLeg getLeg(int index) {
        // The index is not checked here; an index outside 0 to getLegsCount() - 1 throws
        // ArrayIndexOutOfBoundsException.
        return legs[index];
    }

    public Routing getRouting() {
        return routing;
    }

    public void setRouting(Routing routing) {
        if (routing == null)
            throw new NullPointerException("routing");
        this.routing = routing;
    }

    public int getOrderIncarnation() {
        return order_incarnation;
    }

    public void setOrderIncarnation(int order_incarnation) {
        this.order_incarnation = order_incarnation;
    }

    public int getSettlementDayId() {
        return settlementDayId;
    }

    public void setSettlementDayId(int settlementDayId) {
        this.settlementDayId = settlementDayId;
    }

    public String getOrderStatusReqId() {
        return order_status_req_id;
    }

    public void setOrderStatusReqId(String order_status_req_id) {
        this.order_status_req_id = order_status_req_id;
    }

    public UserKey getClientId() {
        return clientId;
    }

    public void setClientId(UserKey clientId) {
        this.clientId = clientId;
    }

    public boolean isReconciliation() {
        return reconciliation;
    }

    public void setReconciliation(boolean reconciliation) {
        this.reconciliation = reconciliation;
    }

    public boolean isPossibleDuplicate() {
        return possibleDuplicate;
    }

    public void setPossibleDuplicate(boolean possibleDuplicate) {
        this.possibleDuplicate = possibleDuplicate;
    }

    /**
     * Indicates whether this execution is a response to an order status request.
     *
     * @return {@code true} if this execution is a response to an order status request
     */
    public boolean isOrderStatusResponse() {
        return order_status_req_id != null;
    }

    /**
     * Sorts the legs by their natural order.
     */
    public void sortLegs() {
        // Sorting reorders the array in place, so the first leg, which supplies the price,
        // currency and instrument data below, may change.
        if (legs.length > 1) // optimize
            Arrays.sort(legs);
    }

    /**
     * Brings this execution to normal form by sorting its legs.
     */
    public void normalize() {
        sortLegs();
    }

    /**
     * Adds a fill for given instrument, merging it into the existing leg of the same instrument if there is one.
     */
    public void addLeg(Instrument instrument, double price, double quantity, int sequence) {
        // Legs are matched by instrument id. A match merges the fill into that leg object and
        // leaves the array and its view as they are.
        for (ExecutionLeg leg : legs) {
            if (leg.getInstrumentId() == instrument.getInstrumentId()) {
                leg.addFill(price, quantity, sequence);
                return;
            }
        }

        // A new instrument grows the array by one, so the shared EMPTY_LEGS array is never
        // written. The new leg is appended unsorted.
        ExecutionLeg[] new_legs = new ExecutionLeg[legs.length + 1];
        System.arraycopy(legs, 0, new_legs, 0, legs.length);
        new_legs[new_legs.length - 1] = new ExecutionLeg(is4dpInQtyAllowed(), instrument, price, quantity, sequence);
        legs = new_legs;
        legs_list = null;
    }

    /**
     * Returns the underlying symbol.
     */
    public String getUnderlyingSymbol() {
        // These instrument values come from the first leg only, which after sorting is the
        // smallest leg in natural order. Without legs they fall back to null, USD or 0.
        return legs.length == 0 ? null : legs[0].getInstrument().getUnderlyingSymbol();
    }

    /**
     * Returns the underlying instrument.
     */
    public Instrument getUnderlyingInstrument() {
        return legs.length == 0 ? null : legs[0].getInstrument().getUnderlyingInstrument();
    }

    /**
     * Returns the currency.
     */
    @Override
    public Currency getCurrency() {
        return legs.length == 0 ? Currency.USD : legs[0].getInstrument().getCurrency();
    }

    /**
     * Returns the Quantity Per Contract.
     */
    public double getSPC() {
        // The same SPC also scales each leg's quantity in getCoercedComponentQuantity.
        return legs.length == 0 ? 0 : legs[0].getInstrument().getSPC();
    }

    /**
     * Returns the Dollar Value.
     */
    public double getDV() {
        return legs.length == 0 ? 0 : legs[0].getInstrument().getDV();
    }

    @Override
    public long getOrderBookEntityId() {
        // Example: execution_id 42 with no external id gives -42; an external id of 7 gives -7
        // whatever execution_id is.
        return external_execution_id == 0 ? -execution_id : -external_execution_id;
    }

    @Override
    public OrderBookCategory getOrderBookCategory() {
        // Only fills and corrections with VALID status count as FILLED. Cancels, state reports and
        // fills with any other status all fall into INVALID.
        return isFill() && status == ExecutionStatus.VALID ? OrderBookCategory.FILLED : OrderBookCategory.INVALID;
    }

    @Override
    public OrderData createNewSimilarOrder() {
        // Returns null for reports without legs, such as state reports.
        if (legs.length == 0)
            return null;
        OrderData order = new OrderData(spread, OrderType.LIMIT, getLegs());
        // When the report quantity and the new order's quantity differ and both are non-zero, the
        // price is rescaled. Example: price 2.0, report quantity 10 and order quantity 5 give 2.0
        // * 10 / 5 = 4.0 before rounding.
        if (quantity != order.getQuantity() && quantity != 0 && order.getQuantity() != 0)
            order.setPrice(TosMath.round(getPrice() * quantity / order.getQuantity()));
        else
            order.setPrice(getPrice()); // exact price (as if there is single leg or quantities are linearly related)
        // Falls back to BEST when the report's exchange is not among those the editing model
        // offers for the new order.
        order.setExchange(OrderEditingModel.getInstance(order).getExchanges().contains(exchange) ? exchange : Exchange.BEST);
        return order;
    }

    @Override
    public OrderStatusObject getGUIStatusObject(boolean localized) {
        return OrderStatusObject.EMPTY_STATUS;
    }

    /**
     * Returns order descriptor string that is suitable for GUI.
     */
    @Override
    public String getGUIDescription() {
        return getGUIDescription(true);
    }

    /**
     * Returns order descriptor string that is suitable for GUI.
     */
    @Override
    public String getGUIDescription(boolean skipPositionEffect) {
        return DataFormatters.DEFAULT.appendExecutionDescription(new StringBuilder(), this).toString();
    }

    public String getGUIDescription(boolean showDefaultNamespace, boolean skipPositionEffect) {
        DataFormatters dataFormatters = showDefaultNamespace ? DataFormatters.DEFAULT : DataFormatters.DEFAULT_HIDE_NS;
        return dataFormatters.appendExecutionDescription(new StringBuilder(), this).toString();
    }

    @Override
    public String getLocalizedGUIDescription(boolean skipPositionEffect) {
        return getLocalizedGUIDescription(true, skipPositionEffect);
    }

    public String getLocalizedGUIDescription(boolean showDefaultNamespace, boolean skipPositionEffect) {
        DataFormatters dataFormatters = showDefaultNamespace ? DataFormatters.LOCALIZED : DataFormatters.LOCALIZED_HIDE_NS;
        return dataFormatters.appendExecutionDescription(new StringBuilder(), this).toString();
    }

    @Override
    public String getGUIStatus() {
        return "";
    }

    @Override
    public String getLocalizedGUIStatus() {
        return "";
    }

    @Override
    public long getExternalOrderId() {
        return external_order_id;
    }

    @Override
    public String toString() {
        // Builds text such as "EXEC-17-1000(FILL)17" for a plain fill. It adds the tag in front,
        // "#" and the referenced code inside the parentheses, "->" with the status and working
        // quantity, and the quantity, price, legs and exchange only when quantity is non-zero.
        StringBuilder buf = new StringBuilder();
        if (tag != null) {
            buf.append(tag).append(' ');
        }
        buf.append(execution_code);
        buf.append('(').append(type.name());
        if (ref_execution_code != null)
            buf.append('#').append(ref_execution_code);
        buf.append(')').append(order_id);
        if (order_status != null) {
            buf.append("->")
                .append(order_status.getId()).append('(').append(order_working_quantity).append(')');
        }

        if (quantity != 0) {
            buf.append('(').append(InstrumentFormatters.formatQuantity(quantity));
            buf.append('@').append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, this).format(getPrice())).append("){");
            for (int i = 0; i < legs.length; i++)
                buf.append(i == 0 ? "" : ";").append(legs[i]);
            buf.append("}");
            if (exchange != null) {
                buf.append(" on ").append(exchange.getId());
            }
        }

        return buf.toString();
    }

    public String getExternalBroker() {
        return externalBroker;
    }

    public void setExternalBroker(String externalBroker) {
        this.externalBroker = externalBroker;
    }

    public boolean isNew() {
        // FILL and STATE are the types that do not refer to another report, and verify uses this
        // to decide whether a reference code is required.
        return type == ExecutionType.FILL || type == ExecutionType.STATE;
    }

    public boolean isAutoExecutorSource() {
        // Matches the AUTO prefix at the start of the code; a null code throws
        // NullPointerException.
        return execution_code.startsWith(AUTOEXECUTOR_EXECUTION_PREFIX);
    }

    public boolean isQuarantine() {
        // Quarantine needs both PENDING status and pending comments. The comments remain after the
        // status changes, so wasInQuarantine stays true.
        return status == ExecutionStatus.PENDING && pending_comments != null;
    }

    public boolean wasInQuarantine() {
        return pending_comments != null;
    }

    public boolean isSlaveExcecution() {
        // Checks against this report's own order id, so a slave report recognises itself by its
        // "-s<order id>" suffix.
        return isValidSlaveExecutionCode(this, order_id);
    }

    /**
     * Returns <code>true</code> if execution type is FILL or CORRECT.
     */
    public boolean isFill() {
        return type == ExecutionType.FILL || type == ExecutionType.CORRECT;
    }

    /**
     * Indicates if the execution considered as a NG-OMS execution
     */
    public boolean isNgOms() {
        // A null or undefined account key counts as not NG-OMS instead of throwing.
        return Optional.ofNullable(account_key).filter(AccountKey::isDefined).map(AccountKey::isNgOmsAccount).orElse(
            Boolean.FALSE);
    }

    /**
     * Checks whether this execution report can possibly account for whole (non-repeating) daily/weekly quantity of
     * a given order.
     */
    public boolean isComplete(OrderEssence order) throws InvalidStructureException {
        if (isFill()) {
            if (order.getLegsCount() == 0)
                throw new InvalidStructureException("cannot fill order without legs");
            if (legs.length == 0)
                return false;
            // Order legs are keyed by instrument id and removed as they are matched. An unknown
            // instrument, or a second execution leg on the same instrument, throws, and order legs
            // left unmatched make the report incomplete.
            LongHashMap<OrderLeg> olegs = new LongHashMap<OrderLeg>();
            for (int i = 0; i < order.getLegsCount(); i++)
                olegs.put(order.getLeg(i).getInstrumentId(), order.getLeg(i));

            double order_quantity = order.getQuantity();
            double execution_quantity = 0;

            boolean complete = true;
            for (int i = 0; i < legs.length; i++) {
                OrderLeg ol = olegs.get(legs[i].getInstrument().getInstrumentId());
                if (ol == null)
                    throw new InvalidStructureException("order has no leg for " + legs[i].getInstrument());
                olegs.remove(legs[i].getInstrument().getInstrumentId());

                // execution of order quantity and legs quantity are strongly correlated
                // if one of them is 'full' then others must be 'full'
                if (OrderUtil.roundQuantityByPlatform(legs[i].getQuantity() % ol.getQuantity(), is4dpInQtyAllowed()) != 0
                    && OrderUtil.roundQuantityByPlatform(order_quantity % ol.getQuantity(),is4dpInQtyAllowed()) != 0
                    && OrderUtil.roundQuantityByPlatform(legs[i].getQuantity() * order_quantity % ol.getQuantity(), is4dpInQtyAllowed()) != 0) {
                    // A leg is marked incomplete only when all three remainders are non-zero.
                    // Example: order leg quantity 2, execution leg 9 and order quantity 1 give
                    // remainders 1, 1 and 1.
                    complete = false;
                }

                // Each leg implies the order-level fill as leg quantity * order quantity / order
                // leg quantity, and all legs must imply the same value. Example: order quantity 1
                // with legs A 1 and B 2, and execution legs A 5 and B 10, both imply 5; B 9 would
                // imply 4.5 and fail.
                double implied_quantity = OrderUtil.roundQuantityByPlatform(legs[i].getQuantity() * order_quantity / ol.getQuantity(), is4dpInQtyAllowed());
                if (i == 0)
                    execution_quantity = implied_quantity;
                else if (execution_quantity != implied_quantity)
                    complete = false;
            }
            return complete && olegs.isEmpty();
        } else {
            // A non-fill report must carry no legs, and is then counted complete.
            if (legs.length > 0)
                throw new InvalidStructureException("non-fill execution cannot have any legs");
            return true;
        }
    }

    /**
     * Sets current execution's status to INCOMPLETE.
     */
    public void setIncomplete() {
        // Quantity is zeroed, but the legs are kept as they are.
        status = ExecutionStatus.INCOMPLETE;
        quantity = 0;
    }

    /**
     * Returns is 4dp in quantity allowed or not.
     * All executions which have at least one leg with 4dp quantity are considered to have 4dp in Qty.
     */
    public boolean is4dpInQtyAllowed() {
        // The call to getLegs builds the cached view on first use. A single 4dp leg turns the
        // result on even when allow4dpInQty is false.
        return allow4dpInQty || getLegs().stream().anyMatch(executionLeg -> executionLeg.is4dpInQtyAllowed());
    }

    /**
     * Sets the flag of 4dp support in quantity.
     * Executions which contain at least one leg with 4dp still have 4dp, even without this flag.
     */
    public void setAllow4dpInQty(boolean allow4dpInQty) {
        this.allow4dpInQty = allow4dpInQty;
    }

    public double getTotalCostByLegs() {
        // Sums the leg costs. Rounding with the first leg's instrument applies only with more than
        // one leg; a single leg's cost is returned as is.
        double cost = 0;
        for (ExecutionLeg leg: legs) {
            cost += leg.getCost();
        }
        if (legs.length > 1)
            cost = ExecutionLeg.roundCost(cost, legs[0].getInstrument());
        return cost;
    }

    /**
     * Returns the price.
     *
     * @return the price.
     */
    public double getPrice() {
        if (legs.length <= 0) {
            return Double.NaN;
        }
        Instrument instrument = legs[0].getInstrument();
        // Example: total cost 500, quantity 5 and DV 100 give 500 / 5 / 100 = 1.0 before rounding.
        // A zero quantity with a non-zero cost is infinite and yields NaN, as does a report
        // without legs.
        double price = getTotalCostByLegs() / quantity / instrument.getDV();
        if (Double.isInfinite(price)) {
            return Double.NaN;
        }
        return ExecutionLeg.roundPrice(price, instrument);
    }

    /**
     * Returns the normal quantity. It might differ from quantity when this order applies to spread or combo.
     */
    public double getNormalQuantity(OrderEssence order) {
        if (order == null)
            throw new NullPointerException();
        // Scales the order quantity by the ratio of this report's first leg to the order's first
        // leg. Example: order quantity 1, order leg 2 and report leg 10 give 1 * 10 / 2 = 5; no
        // legs or a zero order leg give 0.
        return legs.length <= 0 || order.getLeg(0).getQuantity() == 0 ? 0 : order.getQuantity() * legs[0].getQuantity() / order.getLeg(0).getQuantity();
    }

    /**
     * Validates this execution report for compatibility with a specified order.
     * Checks reference code, quantities, leg structure, order ID and fill direction.
     */
    public void verify(OrderEssence order) throws InvalidStructureException {
        // description
        if (!isNew()) {
            // Cancels and corrections must point at a report, while FILL and STATE reports must
            // not.
            if (ref_execution_code == null || ref_execution_code.isEmpty())
                throw new InvalidStructureException("cancels and replaces should have a reference id");
        } else {
            if (ref_execution_code != null && !ref_execution_code.isEmpty())
                throw new InvalidStructureException("only cancels and replaces can have a reference id");
        }

        // status
        if (type != ExecutionType.STATE && order_status_req_id != null)
            throw new InvalidStructureException("only state executions can have order_status_req_id");

        // For cancels, only the reference code and the request id are checked. Quantity, legs,
        // order id and slave code are skipped.
        if (type == ExecutionType.CANCEL)
            return;

        // quantity
        if (legs.length > 0) {
            // Uses the same ratio as getNormalQuantity, but rounded. Signs are ignored here
            // because direction is checked further down; order 1, order leg 2 and report leg 10
            // require a quantity of 5 or -5.
            double net_fill = OrderUtil.roundQuantityByPlatform(order.getQuantity() * getLeg(0).getQuantity() / order.getLeg(0).getQuantity(), is4dpInQtyAllowed());
            if (Math.abs(quantity) != Math.abs(net_fill))
                throw new InvalidStructureException("net fill should equal the fill of the first component");
            // isComplete re-checks leg matching and ratios, and may itself throw for an unknown or
            // repeated instrument.
            if (!isComplete(order))
                throw new InvalidStructureException("incomplete execution report (legs are missing or malformed qty ratio between legs)");
        }

        // order_id
        if (order.getOrderId() != order_id && !isNgOms())
            throw new InvalidStructureException("order ID does not match");

        if (type == ExecutionType.STATE) {
            // state validation
            if (quantity != 0)
                throw new InvalidStructureException("cannot fill in a state report");
        } else {
            // Fills and corrections must be non-zero. They must also be whole unless the order
            // allows fractional quantity, have legs, and point the same way as the order.
            if (quantity == 0)
                throw new InvalidStructureException("zero fills are rejected");
            boolean allowFracQty = OrderData.allowFractionalQuantity(order);
            if (quantity != Math.floor(quantity) && !allowFracQty)
                throw new InvalidStructureException("The quantity of an order may not be fractional.");
            for (int i = 0; i < getLegsCount(); i++)
                if (getLeg(i).getQuantity() != Math.floor(getLeg(i).getQuantity()) && !allowFracQty)
                    throw new InvalidStructureException("The quantity of a leg may not be fractional.");
            if (legs.length == 0)
                throw new InvalidStructureException("fills should have legs");
            // Example: quantity -3 against order quantity 5 gives -15 and is rejected; an order
            // quantity of 0 passes this check.
            if (quantity * order.getQuantity() < 0)
                throw new InvalidStructureException("cannot fill in opposite direction");
        }

        // Runs for every type except CANCEL, after all other checks.
        if (OrderData.isAllocationSlaveOrder(order) && !isValidSlaveExecutionCode(this, order))
            throw new InvalidStructureException("slave execution has invalid code");
    }


    // ========== Marginable components ==========

    public int getComponentCount() {
        return legs.length;
    }

    public double getCoercedComponentQuantity(int component_index) {
        ExecutionLeg leg = legs[component_index];
        // Example: leg quantity 2 on an instrument with SPC 100 gives 200.
        return leg.getQuantity() * leg.getInstrument().getSPC();
    }

    public MarginableInstrument getMarginableInstrument(int component_index) {
        return legs[component_index].getInstrument();
    }


    // ========== INTERNAL IMPLEMENTATION ==========

    /**
     * Returns rollback report. Returned report is not null when there was previous actual report successfully
     * acquired from exchange for same order.
     *
     * @param oldReport - previous version of execution report
     * @param order     - order which report is computed for
     * @return rollback report for report replacement operation, otherwise null.
     */
    public static ExecutionData getRollbackReport(ExecutionData oldReport, OrderData order) {
        ExecutionData rollback_report = null;
        // Returns the old report object itself, not a copy, and only when it is VALID and an
        // actual fill; otherwise returns null.
        if (oldReport != null && oldReport.getStatus() == ExecutionStatus.VALID && isActualFillReport(oldReport, order)) {
            rollback_report = oldReport;
        }
        return rollback_report;
    }

    // ========== SERIALIZATION ==========

    public static void writeContents(ObjectOutputStream out, ExecutionData self) throws IOException {
        // each flag bit marks a primitive field with a non-default value that is written below
        long flags = prepareFlags(self);
        // The flags go first because the reader needs them to know which optional primitives
        // follow.
        IOUtil.writeCompactLong(out, flags);
        if ((flags & 1L) != 0L) {
            out.writeDouble(self.quantity);
        }
        if ((flags & 2L) != 0L) {
            out.writeDouble(self.order_working_quantity);
        }
        if ((flags & 4L) != 0L) {
            IOUtil.writeCompactInt(out, self.order_incarnation);
        }
        if ((flags & 8L) != 0L) {
            IOUtil.writeCompactInt(out, self.sequence);
        }
        if ((flags & 0x10L) != 0L) {
            IOUtil.writeCompactLong(out, self.external_order_id);
        }
        if ((flags & 0x20L) != 0L) {
            IOUtil.writeCompactLong(out, self.external_execution_id);
        }
        if ((flags & 0x40L) != 0L) {
            IOUtil.writeCompactInt(out, self.settlementDayId);
        }
        // From here every field is written unconditionally, in an order readContents must follow
        // exactly. A new field must take the same position on both sides.
        IOUtil.writeCompactLong(out, self.execution_id);
        IOUtil.writeUTFString(out, self.execution_code);
        IOUtil.writeUTFString(out, self.ref_execution_code);
        IOUtil.writeCompactLong(out, self.time);
        IOUtil.writeCompactLong(out, self.order_id);
        out.writeObject(self.account_key);
        IOUtil.writeCompactInt(out, self.version);
        out.writeObject(self.tag);
        out.writeObject(self.spread);
        out.writeObject(self.type);
        out.writeObject(self.status);
        out.writeObject(self.exchange);
        out.writeObject(self.order_status);
        out.writeObject(self.comments);
        out.writeObject(self.pending_comments);
        out.writeObject(self.routing);
        out.writeObject(self.broker);
        out.writeBoolean(self.reconciliation);
        // A count of -1 stands for a null array. Each leg is preceded by a marker byte: 0 for
        // present, -1 for null.
        if (self.legs != null) {
            IOUtil.writeCompactInt(out, self.legs.length);
            for (ExecutionLeg legselem : self.legs) {
                if (legselem != null) {
                    out.writeByte(0);
                    ExecutionLeg.writeInline(out, legselem, true);
                } else {
                    out.writeByte(-1);
                }
            }
        } else {
            IOUtil.writeCompactInt(out, -1);
        }
        // These fields follow the legs, and readContents reads them back in this same order.
        out.writeObject(self.order_type);
        out.writeObject(self.order_status_req_id);
        out.writeObject(self.clientId);
        out.writeObject(self.externalBroker);
        out.writeBoolean(self.possibleDuplicate);
        out.writeBoolean(self.allow4dpInQty);
    }

    /**
     * Java serialization calls this hook. Since every field is transient, default serialization
     * would write none of this report's state.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        writeContents(out, this);
    }

    public static void writeInline(ObjectOutputStream out, ExecutionData self, boolean checkClass) throws IOException {
        // Subclasses are refused when checkClass is set, since only this class's fields are
        // written.
        if (checkClass && ExecutionData.class != ((Object) self).getClass()) {
            throw new UnsupportedOperationException("EGEN: Error: attempt of subclass inlining.");
        }
        writeContents(out, self);
    }

    public static void readContents(ObjectInputStream in, ExecutionData self) throws IOException,
        ClassNotFoundException {
        // Each primitive whose bit is clear is reset to zero, matching what prepareFlags left out.
        long flags = IOUtil.readCompactLong(in);
        if ((flags & 1L) != 0L) {
            self.quantity = in.readDouble();
        } else {
            self.quantity = Double.valueOf("0.0");
        }
        if ((flags & 2L) != 0L) {
            self.order_working_quantity = in.readDouble();
        } else {
            self.order_working_quantity = Double.valueOf("0.0");
        }
        if ((flags & 4L) != 0L) {
            self.order_incarnation = IOUtil.readCompactInt(in);
        } else {
            self.order_incarnation = Integer.valueOf("0");
        }
        if ((flags & 8L) != 0L) {
            self.sequence = IOUtil.readCompactInt(in);
        } else {
            self.sequence = Integer.valueOf("0");
        }
        if ((flags & 0x10L) != 0L) {
            self.external_order_id = IOUtil.readCompactLong(in);
        } else {
            self.external_order_id = Long.valueOf("0");
        }
        if ((flags & 0x20L) != 0L) {
            self.external_execution_id = IOUtil.readCompactLong(in);
        } else {
            self.external_execution_id = Long.valueOf("0");
        }
        if ((flags & 0x40L) != 0L) {
            self.settlementDayId = IOUtil.readCompactInt(in);
        } else {
            self.settlementDayId = Integer.valueOf("0");
        }
        self.execution_id = IOUtil.readCompactLong(in);
        self.execution_code = IOUtil.readUTFString(in);
        self.ref_execution_code = IOUtil.readUTFString(in);
        self.time = IOUtil.readCompactLong(in);
        self.order_id = IOUtil.readCompactLong(in);
        self.account_key = (AccountKey) in.readObject();
        self.version = IOUtil.readCompactInt(in);
        self.tag = (String) in.readObject();
        self.spread = (Spread) in.readObject();
        self.type = (ExecutionType) in.readObject();
        self.status = (ExecutionStatus) in.readObject();
        self.exchange = (Exchange) in.readObject();
        self.order_status = (OrderStatus) in.readObject();
        self.comments = (String) in.readObject();
        self.pending_comments = (String) in.readObject();
        self.routing = (Routing) in.readObject();
        self.broker = (String) in.readObject();
        self.reconciliation = in.readBoolean();
        // A count of -1 leaves legs as it is. Otherwise a new array is filled, and a -1 marker
        // byte gives a null slot.
        int legssize = IOUtil.readCompactInt(in);
        if (legssize != -1) {
            self.legs = new ExecutionLeg[legssize];
            for (int legsindex = 0; legsindex < legssize; legsindex++) {
                ExecutionLeg legselem;
                if (in.readByte() != -1) {
                    legselem = new ExecutionLeg();
                    ExecutionLeg leg = legselem;
                    ExecutionLeg.readInline(in, legselem);
                } else {
                    legselem = null;
                }
                self.legs[legsindex] = legselem;
            }
        }
        self.order_type = (OrderType) in.readObject();
        self.order_status_req_id = (String) in.readObject();
        self.clientId = (UserKey) in.readObject();
        self.externalBroker = (String) in.readObject();
        self.possibleDuplicate = in.readBoolean();
        self.allow4dpInQty = in.readBoolean();
    }

    /**
     * Called by Java serialization in place of default field reading.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readContents(in, this);
    }

    /**
     * Fills an existing instance; it is the counterpart of writeInline.
     */
    public static void readInline(ObjectInputStream in, ExecutionData self) throws IOException, ClassNotFoundException {
        readContents(in, self);
    }

    private static long prepareFlags(ExecutionData self) {
        // Sets one bit per primitive that differs from zero: 1 quantity, 2 working quantity, 4
        // incarnation, 8 sequence, 0x10 external order id, 0x20 external execution id, 0x40
        // settlement day. Example: quantity 5 and sequence 3 give 1 | 8 = 9.
        long flags = 0L;
        if (self.quantity != Double.valueOf("0.0").doubleValue()) {
            flags |= 1L;
        }
        if (self.order_working_quantity != Double.valueOf("0.0").doubleValue()) {
            flags |= 2L;
        }
        if (self.order_incarnation != Integer.valueOf("0").intValue()) {
            flags |= 4L;
        }
        if (self.sequence != Integer.valueOf("0").intValue()) {
            flags |= 8L;
        }
        if (self.external_order_id != Long.valueOf("0").longValue()) {
            flags |= 0x10L;
        }
        if (self.external_execution_id != Long.valueOf("0").longValue()) {
            flags |= 0x20L;
        }
        if (self.settlementDayId != Integer.valueOf("0").intValue()) {
            flags |= 0x40L;
        }
        return flags;
    }
}
