/*
 * Tests that an order the account cannot pay for is rejected with a message that gives the amount.
 * A margining context is faked with a dynamic proxy. A cash account is set up and remargined, and
 * a single-leg limit buy is validated against it. The reject text that
 * OrderValidationResultResolver takes from the result is then compared.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountCalculator;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.CashBalancesBuilder;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OrderValidationResultResolverTest {

    private static final Instrument XYZ = Instrument.createRootInstrument(InstrumentType.STOCK, 1, "XYZ", "XYZ Corp");
    /**
     * Returns a rate of 1 for every currency pair, so amounts pass between currencies unchanged.
     */
    private static final CurrencyConverter SAME_CURRENCY = (source, target) -> 1;

    /**
     * A cash account holding $10,000 buys 200 XYZ at $100; the order is rejected and the user is
     * told by how much the buying power would go below zero.
     */
    @Test
    void rejectedBuyTellsTheBuyingPowerItWouldLeave() {
        // The proxy implements TosMarginingContext with no real class and answers each call by the
        // method's return type. Parameter objects get their default or empty constants, and every
        // other call not matched below gets null.
        TosMarginingContext context = (TosMarginingContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {TosMarginingContext.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == GlobalParameters.class) return GlobalParameters.DEFAULT;
                if (type == MarginProfileParameters.class) return MarginProfileParameters.EMPTY_PARAMETERS;
                if (type == FuturesMarginProfile.class) return FuturesMarginProfile.EMPTY_PROFILE;
                // Primitive return types need a value, because the proxy fails with a
                // NullPointerException when null has to be unboxed.
                if (type == boolean.class) return false;
                if (type == double.class) return 0.0;
                return null;
            });
        // A funded demo account of the cash kind, so the validation is driven by the cash balance
        // alone.
        AccountIdentity identity = new AccountIdentity.Builder().setAccountId(7).setAccountCode("D-7")
            .setType(AccountType.DEMO).setKind(AccountKind.CASH).setStatus(AccountStatus.FUNDED)
            .setMarginingMethod(MarginingMethod.DEFAULT).setClearingFirm(ClearingFirm.PENSON).build();
        // One USD balance of 10,000, with USD also the account currency, so no conversion enters
        // the figures.
        AccountSummary summary = new AccountSummary.Builder(identity)
            .setCashBalances(List.of(new CashBalancesBuilder().setBalance(10_000).buildBalance(Instrument.USD)))
            .setCurrencyInstrument(Instrument.USD).build();
        // No positions and no open orders, so nothing else uses up the 10,000.
        Account account = new Account(summary, new HashMap<>(), OrderBook.EMPTY);
        // Remargins the account through the faked context before validation, so the validation
        // reads figures computed from the cash balance.
        new AccountCalculator(CoercedStrikeCalculator.DEFAULT)
            .remargin(SAME_CURRENCY, context, account, MarginingResultType.DISSECTION, true);
        // A limit buy of 200 XYZ at 100 costs 200 × 100 = 20,000.
        OrderData order = new OrderData(Spread.SINGLE, OrderType.LIMIT, List.of(new OrderLeg(XYZ, 200)));
        order.setPrice(100);
        // Every price is 100, so the order values at 20,000 whichever price the validation reads.
        InstrumentPricing pricing = new InstrumentPricing() {
            @Override public double getPrice(Instrument instrument) { return 100; }
            @Override public double getYesterdayPrice(Instrument instrument) { return 100; }
            @Override public double getBidPrice(Instrument instrument) { return 100; }
            @Override public double getAskPrice(Instrument instrument) { return 100; }
        };

        // The instrument source maps every symbol to XYZ. The converter and calculators are the
        // same ones used for the remargin above.
        OrderValidationResult result = new OrderValidation()
            .setAccount(account)
            .setMarginingContext(context)
            .setOrders(List.of(order))
            .setInstrumentPricing(pricing)
            .setInstrumentSource(symbol -> XYZ)
            .setCurrencyConverter(SAME_CURRENCY)
            .setCitiTradeRestrictionsProvider(CitiTradeRestrictionsProvider.DEFAULT)
            .setCoercedStrikeCalculator(CoercedStrikeCalculator.DEFAULT)
            .validate();

        // 10,000 of cash less the 20,000 cost leaves −10,000, shown with thousands separators and
        // two decimals.
        assertEquals("Your buying power will be below zero -10,000.00 if this order is accepted.",
            OrderValidationResultResolver.getRejectReason(result));
    }
}
