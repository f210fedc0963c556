/*
 * Decides whether an order that sells stock short goes to market, goes to review, or is
 * prohibited. The decision uses borrow data for the underlying symbol at the account's clearing
 * firm, the order's TTL, and the time of day as judged by the review router. validate() finds the
 * first equity leg with negative quantity and checks borrow-list availability and evening routing.
 * It then passes the absolute quantity to validate(BorrowInfo, double), which applies the
 * evening-extended-hours and hard-to-borrow rules before splitting into a GTC check or a day
 * check. All inputs are fixed at construction, so one instance judges one order at one moment.
 */
package com.fenvetro.tos.orders.shortsell;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.math.TosMarginingContext;

public class BorrowValidation {
    private final TosMarginingContext marginingContext;
    private final ReviewRouter reviewRouter;
    private final Account account;
    private final OrderData order;
    /**
     * Evaluation moment passed to every review router and schedule check, so all checks in one
     * validation see the same time.
     */
    private final long time;

    public BorrowValidation(TosMarginingContext marginingContext, ReviewRouter reviewRouter, Account account, OrderData order, long time) {
        this.marginingContext = marginingContext;
        this.reviewRouter = reviewRouter;
        this.account = account;
        this.order = order;
        this.time = time;
    }

    public BorrowValidationResult validate() {
        // The returned leg's quantity is below zero, which is why the amount to borrow is taken as
        // its absolute value below.
        OrderLeg stockSellLeg = findStockSellLegIndex(order);
        // order has no stock leg with negative quantity -> doesn't require validation
        if (stockSellLeg == null) {
            return BorrowValidationResult.MARKET;
        }
        // check advanced criteria on HTB/ETB lists only if borrow lists are available
        // and the order isn't routed to review after trading hours
        if (!isBorrowListsAvailable() || shouldRouteToReviewAfterTradingHours()) {
            return BorrowValidationResult.REVIEW;
        }
        // For example, a leg quantity of -300 gives a borrow of 300, and that is what each
        // restriction template is tested against.
        double borrow = Math.abs(stockSellLeg.getQuantity());
        BorrowInfo borrowInfo = getBorrowInfo(stockSellLeg);
        return validate(borrowInfo, borrow);
    }

    /**
     * In evening extended hours, a hard-to-borrow match prohibits EXT and GTC_EXT orders and sends
     * other TTLs to review. A non-HTB EXT order above the easy-to-borrow threshold is prohibited
     * there. At other times, any HTB match goes to review. Every remaining case falls through to
     * the GTC or day check.
     */
    public BorrowValidationResult validate(BorrowInfo borrowInfo, double borrow) {
        if (reviewRouter.isEveningExtendedHours(time)) {
            if (RestrictionTemplate.HTB_INDICATOR.applies(borrowInfo, borrow)) {
                if (order.getTTL() == OrderTTL.EXT || order.getTTL() == OrderTTL.GTC_EXT) {
                    return BorrowValidationResult.PROHIBIT;
                }
                return BorrowValidationResult.REVIEW;
            } else {
                // Only plain EXT is prohibited here; GTC_EXT orders that are not HTB continue to
                // the GTC check.
                if (order.getTTL() == OrderTTL.EXT && RestrictionTemplate.ETB_ABOVE_THRESHOLD.applies(borrowInfo, borrow)) {
                    return BorrowValidationResult.PROHIBIT;
                }
            }
        } else {
            if (RestrictionTemplate.HTB_INDICATOR.applies(borrowInfo, borrow)) {
                return BorrowValidationResult.REVIEW;
            }
        }
        return order.getTTL().isGTC() ?
            validateGTCBorrow(borrowInfo, borrow) : validateDayBorrow(borrowInfo, borrow);
    }

    private boolean isBorrowListsAvailable() {
        // Availability is checked for the account's own clearing firm, the same firm borrow info
        // is read for.
        return marginingContext.isBorrowListAvailable(account.getClearingFirm());
    }

    private boolean shouldRouteToReviewAfterTradingHours() {
        // Orders already routed to the review queue are exempt, so this only diverts other orders
        // to REVIEW during evening non-trading hours for their TTL.
        return !order.getRouting().isReviewQueue() && reviewRouter.isEveningNonTradingHours(order.getTTL(), time);
    }

    /**
     * The time parameter shadows the field; the only caller passes the field value.
     */
    private boolean isMorningHoursWithBorrowLists(OrderTTL ttl, long time) {
        return isBorrowListsAvailable() && reviewRouter.isNonTradingMorningHours(ttl, time);
    }

    private BorrowInfo getBorrowInfo(OrderLeg stockSellLeg) {
        return marginingContext.getBorrowInfo(account.getClearingFirm(), stockSellLeg.getInstrument().getUnderlyingSymbol());
    }

    /**
     * A day order inside its TTL's schedule, or in morning non-trading hours with borrow lists,
     * gets the graded check that can yield REVIEW. Any other day order can only go to market or be
     * prohibited.
     */
    private BorrowValidationResult validateDayBorrow(BorrowInfo borrow, double quantity) {
        return isWithinMarketOrMorningHoursWithBorrowLists() ?
                validateDayWithinTradingHours(borrow, quantity) :
                validateDayOutOfTradingHours(borrow, quantity);
    }

    /**
     * There is no review outcome for GTC orders: they pass only under high easy-to-borrow
     * availability. This method is static and uses no instance state.
     */
    public static BorrowValidationResult validateGTCBorrow(BorrowInfo borrow, double quantity) {
        if (RestrictionTemplate.ETB_HIGH_AVAILABILITY.applies(borrow, quantity)) {
            return BorrowValidationResult.MARKET;
        }
        return BorrowValidationResult.PROHIBIT;
    }

    private boolean isWithinMarketOrMorningHoursWithBorrowLists() {
        Schedule schedule = reviewRouter.selectSchedule(order.getTTL());
        // When reached through validate(), list availability has already passed, so the second
        // clause effectively reduces to the morning non-trading-hours check.
        return schedule.matches(time) ||
                isMorningHoursWithBorrowLists(order.getTTL(), time);
    }

    /**
     * The checks run in order, and the first match wins. An undefined borrow for an EXT order in
     * extended hours falls through, so it is prohibited unless ETB_ABOVE_THRESHOLD also applies.
     */
    public BorrowValidationResult validateDayWithinTradingHours(BorrowInfo borrowInfo, double borrow) {
        if (RestrictionTemplate.ETB_BELOW_THRESHOLD.applies(borrowInfo, borrow)) {
            return BorrowValidationResult.MARKET;
        }
        // an EXT order in extended hours is not routed to review here
        if (RestrictionTemplate.UNDEFINED.applies(borrowInfo, borrow) && !isExtOrderInExtendedHours()) {
            return BorrowValidationResult.REVIEW;
        }
        if (RestrictionTemplate.ETB_ABOVE_THRESHOLD.applies(borrowInfo, borrow)) {
            return BorrowValidationResult.REVIEW;
        }
        return BorrowValidationResult.PROHIBIT;
    }

    /**
     * True inside either the morning or the evening extended window at the instance's time.
     */
    public boolean isExtendedHours() {
        return reviewRouter.isMorningExtendedHours(time) || reviewRouter.isEveningExtendedHours(time);
    }

    public boolean isExtOrderInExtendedHours() {
        return order.getTTL() == OrderTTL.EXT && isExtendedHours();
    }

    public static BorrowValidationResult validateDayOutOfTradingHours(BorrowInfo borrowInfo, double borrow) {
        if (RestrictionTemplate.ETB_BELOW_THRESHOLD.applies(borrowInfo, borrow)) {
            return BorrowValidationResult.MARKET;
        } else {
            return BorrowValidationResult.PROHIBIT;
        }
    }

    /**
     * @return first stock leg from <code>order</code> which has <code>quantity < 0</code>
     * returns null if there is no stock legs with <code>quantity < 0</code>
     */
    public static OrderLeg findStockSellLegIndex(OrderData order) {
        // Legs are scanned in index order, so with several short stock legs only the first is
        // validated.
        for (int i = 0; i < order.getLegsCount(); i++) {
            OrderLeg leg = order.getLeg(i);
            if (leg.getInstrument().getType().isEquity() && leg.getQuantity() < 0)
                return leg;
        }
        return null;
    }
}
