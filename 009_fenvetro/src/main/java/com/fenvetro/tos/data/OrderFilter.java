/*
 * Holds the criteria of an order query in public final fields that are set once, either by the
 * id-lookup constructors or by the nested Builder. The id-lookup constructors need exactly one
 * nonzero id, order id or ticket id, and clear every other criterion. The Builder collects any mix
 * of criteria through chained setters and checks them only in build(). Builder(OrderFilter) copies
 * an existing filter, so a caller can derive a changed filter by copying it, calling setters and
 * building again. Both paths default the time window to 0 through Long.MAX_VALUE and the category
 * to BASIC_LOOKUP.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.FilterCategory;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.util.CommonDateFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TimePeriod;

import java.io.Serializable;

/**
 * Immutable class for order filtering.
 */
public class OrderFilter implements Serializable {
    /**
     * Kept fixed so that serialized filters stay readable after the class is recompiled. Change it
     * only when the serialized form is meant to stop being compatible.
     */
    private static final long serialVersionUID = -199144695612396132L;

    /**
     * Default quantity in both construction paths. The id-lookup constructor always stores it, and
     * a fresh Builder starts from it.
     */
    public static final int QUANTITY_UNDEFINED = 0;
    /**
     * Null default shared by symbol and underlyingSymbol in both construction paths.
     */
    public static final String SYMBOL_UNDEFINED = null;

    // general order fields
    public final long order_id;
    /**
     * Zero counts as an absent id. The id-lookup constructors need exactly one of this and
     * order_id to be nonzero, while build() only rejects both being nonzero.
     */
    public final long ticket_id;
    public final AccountKey accountKey;
    public final AccountType account_type;
    public final AccountKind account_kind;
    public final ClearingFirm clearing_firm;
    public final OrderManagementSystem orderManagementSystem;
    public final String forex_account;
    public final InstrumentType instrument_type;
    public final InstrumentType underlying_instrument_type;
    public final double quantity;
    public final String symbol;
    public final String underlyingSymbol;
    public final OrderStatus status;
    public final String routing;
    public final OrderTag tag;
    public final String external_order_id;

    // filtering fields
    public final long start_time;
    /**
     * Upper bound of the time window, paired with start_time. Both construction paths default it
     * to Long.MAX_VALUE and start_time to 0, so an unset window runs from 0 to the largest long.
     */
    public final long end_time;
    public final TimePeriod route_time;
    public final TimePeriod close_time;
    /**
     * A fresh Builder sets this to Integer.MAX_VALUE, and build() rejects negative values. The
     * id-lookup constructor stores the caller's value without any check.
     */
    public final int record_limit;

    public final String broker;
    public final String spread;

    /**
     * The three-argument constructor sets this to true, but a fresh Builder starts with false. So
     * the two paths give different filters when the caller leaves the flag unset.
     */
    public final boolean includeAssociatedOrders;
    public final UserKey clientId;

    /**
     * The id-lookup constructors always use BASIC_LOOKUP. The Builder uses it too unless
     * setCategory replaces it.
     */
    public final FilterCategory category;

    /** Creates an order filter that looks up an order by exactly one of order id or ticket id. */
    public OrderFilter(long order_id, long ticket_id, int record_limit) {
        // The short form always includes associated orders. For example, new OrderFilter(42, 0,
        // 10) looks up order 42 with its associated orders and a limit of 10.
        this(order_id, ticket_id, record_limit, true);
    }

    /** Creates an order filter that looks up an order by exactly one of order id or ticket id. */
    public OrderFilter(long order_id, long ticket_id, int record_limit, boolean includeAssociatedOrders) {
        // Example: (0, 7, n) passes as a ticket lookup, while (0, 0, n) and (5, 7, n) fail one of
        // these two checks.
        if (order_id == 0 && ticket_id == 0)
            throw new IllegalArgumentException("both ids are undefined");
        if (order_id != 0 && ticket_id != 0)
            throw new IllegalArgumentException("both ids are defined");
        this.order_id = order_id;
        this.ticket_id = ticket_id;
        // Every criterion except the id, the record limit and the associated-orders flag is
        // cleared to null or to its default. Only those three carry values from the caller.
        this.accountKey = null;
        this.account_type = null;
        this.account_kind = null;
        this.clearing_firm = null;
        this.orderManagementSystem = null;
        this.forex_account = null;
        this.instrument_type = null;
        this.underlying_instrument_type = null;
        this.quantity = QUANTITY_UNDEFINED;
        this.symbol = SYMBOL_UNDEFINED;
        this.underlyingSymbol = SYMBOL_UNDEFINED;
        this.status = null;
        this.routing = null;
        this.tag = null;
        this.external_order_id = null;
        this.start_time = 0;
        this.end_time = Long.MAX_VALUE;
        this.route_time = null;
        this.close_time = null;
        this.record_limit = record_limit;
        this.includeAssociatedOrders = includeAssociatedOrders;
        this.broker = null;
        this.spread = null;
        this.clientId = null;
        this.category = FilterCategory.BASIC_LOOKUP;
    }

    /**
     * Copies the Builder's fields one for one. Because this constructor is private, code outside
     * the class can only reach it through build() and its checks.
     */
    private OrderFilter(Builder builder) {
        this.order_id = builder.orderId;
        this.ticket_id = builder.ticketId;
        this.accountKey = builder.accountKey;
        this.account_type = builder.accountType;
        this.account_kind = builder.accountKind;
        this.clearing_firm = builder.clearingFirm;
        this.orderManagementSystem = builder.orderManagementSystem;
        this.forex_account = builder.forexAccount;
        this.instrument_type = builder.instrumentType;
        this.underlying_instrument_type = builder.underlyingInstrumentType;
        this.quantity = builder.quantity;
        this.symbol = builder.symbol;
        this.underlyingSymbol = builder.underlyingSymbol;
        this.status = builder.status;
        this.routing = builder.routing;
        this.tag = builder.tag;
        this.external_order_id = builder.externalOrderId;
        this.start_time = builder.startTime;
        this.end_time = builder.endTime;
        this.route_time = builder.routeTime;
        this.close_time = builder.closeTime;
        this.record_limit = builder.recordLimit;
        this.broker = builder.broker;
        this.spread = builder.spread;
        this.includeAssociatedOrders = builder.includeAssociatedOrders;
        this.clientId = builder.clientId;
        this.category = builder.category;
    }

    /**
     * The only accessor in the class. Every other field is public and final and is read directly.
     */
    public AccountKey getAccountKey() {
        return accountKey;
    }

    @Override
    public String toString() {
        // Prints only some of the fields: broker, spread, clientId, underlyingSymbol, the route
        // and close periods and record_limit are left out. Quantity is formatted by
        // InstrumentFormatters, and both time bounds are formatted in the time zone of
        // TimeDef.SERVER.
        return "OrderFilter(" +
            "oid=" + order_id +
            ",tid=" + ticket_id +
            ",acc=" + accountKey + "/" + account_type + "/" + account_kind + "/" + clearing_firm +
            ",oms=" + orderManagementSystem +
            ",fxacc=" + forex_account +
            ",extId=" + external_order_id +
            "," + instrument_type +
            "," + underlying_instrument_type +
            "," + InstrumentFormatters.formatQuantity(quantity) +
            "," + symbol +
            ", " + status + "," + routing +
            "," + tag +
            "," + includeAssociatedOrders +
            "," + category +
            ",time=[" + CommonDateFormatters.formatDateTime(start_time, TimeDef.SERVER.getTimeZone()) +
                "," + CommonDateFormatters.formatDateTime(end_time, TimeDef.SERVER.getTimeZone()) + "])";
    }

    /**
     * Mutable collector of filter criteria. Each setter overwrites one field and returns this for
     * chaining, and nothing is validated until build(). Both ids start at 0, recordLimit starts at
     * Integer.MAX_VALUE and includeAssociatedOrders starts false, so an untouched Builder builds a
     * filter with no id and no explicit limit.
     */
    public static class Builder {

        /* ======= fields ======= */

        private long orderId = 0;
        private long ticketId = 0;
        private AccountKey accountKey;
        private AccountType accountType;
        private AccountKind accountKind;
        private ClearingFirm clearingFirm;
        private OrderManagementSystem orderManagementSystem;
        private String forexAccount;
        private InstrumentType instrumentType;
        private InstrumentType underlyingInstrumentType;
        private double quantity = QUANTITY_UNDEFINED;
        private String symbol = SYMBOL_UNDEFINED;
        private String underlyingSymbol = SYMBOL_UNDEFINED;
        private OrderStatus status;
        private String routing;
        private OrderTag tag;
        private String externalOrderId;
        private long startTime;
        private long endTime = Long.MAX_VALUE;
        private TimePeriod routeTime;
        private TimePeriod closeTime;
        /**
         * Starts at Integer.MAX_VALUE, the largest value that build() can accept.
         */
        private int recordLimit = Integer.MAX_VALUE;
        private String broker;
        private String spread;
        private boolean includeAssociatedOrders;
        private UserKey clientId;
        private FilterCategory category = FilterCategory.BASIC_LOOKUP;

        /* ======= constructors ======= */

        public Builder() {
        }

        /**
         * Copies every field of an existing filter, so a variant can be made by changing a few
         * setters and calling build(). The copied values go through the build() checks again.
         */
        public Builder(OrderFilter filter) {
            orderId = filter.order_id;
            ticketId = filter.ticket_id;
            accountKey = filter.accountKey;
            accountType = filter.account_type;
            accountKind = filter.account_kind;
            clearingFirm = filter.clearing_firm;
            orderManagementSystem = filter.orderManagementSystem;
            forexAccount = filter.forex_account;
            instrumentType = filter.instrument_type;
            underlyingInstrumentType = filter.underlying_instrument_type;
            quantity = filter.quantity;
            symbol = filter.symbol;
            underlyingSymbol = filter.underlyingSymbol;
            status = filter.status;
            routing = filter.routing;
            tag = filter.tag;
            externalOrderId = filter.external_order_id;
            startTime = filter.start_time;
            endTime = filter.end_time;
            routeTime = filter.route_time;
            closeTime = filter.close_time;
            recordLimit = filter.record_limit;
            broker = filter.broker;
            spread = filter.spread;
            includeAssociatedOrders = filter.includeAssociatedOrders;
            clientId = filter.clientId;
            category = filter.category;
        }

        /* ======= Builder methods ======= */

        public Builder setOrderId(long orderId) {
            // Setting both this and the ticket id to nonzero values makes build() throw. Setting 0
            // clears this id.
            this.orderId = orderId;
            return this;
        }

        public Builder setTicketId(long ticketId) {
            this.ticketId = ticketId;
            return this;
        }

        public Builder setAccountKey(AccountKey accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        public Builder setAccountType(AccountType accountType) {
            this.accountType = accountType;
            return this;
        }

        public Builder setAccountKind(AccountKind accountKind) {
            this.accountKind = accountKind;
            return this;
        }

        public Builder setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return this;
        }

        public Builder setOrderManagementSystem(OrderManagementSystem orderManagementSystem) {
            this.orderManagementSystem = orderManagementSystem;
            return this;
        }

        public Builder setForexAccount(String forexAccount) {
            this.forexAccount = forexAccount;
            return this;
        }

        public Builder setInstrumentType(InstrumentType instrumentType) {
            this.instrumentType = instrumentType;
            return this;
        }

        public Builder setUnderlyingInstrumentType(InstrumentType underlyingInstrumentType) {
            this.underlyingInstrumentType = underlyingInstrumentType;
            return this;
        }

        /**
         * Passing QUANTITY_UNDEFINED restores the default that both construction paths use.
         */
        public Builder setQuantity(double quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setUnderlyingSymbol(String symbol) {
            this.underlyingSymbol = symbol;
            return this;
        }

        public Builder setStatus(OrderStatus status) {
            this.status = status;
            return this;
        }

        public Builder setRouting(Routing routing) {
            // Stores the Routing's id string, so passing the enum and passing its id string leave
            // the same value in this field. A null Routing stores null.
            return setRouting(routing != null ? routing.getId() : null);
        }

        public Builder setRouting(String routing) {
            this.routing = routing;
            return this;
        }

        public Builder setTag(OrderTag tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExternalOrderId(String externalOrderId) {
            this.externalOrderId = externalOrderId;
            return this;
        }

        /**
         * Nothing ties startTime to endTime, and build() does not compare them.
         */
        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setRouteTime(TimePeriod routeTime) {
            this.routeTime = routeTime;
            return this;
        }

        public Builder setCloseTime(TimePeriod closeTime) {
            this.closeTime = closeTime;
            return this;
        }

        public Builder setRecordLimit(int recordLimit) {
            this.recordLimit = recordLimit;
            return this;
        }

        public Builder setBroker(String broker) {
            this.broker = broker;
            return this;
        }

        public Builder setSpread(String spread) {
            this.spread = spread;
            return this;
        }

        /**
         * A fresh Builder has false here. Pass true to get the same value the three-argument
         * constructor uses.
         */
        public Builder setIncludeAssociatedOrders(boolean includeAssociatedOrders) {
            this.includeAssociatedOrders = includeAssociatedOrders;
            return this;
        }

        public Builder setClientId(UserKey clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * Replaces the BASIC_LOOKUP default. Null is stored as given.
         */
        public Builder setCategory(FilterCategory category) {
            this.category = category;
            return this;
        }

        /* ======= build method ======= */

        public OrderFilter build() {
            // Unlike the id-lookup constructor, this allows both ids to be zero, so a Builder
            // filter can select by other criteria alone. For example, orderId 5 with ticketId 7
            // throws, but 0 and 0 pass.
            if (orderId != 0 && ticketId != 0) {
                throw new IllegalStateException("Both orderID and ticketID are defined");
            }
            // Zero passes this check, so a record limit of 0 is accepted, while -1 throws.
            if (recordLimit < 0) {
                throw new IllegalStateException("recordLimit is less than zero");
            }
            // The private constructor copies the current values, so setter calls made after this
            // do not change the returned filter.
            return new OrderFilter(this);
        }
    }
}
