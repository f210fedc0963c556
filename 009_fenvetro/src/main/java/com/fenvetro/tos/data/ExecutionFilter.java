/*
 * Holds an immutable set of criteria for looking up executions. Unset criteria are marked by
 * sentinel values (NaN, null, 0, Long.MAX_VALUE, and Integer.MAX_VALUE in the builder), and the
 * builder's documentation says these are ignored. New filters come from Builder, whose build
 * checks that at most one of the order and ticket ids is non-zero and that the record limit is not
 * negative. A chain of deprecated constructors funnels into one main constructor, which applies
 * only the id check. Builder(ExecutionFilter) copies every field, so a filter can be adjusted and
 * rebuilt.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.ExecutionType;
import com.fenvetro.tos.enums.FilterCategory;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.io.Serializable;

public class ExecutionFilter implements Serializable {
    private static final long serialVersionUID = 8406851276458719897L;

    /**
     * NaN as the "no constraint" marker for price and quantity is why equals uses Double.compare:
     * NaN == NaN is false, but Double.compare treats two NaNs as equal.
     */
    public static final double          PRICE_UNDEFINED = Double.NaN;
    public static final double       QUANTITY_UNDEFINED = Double.NaN;
    public static final String          SYMBOL_UNDEFINED = null;
    /**
     * The default interval runs from 0 up to Long.MAX_VALUE, and toString prints it as the
     * half-open range [start : end).
     */
    public static final long         START_TIME_UNDEFINED = 0;
    public static final long            END_TIME_UNDEFINED = Long.MAX_VALUE;

    /**
     * Both ids use 0 to mean "not set", and at most one of them may be non-zero.
     */
    public final long                   order_id;
    public final long                   ticket_id;
    public final AccountKey             account_key;
    public final AccountType            account_type;
    public final AccountKind            account_kind;
    public final ClearingFirm           clearing_firm;
    /**
     * Only the builder can set this; every deprecated constructor leaves it null.
     */
    public final OrderManagementSystem  orderManagementSystem;
    public final String                 forex_account;
    public final InstrumentType         instrument_type;
    public final OrderSide              order_side;
    public final String                 broker;
    public final String                 spread;
    public final ExecutionType          execution_type;
    public final ExecutionStatus        execution_status;
    public final double                 quantity;
    /**
     * Unlike the other fields this one is private and is read through getPrice.
     */
    private final double                price;
    public final String                 symbol;
    public final long                   start_time;
    public final long                   end_time;
    /**
     * Only Builder.build checks this for a negative value; the deprecated constructors store
     * whatever is passed.
     */
    public final int                    record_limit;

    public final UserKey                clientId;

    public final FilterCategory         category;

    /**
     * Looks up by ticket id alone: the order id is 0, the side UNKNOWN, quantity and price NaN,
     * the time range unbounded, and every other criterion null.
     */
    @Deprecated
    public ExecutionFilter(long ticket_id, int record_limit) {
        this (0, ticket_id, null, null, null, null, null, null, OrderSide.UNKNOWN, null, null,
            null, Double.NaN, Double.NaN, SYMBOL_UNDEFINED, START_TIME_UNDEFINED, END_TIME_UNDEFINED, null, record_limit, null);
    }

    @Deprecated
    public ExecutionFilter(long order_id, long ticket_id, AccountKey account_key, AccountType account_type, AccountKind account_kind,
                           ClearingFirm clearing_firm, String forex_account, InstrumentType instrument_type, OrderSide order_side, String broker,
                           ExecutionType execution_type, ExecutionStatus execution_status, double quantity, double price,
                           String symbol, long start_time, long end_time, String spread, int record_limit, UserKey clientId)
    {
        // Since 0 means unset, order 5 with ticket 7 throws while order 5 with ticket 0 passes.
        // Unlike Builder.build, this path does not check the record limit.
        if (order_id != 0L && ticket_id != 0L)
            throw new IllegalArgumentException("both ids are defined");
        this.order_id = order_id;
        this.ticket_id = ticket_id;
        this.account_key = account_key;
        this.account_type = account_type;
        this.account_kind = account_kind;
        this.clearing_firm = clearing_firm;
        this.orderManagementSystem = null;
        this.forex_account = forex_account;
        this.instrument_type = instrument_type;
        this.order_side = order_side;
        this.broker = broker;
        this.execution_type = execution_type;
        this.execution_status = execution_status;
        this.quantity = quantity;
        this.price = price;
        this.symbol = symbol;
        this.start_time = start_time;
        this.end_time = end_time;
        this.spread = spread;
        this.record_limit = record_limit;
        this.clientId = clientId;

        // Filters from the deprecated constructors are always BASIC_LOOKUP; any other category
        // needs the builder.
        this.category = FilterCategory.BASIC_LOOKUP;
    }

    /**
     * This is the only accessor for the private price, and it returns NaN when no price was set.
     */
    public double getPrice() {
        return price;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Deprecated public constructors
    //------------------------------------------------------------------------------------------------------------------

    @Deprecated
    public ExecutionFilter(long order_id, AccountKey account_key, AccountType account_type,
                           AccountKind account_kind, ClearingFirm clearing_firm, String forex_account,
                           InstrumentType instrument_type, OrderSide order_side, ExecutionType execution_type,
                           ExecutionStatus execution_status, double quantity, double price, String symbol, long start_time,
                           long end_time, int record_limit, UserKey clientId) {
        // Passes the account key through AccountKey.toAccountKey before delegating, and forces the
        // ticket id to 0 and the broker and spread to null.
        this(order_id, 0, AccountKey.toAccountKey(account_key), account_type, account_kind, clearing_firm,
                forex_account, instrument_type, order_side, null, execution_type, execution_status,
                quantity, price, symbol, start_time, end_time, null, record_limit, clientId);
    }

    @Deprecated
    public ExecutionFilter (long order_id, AccountKey account_key, AccountType account_type,
                            AccountKind account_kind, ClearingFirm clearing_firm, String forex_account,
                            InstrumentType instrument_type, ExecutionType execution_type, ExecutionStatus execution_status,
                            double price, String symbol, long start_time, long end_time, int record_limit, UserKey clientId)
    {
        // Fills in UNKNOWN for the order side and NaN for the quantity, then delegates to the
        // constructor above.
        this(order_id, account_key, account_type, account_kind, clearing_firm, forex_account,
            instrument_type, OrderSide.UNKNOWN, execution_type, execution_status, Double.NaN, price, symbol,
            start_time, end_time, record_limit, clientId);
    }

    @Deprecated
    public ExecutionFilter (long order_id, AccountKey account_key, AccountType account_type,
                            AccountKind account_kind, String forex_account, InstrumentType instrument_type,
                            ExecutionType execution_type, ExecutionStatus execution_status, double price,
                            String symbol, long start_time, long end_time, int record_limit, UserKey clientId)
    {
        // Delegates with a null clearing firm.
        this(order_id, account_key, account_type, account_kind, null, forex_account, instrument_type,
            execution_type, execution_status, price, symbol, start_time, end_time, record_limit, clientId);
    }

    @Deprecated
    public ExecutionFilter(long order_id, AccountKey account_key, AccountType account_type,
        AccountKind account_kind, ClearingFirm clearing_firm, ExecutionType execution_type,
        ExecutionStatus execution_status, double price, String symbol, long start_time, long end_time,
        int record_limit, UserKey clientId)
    {
        // Delegates with a null forex account and a null instrument type.
        this(order_id, account_key, account_type, account_kind, clearing_firm, null, null,
            execution_type, execution_status, price, symbol, start_time, end_time, record_limit, clientId);
    }

    @Deprecated
    public ExecutionFilter(long order_id, AccountKey account_key, AccountType account_type,
        AccountKind account_kind, ExecutionType execution_type, ExecutionStatus execution_status,
        double price, String symbol, long start_time, long end_time, int record_limit, UserKey clientId)
    {
        // Delegates with a null clearing firm, reaching the main constructor by way of three more
        // constructors above.
        this(order_id, account_key, account_type, account_kind, null, execution_type, execution_status,
            price, symbol, start_time, end_time, record_limit, clientId);
    }

    /**
     * Only Builder.build calls this, after its checks. Every builder field, including
     * orderManagementSystem and category, is copied as it stands.
     */
    private ExecutionFilter(Builder builder) {
        this.order_id = builder.orderId;
        this.ticket_id = builder.ticketId;
        this.account_key = builder.accountKey;
        this.account_type = builder.accountType;
        this.account_kind = builder.accountKind;
        this.clearing_firm = builder.clearingFirm;
        this.orderManagementSystem = builder.orderManagementSystem;
        this.forex_account = builder.forexAccount;
        this.instrument_type = builder.instrumentType;
        this.order_side = builder.orderSide;
        this.broker = builder.broker;
        this.spread = builder.spread;
        this.execution_type = builder.executionType;
        this.execution_status = builder.executionStatus;
        this.quantity = builder.quantity;
        this.price = builder.price;
        this.symbol = builder.symbol;
        this.start_time = builder.startTime;
        this.end_time = builder.endTime;
        this.record_limit = builder.recordLimit;
        this.clientId = builder.clientId;
        this.category = builder.category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals a plain
        // ExecutionFilter.
        if (o == null || getClass() != o.getClass()) return false;

        ExecutionFilter that = (ExecutionFilter) o;

        if (order_id != that.order_id) return false;
        if (ticket_id != that.ticket_id) return false;
        // Double.compare counts two NaNs as equal, so filters with undefined quantity or price
        // match each other. It also tells 0.0 from -0.0.
        if (Double.compare(that.quantity, quantity) != 0) return false;
        if (Double.compare(that.price, price) != 0) return false;
        if (start_time != that.start_time) return false;
        if (end_time != that.end_time) return false;
        if (record_limit != that.record_limit) return false;
        if (account_key != null ? !account_key.equals(that.account_key) : that.account_key != null) return false;
        if (account_type != null ? !account_type.equals(that.account_type) : that.account_type != null) return false;
        if (account_kind != null ? !account_kind.equals(that.account_kind) : that.account_kind != null) return false;
        if (clearing_firm != null ? !clearing_firm.equals(that.clearing_firm) : that.clearing_firm != null) return false;
        // This field and instrument_type, order_side and category are compared with != rather than
        // equals; the other object fields use null-safe equals.
        if (orderManagementSystem != that.orderManagementSystem) return false;
        if (forex_account != null ? !forex_account.equals(that.forex_account) : that.forex_account != null)
            return false;
        if (instrument_type != that.instrument_type) return false;
        if (order_side != that.order_side) return false;
        if (broker != null ? !broker.equals(that.broker) : that.broker != null) return false;
        if (spread != null ? !spread.equals(that.spread) : that.spread != null) return false;
        if (execution_type != null ? !execution_type.equals(that.execution_type) : that.execution_type != null)
            return false;
        if (execution_status != null ? !execution_status.equals(that.execution_status) : that.execution_status != null)
            return false;
        if (symbol != null ? !symbol.equals(that.symbol) : that.symbol != null) return false;
        if (category != that.category) return false;
        // Every field mixed into hashCode is also compared here, which keeps the hashes of equal
        // filters equal.
        return clientId != null ? clientId.equals(that.clientId) : that.clientId == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each long is folded into an int by XORing its high and low halves. For example,
        // 0x1_00000002 gives 1 ^ 2 = 3. Each field is then mixed in with multiplier 31, in
        // declaration order.
        result = (int) (order_id ^ (order_id >>> 32));
        result = 31 * result + (int) (ticket_id ^ (ticket_id >>> 32));
        result = 31 * result + (account_key != null ? account_key.hashCode() : 0);
        result = 31 * result + (account_type != null ? account_type.hashCode() : 0);
        result = 31 * result + (account_kind != null ? account_kind.hashCode() : 0);
        result = 31 * result + (clearing_firm != null ? clearing_firm.hashCode() : 0);
        result = 31 * result + (orderManagementSystem != null ? orderManagementSystem.hashCode() : 0);
        result = 31 * result + (forex_account != null ? forex_account.hashCode() : 0);
        result = 31 * result + (instrument_type != null ? instrument_type.hashCode() : 0);
        result = 31 * result + (order_side != null ? order_side.hashCode() : 0);
        result = 31 * result + (broker != null ? broker.hashCode() : 0);
        result = 31 * result + (spread != null ? spread.hashCode() : 0);
        result = 31 * result + (execution_type != null ? execution_type.hashCode() : 0);
        result = 31 * result + (execution_status != null ? execution_status.hashCode() : 0);
        // doubleToLongBits maps every NaN to one bit pattern, so undefined quantities or prices
        // hash alike, which matches equals.
        temp = Double.doubleToLongBits(quantity);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        result = 31 * result + (int) (start_time ^ (start_time >>> 32));
        result = 31 * result + (int) (end_time ^ (end_time >>> 32));
        result = 31 * result + record_limit;
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out quantity, order side, broker, spread, record limit and client id, so two
        // unequal filters can print identically. The price is formatted by
        // InstrumentFormatters.formatPrice.
        return "ExecFilter(oid=" + order_id + ", tid=" + ticket_id +
            ",acc=" + account_key + "/" + account_type + "/" + account_kind + "/" + clearing_firm +
            ",oms=" + orderManagementSystem +
            ",fxacc=" + forex_account + "," +
            instrument_type + "," + execution_type + "," + execution_status + "," + InstrumentFormatters.formatPrice(price) + "," + symbol + "," +
            category + ", interval [" + start_time + " : " + end_time + ")";
    }

    /**
     * Builder for advanced {@link ExecutionFilter} configuration.
     *
     * <p>Not specified fields will be ignored (not affecting the filter).
     *
     * @see #PRICE_UNDEFINED
     * @see #QUANTITY_UNDEFINED
     * @see #SYMBOL_UNDEFINED
     * @see #START_TIME_UNDEFINED
     * @see #END_TIME_UNDEFINED
     */
    public static class Builder {

        private long orderId = 0;
        private long ticketId = 0;
        private AccountKey accountKey;
        private AccountType accountType;
        private AccountKind accountKind;
        private ClearingFirm clearingFirm;
        private OrderManagementSystem orderManagementSystem;
        private String forexAccount;
        private InstrumentType instrumentType;
        /**
         * Defaults match the sentinels above and the deprecated constructors (UNKNOWN side, NaN
         * numbers, unbounded time range).
         */
        private OrderSide orderSide = OrderSide.UNKNOWN;
        private String broker;
        private String spread;
        private ExecutionType executionType;
        private ExecutionStatus executionStatus;
        private double quantity = QUANTITY_UNDEFINED;
        private double price = PRICE_UNDEFINED;
        private String symbol = SYMBOL_UNDEFINED;
        private long startTime = START_TIME_UNDEFINED;
        private long endTime = END_TIME_UNDEFINED;
        /**
         * The largest int, which passes build's non-negative check.
         */
        private int recordLimit = Integer.MAX_VALUE;
        private UserKey clientId;
        /**
         * Same category the deprecated constructors always assign.
         */
        private FilterCategory category = FilterCategory.BASIC_LOOKUP;

        public Builder() {}

        /**
         * Copies every field, including the private price, so callers can change a few criteria
         * and build a new filter. The copy is checked again when build runs.
         */
        public Builder(ExecutionFilter filter) {
            this.orderId = filter.order_id;
            this.ticketId = filter.ticket_id;
            this.accountKey = filter.account_key;
            this.accountType = filter.account_type;
            this.accountKind = filter.account_kind;
            this.clearingFirm = filter.clearing_firm;
            this.orderManagementSystem = filter.orderManagementSystem;
            this.forexAccount = filter.forex_account;
            this.instrumentType = filter.instrument_type;
            this.orderSide = filter.order_side;
            this.broker = filter.broker;
            this.spread = filter.spread;
            this.executionType = filter.execution_type;
            this.executionStatus = filter.execution_status;
            this.quantity = filter.quantity;
            this.price = filter.price;
            this.symbol = filter.symbol;
            this.startTime = filter.start_time;
            this.endTime = filter.end_time;
            this.recordLimit = filter.record_limit;
            this.clientId = filter.clientId;
            this.category = filter.category;
        }

        /**
         * If both this and the ticket id are non-zero, build throws. Set the unwanted one back to
         * 0 when switching from one to the other.
         */
        public Builder setOrderId(long orderId) {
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

        /**
         * A null passed here is stored as null, which equals treats as a different value from the
         * UNKNOWN default.
         */
        public Builder setOrderSide(OrderSide orderSide) {
            this.orderSide = orderSide;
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

        public Builder setExecutionType(ExecutionType executionType) {
            this.executionType = executionType;
            return this;
        }

        public Builder setExecutionStatus(ExecutionStatus executionStatus) {
            this.executionStatus = executionStatus;
            return this;
        }

        public Builder setQuantity(double quantity) {
            this.quantity = quantity;
            return this;
        }

        /**
         * Pass PRICE_UNDEFINED (NaN) to clear a price set earlier, for example on a builder copied
         * from an existing filter.
         */
        public Builder setPrice(double price) {
            this.price = price;
            return this;
        }

        /**
         * Passing null, the value of SYMBOL_UNDEFINED, clears the symbol criterion.
         */
        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * Stored as given: neither this setter nor build compares it with the start time.
         */
        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * build rejects a negative value, while 0 passes the check.
         */
        public Builder setRecordLimit(int recordLimit) {
            this.recordLimit = recordLimit;
            return this;
        }

        public Builder setClientId(UserKey clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * A null category is stored as given. equals compares category by identity, and hashCode
         * maps null to 0.
         */
        public Builder setCategory(FilterCategory category) {
            this.category = category;
            return this;
        }

        /**
         * Both checks throw IllegalStateException, unlike the IllegalArgumentException on the
         * deprecated path. For example, orderId 5 with ticketId 7 fails, recordLimit -1 fails, and
         * recordLimit 0 passes. No other field is checked, so the builder's values reach the
         * private constructor unchanged.
         */
        public ExecutionFilter build() {
            if (orderId != 0 && ticketId != 0) {
                throw new IllegalStateException("Both orderID and ticketID are defined");
            }
            if (recordLimit < 0) {
                throw new IllegalStateException("recordLimit is less than zero");
            }
            return new ExecutionFilter(this);
        }

    }
}
