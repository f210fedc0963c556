package com.fenvetro.tos.accounts;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.data.restriction.CitiTradeRestriction;
import com.fenvetro.tos.enums.AccountRestriction;
import com.fenvetro.tos.enums.AccountTradeRestrictionType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.PositionEffect;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helps to apply {@link AccountTradeRestriction}s and {@link CitiTradeRestriction}s to order.
 * <p/>
 * <b>NOTES</b>:
 *  <ul>
 *      <li>Only the first matching restriction rejects an order;</li>
 *      <li>Instances of this class don't hold a state, so all methods are static.</li>
 *  </ul>
 */
public class AccountTradeRestrictionApplier {

    /**
     * Not instantiable; every entry point is static and no state is kept between calls.
     */
    private AccountTradeRestrictionApplier() {
    }

    /**
     * Applies Account/Citi Group restrictions to the orders.
     *
     * @param symbolToRestrictionsMap map with the symbol as key, and the list of Account/Citi Group restrictions for this symbol as value
     * @param accountNotes            map with account notes
     * @param orders                  orders
     * @param action                  actions on reject
     */
    public static void applyToOrders(Map<String, ? extends Collection<? extends AccountTradeRestriction>> symbolToRestrictionsMap,
        Map<AccountRestriction, Long> accountNotes, Collection<OrderData> orders, Action action)
    {
        // Orders that are null or have no legs are skipped. A symbol absent from the map yields
        // null restrictions, which applyToOrder treats as nothing to apply.
        for (OrderData order : orders) {
            if (isOrderApplicable(order)) {
                applyToOrder(symbolToRestrictionsMap.get(order.getUnderlyingSymbol()), accountNotes, order, action);
            }
        }
    }

    /**
     * Applies Account/Citi Group restrictions to the order.
     *
     * @param restrictions Account/Citi Group restrictions for symbol.
     * @param accountNotes map with account notes
     * @param order        to apply restrictions to
     * @param action       actions on reject
     */
    public static void applyToOrder(Collection<? extends AccountTradeRestriction> restrictions, Map<AccountRestriction, Long> accountNotes,
        OrderData order, Action action)
    {
        // Checked before accountNotes is read, so with no restrictions a null accountNotes map is
        // tolerated; otherwise containsKey on null throws.
        if (restrictions == null || restrictions.isEmpty()) {
            return;
        }

        String rejectionReason = null;
        // Only the presence of the ETP and PTP keys matters; the Long values are never read.
        boolean citiEtpRestricted = accountNotes.containsKey(AccountRestriction.ETP);
        boolean citiPtpRestricted = accountNotes.containsKey(AccountRestriction.PTP);

        // Iteration order of the collection decides which restriction, and so which reason, is
        // reported when several would match.
        for (AccountTradeRestriction restriction : restrictions) {
            if (!restriction.isActive()) {
                continue;
            }

            // CITI_ETP and CITI_PTP restrictions must be CitiTradeRestriction instances, or the
            // cast throws ClassCastException. They are applied only when the account carries the
            // matching note, while PER_ACCOUNT restrictions always apply. Unknown types leave
            // rejectionReason null.
            switch (restriction.getStiType()) {
                case CITI_ETP:
                    if (citiEtpRestricted) {
                        rejectionReason = applyCitiRestrictionToOrder((CitiTradeRestriction) restriction, order);
                    }
                    break;
                case CITI_PTP:
                    if (citiPtpRestricted) {
                        rejectionReason = applyCitiRestrictionToOrder((CitiTradeRestriction) restriction, order);
                    }
                    break;
                case PER_ACCOUNT:
                    rejectionReason = applyAccountRestrictionToOrder(restriction, order);
                    break;
                default:
                    // do nothing
            }

            // rejectionReason is still null at the start of every iteration, because any non-null
            // value ends the loop. So at most one doActionOnReject call happens per order.
            if (rejectionReason != null) {
                action.doActionOnReject(restriction, order, rejectionReason);
                //Break after the first match. Don't apply other restrictions.
                break;
            }
        }
    }

    private static String applyCitiRestrictionToOrder(CitiTradeRestriction restriction, OrderData order) {
        // The static type here selects the Citi overloads of isRestrictionApplicable and
        // isTypeSuitable, which skip the account key check.
        return isRestrictionApplicable(restriction, order) ? getCitiRejectionReason() : null;
    }

    private static String applyAccountRestrictionToOrder(AccountTradeRestriction restriction, OrderData order) {
        return isRestrictionApplicable(restriction, order) ? getRejectionReason(restriction) : null;
    }

    /**
     * Determines whether order is applicable.
     *
     * @param order to check
     * @return true if order can have account restrictions, false - otherwise
     */
    public static boolean isOrderApplicable(OrderData order) {
        return order != null && order.getLegsCount() > 0;
    }

    /**
     * Determines whether account restriction is applicable to the order.
     *
     * @param restriction to check
     * @param order       to check
     * @return true if restriction is applicable, false - otherwise
     */
    private static boolean isRestrictionApplicable(AccountTradeRestriction restriction, OrderData order) {
        // Short-circuits in this order; a restriction without an account key never reaches the
        // symbol or type checks.
        return isAccountKeySuitable(restriction, order)
            && isInstrumentSuitable(restriction, order)
            && isTypeSuitable(restriction, order);
    }

    /**
     * Determines whether citi group restriction is applicable to the order.
     *
     * @param restriction to check
     * @param order       to check
     * @return true if restriction is applicable, false - otherwise
     */
    private static boolean isRestrictionApplicable(CitiTradeRestriction restriction, OrderData order) {
        // No account key check: a Citi restriction applies to every account that has the
        // corresponding note.
        return isInstrumentSuitable(restriction, order) && isTypeSuitable(restriction, order);
    }

    /**
     * Determines whether account key of order and account key of restriction match.
     *
     * @param restriction to check
     * @param order       to check
     * @return true if account ids match
     */
    private static boolean isAccountKeySuitable(AccountTradeRestriction restriction, OrderData order) {
        // order.getAccountKey() must be non-null. A restriction with a null account key never
        // matches.
        return restriction.getAccountKey() != null && restriction.getAccountKey().getAccountId() == order.getAccountKey().getAccountId();
    }

    /**
     * Determines whether instrument of the order (underlying instrument or first leg's instrument) match symbol of the restriction.
     *
     * @param restriction to check
     * @param order       to check
     * @return true if instruments match
     */
    private static boolean isInstrumentSuitable(AccountTradeRestriction restriction, OrderData order) {
        // A restriction with no symbol or no applicability never matches any order.
        if (restriction.getSymbol() == null || restriction.getApplicability() == null) {
            return false;
        }

        switch (restriction.getApplicability()) {
            case UNDERLYING_ONLY:
                // UNDERLYING_ONLY matches single-leg orders only, against that leg's own
                // instrument. Any multi-leg order passes even if one leg is the symbol.
                if (order.getLegsCount() != 1) {
                    return false;
                }
                return isSymbolSuitable(restriction, order.getLeg(0).getInstrument());
            case UNDERLYING_AND_DERIVATIVES:
                // Compares the order's underlying instrument, so any order whose underlying is the
                // symbol matches, whatever its legs trade.
                return isSymbolSuitable(restriction, order.getUnderlyingInstrument());
            default:
                return false;
        }
    }

    /**
     * Determines whether symbol matches instrument.
     *
     * @param restriction to check
     * @param instrument  to check corresponding symbol
     * @return true if symbol matches
     */
    private static boolean isSymbolSuitable(AccountTradeRestriction restriction, Instrument instrument) {
        if (instrument == null) {
            return false;
        }

        // Exact, case-sensitive equality; the value is not treated as a pattern.
        String mask = restriction.getSymbol();
        // For futures, the mask may equal either the contract symbol or the product symbol; a
        // product-level mask matches every contract of that product.
        if (instrument.isFuture()) {
            if (mask.equals(instrument.getSymbol()) || mask.equals(instrument.getProductSymbol())) {
                return true;
            }
        } else {
            if (mask.equals(instrument.getSymbol())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether type of order violates type of restriction.
     * For instance an opening order violates {@link AccountTradeRestrictionType#CLOSING_ONLY}.
     *
     * @param restriction to check
     * @param order       to check
     * @return true if restriction and order match
     */
    private static boolean isTypeSuitable(AccountTradeRestriction restriction, OrderData order) {
        // Returns true when the order violates the restriction, which is what triggers a
        // rejection; a null type never rejects.
        if (restriction.getType() == null) {
            return false;
        }

        // Uses the order-level side and position effect. An order whose effect or side is neither
        // of the compared values (for example null) is never rejected by the four directional
        // types.
        switch (restriction.getType()) {
            case NO_TRADING:
                return true;
            case OPENING_ONLY:
                return order.getPositionEffect() == PositionEffect.CLOSING;
            case CLOSING_ONLY:
                return order.getPositionEffect() == PositionEffect.OPENING;
            case BUY_ONLY:
                return order.getOrderSide() == OrderSide.SELL;
            case SELL_ONLY:
                return order.getOrderSide() == OrderSide.BUY;
            default:
                return false;
        }
    }

    /**
     * Determines whether type of order violates type of citi group restriction.
     *
     * @param restriction to check
     * @param order       to check
     * @return true if restriction and order match
     */
    private static boolean isTypeSuitable(CitiTradeRestriction restriction, OrderData order) {
        if (restriction.getType() == null) {
            return false;
        }

        // NO_TRADING matches before the legs are inspected, so it rejects even an order with a
        // null legs list.
        if (restriction.getType() == AccountTradeRestrictionType.NO_TRADING) {
            return true;
        }

        if (order.getLegs() == null) {
            return false;
        }

        boolean result = false;

        List<OrderLeg> orderLegs = order.getLegs();
        switch (restriction.getType()) {
            case BUY_ONLY:
                // One violating leg is enough (the results are OR-ed). Option legs count only when
                // opening: an opening put buy or an opening call sell violates BUY_ONLY.
                // Non-option legs, including those with a null instrument, violate when sold.
                // Example: buy stock plus sell an opening call gives true on the second leg.
                for (OrderLeg leg : orderLegs) {
                    if (leg.getInstrument() != null && leg.getInstrument().isOption()) {
                        if (leg.getPositionEffect() == PositionEffect.OPENING) {
                            result |= (leg.getInstrument().getOptionType() == OptionType.PUT) ? leg.getOrderSide() == OrderSide.BUY :
                                leg.getOrderSide() == OrderSide.SELL;
                        }
                    } else {
                        result |= leg.getOrderSide() == OrderSide.SELL;
                    }
                }
                return result;
            case SELL_ONLY:
                // Mirror of BUY_ONLY: an opening put sell, an opening call buy, or buying a
                // non-option leg violates SELL_ONLY. Closing option legs never count.
                for (OrderLeg leg : orderLegs) {
                    if (leg.getInstrument() != null && leg.getInstrument().isOption()) {
                        if (leg.getPositionEffect() == PositionEffect.OPENING) {
                            result |= (leg.getInstrument().getOptionType() == OptionType.PUT) ? leg.getOrderSide() == OrderSide.SELL :
                                leg.getOrderSide() == OrderSide.BUY;
                        }
                    } else {
                        result |= leg.getOrderSide() == OrderSide.BUY;
                    }
                }
                return result;
            // OPENING_ONLY and CLOSING_ONLY are not evaluated for Citi restrictions and never
            // reject.
            default:
                return false;
        }
    }

    /**
     * Creates and returns citi group restriction rejection reason.
     *
     * @return the citi group restriction rejection reason
     */
    private static String getCitiRejectionReason() {
        // The same text for every Citi restriction; unlike account restrictions, it names no
        // symbol.
        return "You are restricted from trading this security. Please contact Acme Preclearance at 555-555-0100";
    }

    /**
     * Creates and returns Account restriction rejection reason.
     *
     * @param restriction to get symbol
     * @return the rejection reason
     */
    private static String getRejectionReason(AccountTradeRestriction restriction) {
        if (restriction.getType() == null) {
            return "TRADE RESTRICTED";
        }

        // The text embeds the restriction symbol, so a restriction with symbol XYZ of type
        // BUY_ONLY yields "BUY ONLY ON XYZ".
        switch (restriction.getType()) {
            case NO_TRADING:
                return "NO TRADING ON " + restriction.getSymbol();
            case OPENING_ONLY:
                return "OPENING ONLY ON " + restriction.getSymbol();
            case CLOSING_ONLY:
                return "CLOSING ONLY ON " + restriction.getSymbol();
            case BUY_ONLY:
                return "BUY ONLY ON " + restriction.getSymbol();
            case SELL_ONLY:
                return "SELL ONLY ON " + restriction.getSymbol();
            default:
                return "TRADE RESTRICTED";
        }
    }

    /**
     * Callback invoked at most once per order per applyToOrder call, with the first matching
     * restriction and its reason.
     */
    public static interface Action {

        public void doActionOnReject(AccountTradeRestriction restriction, OrderData order, String rejectionReason);

    }

}
