/*
 * Builds a margining OrderProfile from a set of confirmed orders and prepares the per-order inputs
 * the profile needs. It takes a conversion rate for the underlying's currency and a conversion
 * rate for each order's currency, all into the target currency. Fees are computed for each order
 * only when fee display is enabled for this platform, passport and order group; otherwise they are
 * zero. The collaborators are fixed at construction, so one factory can serve many calls.
 */
package com.fenvetro.tos.util.orderconfirmation.factory;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.OrderProfile;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.MultiAccountFees;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderConfirmationProfileFactory {
    @NotNull
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    @NotNull
    private final CurrencyConverter converter;
    @NotNull
    private final InstrumentPricing pricing;
    private final boolean tda;
    @Nullable
    private final UserPassport userPassport;

    public OrderConfirmationProfileFactory(@NotNull CoercedStrikeCalculator coercedStrikeCalculator,
                                           @NotNull CurrencyConverter converter,
                                           @NotNull InstrumentPricing pricing,
                                           boolean tda,
                                           @Nullable UserPassport userPassport) {
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.converter = converter;
        this.pricing = pricing;
        this.tda = tda;
        this.userPassport = userPassport;
    }

    /**
     * Creates {@link OrderProfile} instance for {@code orders}
     * @param target Target currency for {@code orders}
     */
    public OrderProfile createOrderProfile(Collection<OrderData> orders, Map<OrderData, Double> commissions,
                                           Map<OrderData, MultiAccountFees> fees, Currency target, OrderGroupMarker orderGroupMarker) {
        // Holds one fee per order, which OrderProfile receives in place of the raw
        // MultiAccountFees map.
        Map<OrderData, Double> calcFees = new HashMap<>();

        final Instrument underlying = OrderConfirmationUtil.getUnderlying(orders);
        // With no common underlying, USD stands in, so the underlying rate is still defined, for
        // example USD to target.
        Currency underlyingCurrency = underlying != null ? underlying.getCurrency() : Currency.USD;
        double underlyingRate = converter.getConversionRate(underlyingCurrency, target);
        
        Map<OrderData, Double> rates = new HashMap<>();

        // The flag is computed once, before the loop, so every order in the call gets the same
        // treatment.
        boolean includeFees = OrderConfirmationUtil.isShowFeesEnabled(tda, userPassport, orderGroupMarker);
        for (OrderData order : orders) {
            rates.put(order, converter.getConversionRate(order.getCurrency(), target));
            
            MultiAccountFees fee = fees.get(order);
            // If includeFees is false, the int 0 widens to 0.0, so each order is present in
            // calcFees with a zero fee rather than missing.
            calcFees.put(order, includeFees ? OrderConfirmationUtil.calculateFee(fee) : 0);
        }

        // The orders are copied into a new ArrayList before being handed to the profile, so the
        // profile holds its own list rather than the caller's collection.
        return OrderProfile.createProfile(new OrderConfirmationGeneralPricing(pricing), underlying, new ArrayList<>(orders),
                commissions, calcFees, underlyingRate, rates, coercedStrikeCalculator);
    }
}
