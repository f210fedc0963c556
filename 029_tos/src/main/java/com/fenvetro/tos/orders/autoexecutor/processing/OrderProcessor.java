/*
 * Tracks automatically routed orders and simulates their execution against live quotes. An
 * incoming update first passes orderNeedsProcessing, which drops stale versions and orders with
 * partial reports outstanding. updateQuotesAndProcessOrder then prices each leg from quotes and
 * calls processOrder, which sends the order to cancellation, expiration or the working-order
 * strategy. Every outcome becomes an ExecutionData passed through processReport, which marks the
 * order as awaiting a report, stamps a unique execution code and hands it to the
 * ExecutionProcessor. The tracked maps and sets are shared under dataLock, and putOrder clears the
 * awaiting mark once a newer order version is stored.
 */
package com.fenvetro.tos.orders.autoexecutor.processing;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.api.OrderNotFoundException;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.orders.OrderProvider;
import com.fenvetro.tos.orders.autoexecutor.events.expiration.ExpirationMonitor;
import com.fenvetro.tos.orders.autoexecutor.events.quotes.QuoteMonitor;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.tos.utilities.TradingHoursTracker;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongSet;
import com.fenvetro.util.Utilities;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import net.jcip.annotations.GuardedBy;

public class OrderProcessor implements OrderProcessorMBean {
    private static final Logging log = Logging.getLogging(OrderProcessor.class);

    static {
        // Turns debug output off for this class's logger at load time; the debugEnabled() check in
        // updateOrderQuotes depends on this setting.
        log.configureDebugEnabled(false);
    }

    /**
     * When false, an option leg with no arbitrage-free price stops updateOrderQuotes; when true,
     * such a leg may still be priced from the bid/ask midpoint.
     */
    private final boolean allowOptionAvgPrice;

    /**
     * Guards the four collections below; the quoteMonitor and expirationMonitor calls in putOrder,
     * removeOrder and getQuote are also made while holding it.
     */
    private final Object dataLock = new Object();
    @GuardedBy("dataLock")
    private final LongHashMap<OrderData> orders = new LongHashMap<>();
    @GuardedBy("dataLock")
    private final LongHashMap<QuoteData> quotes = new LongHashMap<>();
    @GuardedBy("dataLock")
    private final LongHashSet pendingPeports = new LongHashSet();
    @GuardedBy("dataLock")
    private final LongHashSet pendingPartialReports = new LongHashSet();

    private final QuoteMonitor quoteMonitor;
    private final ExpirationMonitor expirationMonitor;
    private final OrderProvider orderProvider;
    private final ExecutionProcessor executionProcessor;
    private final ExecutionStrategy executionStrategy;

    private final TDAUResolver tdauResolver;

    /**
     * Last timestamp used in an execution code, guarded by timeLock and strictly increasing across
     * calls to processReport.
     */
    private long lastExecutionUniqueTime;
    private final Object timeLock = new Object();
    private final TradingHoursTracker tradingHoursTracker;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public OrderProcessor(QuoteMonitor quoteMonitor, ExpirationMonitor expirationMonitor, OrderProvider orderProvider,
                          ExecutionProcessor executionProcessor, ExecutionStrategy strategy,
                          TDAUResolver tdauResolver, boolean allowOptionAvgPrice,
                          TradingHoursTracker tradingHoursTracker,
                          CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        this.quoteMonitor = quoteMonitor;
        this.expirationMonitor = expirationMonitor;
        this.orderProvider = orderProvider;
        this.executionProcessor = executionProcessor;
        this.executionStrategy = strategy;
        this.tdauResolver = tdauResolver;
        this.allowOptionAvgPrice = allowOptionAvgPrice;
        Utilities.registerMBean(this);
        this.tradingHoursTracker = tradingHoursTracker;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public LongSet getTrackedOrderIds() {
        synchronized (dataLock) {
            // Copies the ids under the lock so the caller can iterate the result without holding
            // dataLock.
            return new LongHashSet(quotes.longKeySet());
        }
    }

    private void putOrder(OrderData order) {
        synchronized (dataLock) {
            orders.put(order.getOrderId(), order);
            // Storing a newer version means the earlier report has come back, so the order is no
            // longer treated as awaiting one.
            pendingPeports.remove(order.getOrderId());
            expirationMonitor.addOrder(order);
        }
    }

    private void markPendingReportOrder(OrderData order) {
        synchronized (dataLock) {
            pendingPeports.add(order.getOrderId());
        }
    }

    private void removeOrder(OrderData order) {
        synchronized (dataLock) {
            // Unregisters the order from both monitors and drops every trace of it, so a later
            // update with this id is treated as a new order.
            quoteMonitor.removeOrder(order);
            expirationMonitor.removeOrder(order);

            orders.remove(order.getOrderId());
            quotes.remove(order.getOrderId());
            pendingPeports.remove(order.getOrderId());
            pendingPartialReports.remove(order.getOrderId());
        }
    }

    /*
    ========================================================================
       Methods for JMX
     */

    public int getOrderCount() {
        synchronized (dataLock) {
            return orders.size();
        }
    }

    public int getPendingCount() {
        synchronized (dataLock) {
            return pendingPeports.size();
        }
    }

    public String showSomeOrderIds() {
        int count = 0;
        StringBuilder sb = new StringBuilder();
        synchronized (dataLock) {
            // The count++ test runs only when another element exists, so at most ten ids are
            // joined.
            for (Iterator<OrderData> it = orders.values().iterator(); it.hasNext() && (count++ < 10);) {
                OrderData order = it.next();
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(order.getOrderId());
            }
        }
        return sb.toString();
    }

    public OrderData getOrder(long order_id) {
        synchronized (dataLock) {
            return orders.get(order_id);
        }
    }

    public String getOrderForJmx(long order_id) {
        synchronized (dataLock) {
            // getOrder takes dataLock again; this works because Java monitors are reentrant for
            // the holding thread.
            OrderData order = getOrder(order_id);
            if (order == null)
                return "(null)";
            return order + " status=" + order.getStatus() + " isPending" + pendingPeports.contains(order.getOrderId());
        }
    }

    /*
    ========================================================================
       Methods for processing incoming orders
     */

    public OrderData getNotPendingReportOrder(long order_id) {
        synchronized (dataLock) {
            // Returns null both for unknown ids and for orders whose report has not yet come back.
            if (pendingPeports.contains(order_id))
                return null;
            return orders.get(order_id);
        }
    }

    private QuoteData getQuote(OrderData order) {
        synchronized (dataLock) {
            long order_id = order.getOrderId();
            QuoteData quote = quotes.get(order_id);
            if (quote == null) {
                // The first call creates the pricing state and subscribes the order to quote
                // updates; later calls refresh it with the newer order report.
                quotes.put(order_id, quote = new QuoteData(order, coercedStrikeCalculator));
                quoteMonitor.addOrder(order);
            } else
                quote.updateReport(order);
            return quote;
        }
    }

    public void removeAllOrdersForAccount(int accountId) {
        synchronized (dataLock) {
            // Collects matches into a list first because removeOrder removes entries from the same
            // orders map the stream reads.
            orders.values().stream().filter(order -> order.getAccountId() == accountId)
                .collect(Collectors.toList()).forEach(this::removeOrder);
        }
    }

    public boolean orderNeedsProcessing(OrderData new_order) {
        // skip orders that still have pending partial reports
        synchronized (dataLock) {
            // Partial executions are still outstanding, so this update is ignored.
            if (pendingPartialReports.contains(new_order.getOrderId())) {
                return false;
            }
        }
        OrderData old_order = getOrder(new_order.getOrderId());
        if (old_order != null) {
            // Equal versions are ignored too, so a repeated delivery is dropped: with version 5
            // stored, an incoming 5 returns false and an incoming 6 is stored and returns true.
            if (old_order.getVersion() >= new_order.getVersion())
                return false; // old version - ignore update
        }
        putOrder(new_order);
        return true;
    }

    public void updateQuotesAndProcessOrder(OrderData order) {
        long expirationTime = order.getExpirationTime(tradingHoursTracker.getTimingContext());
        // Short-circuits so expired and cancel orders are processed without pricing; any other
        // order is processed only when updateOrderQuotes priced every leg.
        if (expirationTime <= TradingTime.getMillis() || order.isCancel() || updateOrderQuotes(order)) {
            processOrder(order);
        }
    }

    public void updateOrder(OrderData changedOrder) {
        OrderData old_order = getOrder(changedOrder.getOrderId());
        // Unlike orderNeedsProcessing, ignores versions and stores only new orders or status
        // changes, without processing them.
        if ((old_order == null) || (old_order.getStatus() != changedOrder.getStatus())) {
            putOrder(changedOrder); // remember new orders and orders with changed status
        }
    }

    /**
     * Calls {@link #processOrder} for orders in FINAl state
     */
    public void purgeFinalOrders() {
        final Set<OrderData> finalOrderIdList;
        synchronized (dataLock) {
            // Takes a snapshot under the lock and processes it outside, because processOrder
            // removes final orders from the orders map.
            finalOrderIdList = orders.values().stream().filter(OrderData::isFinal).collect(Collectors.toSet());
        }
        finalOrderIdList.forEach(this::processOrder);
    }

    public void processOrder(OrderData order) {
        // Final orders and orders not routed automatically are simply dropped from tracking
        // without any report.
        if (order.isFinal() || order.getRouting() != Routing.AUTOMATIC) {
            removeOrder(order);
            return;
        }

        if (order.isCancel()) {
            processCancelOrder(order);
            return;
        }

        long currentTime = TradingTime.getMillis();
        long expirationTime = order.getExpirationTime(tradingHoursTracker.getTimingContext());
        // Expiry is checked before any fill logic, so an order past its expiration time is
        // reported EXPIRED even if the quote would fill it.
        if (currentTime >= expirationTime) {
            processExpiration(order);
            return;
        }

        if ((order.getStatus() == OrderStatus.ACCEPTED) ||
            (order.getStatus() == OrderStatus.PENDING) ||
            (order.getStatus() == OrderStatus.WORKING)) {
            // A true result means the order was already handled; on false a WORKING order just
            // waits for the next quote, while ACCEPTED or PENDING falls through below.
            if (processWorkingOrder(order))
                return;
        }
        if ((order.getStatus() == OrderStatus.ACCEPTED) ||
            (order.getStatus() == OrderStatus.PENDING)) {
            log.info("O#" + order.getOrderId() + " " + order + " becomes working");
            // Reports the order as WORKING with its working quantity, so the next version arrives
            // with that status.
            processReport(order, new ExecutionData(order, OrderStatus.WORKING, order.getWorkingQuantity()));
        }
    }

    public void processExpiration(OrderData order) {
        log.info("O#" + order.getOrderId() + " " + order + " is being expired on day end");
        // Expiration is reported with zero working quantity.
        processReport(order, new ExecutionData(order, OrderStatus.EXPIRED, 0));
    }

    private void processCancelOrder(OrderData order) {
        assert order.isCancel();
        try {
            // Throws OrderNotFoundException when the referenced order is unknown; then no report
            // is sent, but the cancel order is still removed below.
            OrderData refOrder = orderProvider.getOrderData(order.getRefOrderId());
            log.info("O#" + order.getOrderId() + " " + order + " cancels O#" + order.getRefOrderId());
            // The cancel order is reported CANCEL_SUCCESS before the referenced order is reported
            // CANCELED; both pass through processReport and get distinct execution codes.
            processReport(order, new ExecutionData(order, OrderStatus.CANCEL_SUCCESS, 0));
            processReport(refOrder, new ExecutionData(refOrder, OrderStatus.CANCELED, 0));
        } catch (OrderNotFoundException e) {
            log.warn("O#" + order.getOrderId() + " " + order + " cannot cancel non-existing O#" + order.getRefOrderId());
        }
        removeOrder(order);
    }

    /**
     * Runs the execution strategy for the working order. Returns "true" if the order must not stay in working list,
     * "false" otherwise.
     */
    private boolean processWorkingOrder(OrderData order) {
        // Check if the order was already filled.
        if (Math.abs(order.getFilledQuantity()) >= Math.abs(order.getQuantity())) {
            log.info("O#" + order.getOrderId() + " " + order + " was already filled -- marking as filled");
            // Quantities are compared by magnitude, so a signed quantity of -100 with -100 filled
            // also counts as filled.
            processReport(order, new ExecutionData(order, OrderStatus.FILLED, 0));
            return true;
        }

        if (!isTradingTimeForOrder(order)) {
            // Outside trading time the order stays working and is retried on a later call.
            return false;
        }

        QuoteData quote = getQuote(order);

        // The prescription is chosen per account code and underlying symbol.
        ExecutionPrescription prescription = executionStrategy.getPrescription(order.getAccountKey().getAccountCode(), order.getUnderlyingSymbol());

        if (prescription.isRejected()) {
            log(order, quote, "rejected");
            processReport(order, new ExecutionData(order, order.getIncarnation(), OrderStatus.REJECTED, 0));
            return true;
        }

        if (prescription.isWorkingForever()) {
            // Send to market as WORKING...
            if (order.getStatus() != OrderStatus.WORKING)
                processReport(order, new ExecutionData(order, OrderStatus.WORKING, order.getWorkingQuantity()));
            // ...but never attempt to process this order again
            removeOrder(order);
            return true;
        }

        OrderType order_type = order.getExternalType();

        // Check if external stop triggers.
        if (order_type.hasStopPrice() && !quote.isStopTriggered()) {
            // An untriggered stop keeps the order waiting; once set on the quote state, the
            // trigger persists, so a later price move does not undo it.
            if (!processExternalStop(order, quote))
                return false;
            log(order, quote, "stop triggered");
            quote.setStopTriggered(true);
        }

        // If this is an external MOC or LOC order, then fill it only when market is in closing state.
        if ((order_type == OrderType.MOC || order_type == OrderType.LOC) &&
            !tradingHoursTracker.getTimingContext().getSchedule(TimingKey.MOC_LOC_FILLING).matches(TradingTime.getMillis()))
            return false;

        // Check if external (trading) limit triggers.
        if (order_type.hasPrice()) {
            if (!processLimit(order, quote))
                return false;
            log(order, quote, "limit triggered");
        }

        // Here we know that external stop and limit (if any) are both triggered.
        // Fill using prices from quote data.
        ExecutionData er = quote.getExecutionData();
        // The fill is priced from the leg prices written by updateOrderQuotes.
        double cost = er.getTotalCostByLegs();
        if (Double.isNaN(cost)) // could not calculate cost from valid prices
            return false;
        // copy execution data and scale it if it's amount order
        er = new ExecutionData(er);
        if (order_type == OrderType.AMOUNT) {
            // Do not scale positions less than 1
            double q = TosMath.round3(Math.max(order.getPrice() / cost, 1));
            for (int i = 0; i < er.getLegsCount(); i++)
                er.getLeg(i).setQuantity(er.getLeg(i).getQuantity() * q);
            er.setQuantity(er.getQuantity() * q);
        }

        if (prescription.isFullFill()) {
            boolean pending;
            synchronized (dataLock) {
                // Skips the fill if a report is already awaiting its update for this order, so one
                // order cannot be filled twice before its new version arrives.
                pending = pendingPeports.contains(order.getOrderId());
            }
            if (pending) {
                log(order, quote, "duplicate_fill");
                return true;
            }
            er.setOrderStatus(OrderStatus.FILLED);
            er.setOrderWorkingQuantity(0);
            log(order, quote, "filled");
            processReport(order, er);
            return true;
        }

        if (prescription.isPartial()) {
            synchronized (dataLock) {
                // Marked before the reports are sent, so orderNeedsProcessing ignores any update
                // that arrives while the split executions are being processed.
                pendingPartialReports.add(order.getOrderId());
            }
            // splitExecution may also return REJECTED executions; each execution is reported on
            // its own and logged by its status.
            for (ExecutionData execution : prescription.splitExecution(er, order)) {
                log(order, quote, execution.getOrderStatus() == OrderStatus.REJECTED ? "rejected" : "partial filled");
                processReport(order, execution);
            }
        }
        return true;
    }

    private boolean isTradingTimeForOrder(OrderData order) {
        // Do not process order, if it is not a trading time.
        if (!SpreadUtil.isExecutedAnyTime(order) && !order.getAccountKey().isFillAnyTimeAccount()) {
            // Only orders that are neither executed at any time nor on a fill-any-time account are
            // limited to auto-trading time.
            return tdauResolver.isAutoTradingTime(order);
        }
        return true;
    }

    private void processReport(OrderData order, ExecutionData executionReport) {
        // Marked before the report is handed on, so an order update triggered by it already sees
        // the order as pending.
        markPendingReportOrder(order);

        long actual_time = TradingTime.getMillis();
        long unique_time;
        synchronized (timeLock) {
            // Example: two reports in the same millisecond 1000 with last value 1000 get 1001 and
            // 1002; only the execution code uses this value, while setTime keeps the real clock.
            unique_time = Math.max(actual_time, lastExecutionUniqueTime + 1);
            lastExecutionUniqueTime = unique_time;
        }

        executionReport.setTime(actual_time);
        // The execution code only needs to be unique, not human-readable.
        executionReport.setExecutionCode("AUTO-" + executionReport.getOrderId() + "-" + unique_time);
        executionReport.setRouting(Routing.AUTOMATIC);
        executionProcessor.processExecution(executionReport);
    }

    private boolean updateOrderQuotes(OrderData order) {
        QuoteData quote = getQuote(order);
        // Regular hours allow quote midpoints for non-option legs; the second schedule decides
        // whether a zero bid is taken as a real price.
        boolean trading_hours = tradingHoursTracker.getTimingContext().getSchedule(TimingKey.AUTO_TRADING).matches(TradingTime.getMillis());
        boolean sure_trading_hours = tradingHoursTracker.getTimingContext().getSchedule(TimingKey.SURE_TRADING).matches(TradingTime.getMillis());

        for (int i = 0; i < order.getLegsCount(); i++) {
            Instrument instrument = quote.getExecutionData().getLeg(i).getInstrument();
            String symbol = instrument.getSymbol();
            // Fill-any-time accounts continue without a quote; the last-price, bond and rounding
            // steps below may still yield a price.
            if (!quote.initQuoteData(symbol, i, quoteMonitor, tradingHoursTracker)) {
                if (!order.getAccountKey().isFillAnyTimeAccount())
                    return false; // do not have a quote for symbol yet
            }

            double price = Double.NaN;
            if (instrument.isOption()) { // use arbitrage-free price for options
                price = quote.getArbFreePrice(i);
                if (log.debugEnabled())
                    log.debug("O#" + order.getOrderId() + " " + symbol + " arb free price = " + price);
                if (Double.isNaN(price) && !allowOptionAvgPrice)
                    return false;
            }
            // Because && binds tighter than ||, forex legs always try the midpoint, futures never
            // do unless forex, and other non-options only during trading hours.
            if (Double.isNaN(price) && ((trading_hours || instrument.isOption()) && !instrument.isFuture() || instrument.isForex())) {
                double bid = quote.getBidPrice(i);
                double ask = quote.getAskPrice(i);
                // A zero bid outside the second schedule counts as missing; NaN fails the bid >= 0
                // check below, so no midpoint is taken.
                if (bid == 0 && !sure_trading_hours)
                    bid = Double.NaN;
                // skip broken quotes: bid may exceed ask by at most 5 cents, and for non-options
                // with ask above 1 the bid must be within 10 % of ask.
                if (bid >= 0 && ask > 0 && bid <= ask + 0.05 && (bid >= ask * 0.90 || ask <= 1 || instrument.isOption()))
                    price = (bid + ask) / 2;
            }
            // Only non-options fall back to a positive last trade price; options without a price
            // reach rounding as NaN.
            if (!instrument.isOption() && Double.isNaN(price)) {
                double last = quote.getLastPrice(i);
                if (last > 0)
                    price = last;
            }
            if (instrument.getType() == InstrumentType.BOND) { // quote for bonds often does not include bid, ask or last -- create fake quote
                if (Double.isNaN(price))
                    price = instrument.getPrice();
                if (Double.isNaN(price))
                    price = 1;
            }
            // The rounding direction is +1 for legs with positive quantity and -1 for zero or
            // negative quantity.
            price = instrument.getPriceIncrements().roundPrice(price, order.getLeg(i).getQuantity() > 0 ? +1 : -1);
            if (Double.isInfinite(price)) {
                log.error("O#" + order.getOrderId() + " cannot be executed. " + symbol + " price is " + price);
                return false;
            }
            // The price is kept both in the pricing state and on the execution leg later used for
            // cost and fills.
            quote.setPrice(price, i);
            quote.getExecutionData().getLeg(i).setPrice(price);
        }
        // Reached only when every leg got a usable price.
        return true;
    }

    private static boolean processExternalStop(OrderData order, QuoteData quote) {
        double qcost = quote.getExecutionData().getTotalCostByLegs();
        if (Double.isNaN(qcost)) // could not calculate cost from valid prices
            return false;

        OrderType type = order.getExternalType();
        if (type.hasStopPrice())
            return TosMath.compare(qcost, order.getWorkingStopCost()) >= 0;
        return true; // stop has no price
    }

    private static boolean processLimit(OrderData order, QuoteData quote) {
        double qcost = quote.getExecutionData().getTotalCostByLegs();
        if (Double.isNaN(qcost)) // could not calculate cost from valid prices
            return false;

        // The limit triggers when the quoted cost is at or below the working limit cost.
        return TosMath.compare(qcost, order.getWorkingLimitCost()) <= 0;
    }

    private static void log(OrderData order, QuoteData quote, String message) {
        StringBuilder sb = new StringBuilder(200);
        sb.append("O#").append(order.getOrderId()).append(" ").append(order).append(" ").append(message);
        // Logs the total price, the quote time and each leg's bid, ask, last and chosen price,
        // using spread-specific number formats.
        sb.append(" [priced ").append(SpreadUtil.getFormat(DoubleFormatGroup.PRICE, quote.getExecutionData()).format(quote.getExecutionData().getPrice()));
        sb.append(" at ").append(new Date(quote.getQuoteTime()));
        sb.append(" using");
        for (int i = 0; i < quote.getExecutionData().getLegsCount(); i++) {
            sb.append(i == 0 ? " " : ", ").append(quote.getExecutionData().getLeg(i).getInstrument().getSymbol());
            DoubleFormat format = SpreadUtil.getFormat(DoubleFormatGroup.QUOTE, quote.getExecutionData());
            sb.append(" bid=").append(format.format(quote.getBidPrice(i)));
            sb.append(" ask=").append(format.format(quote.getAskPrice(i)));
            sb.append(" last=").append(format.format(quote.getLastPrice(i)));
            sb.append(" price=").append(format.format(quote.getPrice(i)));
        }
        sb.append("]");
        log.info(sb.toString());
    }
}
