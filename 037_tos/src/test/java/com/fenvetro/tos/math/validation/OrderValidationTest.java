/*
 * Runs OrderValidation end to end against a demo cash account that AccountCalculator has margined.
 * The margining context is a proxy that answers as the client does before any server margin data,
 * and the pricing gives XYZ a price of 100 for every quote. One test checks that a buy within
 * buying power passes and a buy beyond it is rejected as BP_BELOW_ZERO, with the resulting buying
 * power effect. The other checks that a working stop order with no limit price leaves both the
 * original and the resulting buying power as finite numbers. Each account is remargined in
 * cashAccount before validate reads it.
 */
package com.fenvetro.tos.math.validation;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.accounts.CitiTradeRestrictionsProvider;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountCalculator;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CashBalance;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.cfg.TimingConfiguration;
import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.data.mrp.MarginProfileParameters;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.CashBalancesBuilder;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OrderValidationTest {

    /**
     * The only instrument in play: the instrument source maps every symbol to it, and the pricing
     * prices it at 100.
     */
    private static final Instrument XYZ = Instrument.createRootInstrument(InstrumentType.STOCK, 1, "XYZ", "XYZ Corp");
    /**
     * A rate of 1 between any two currencies, so conversion leaves amounts unchanged.
     */
    private static final CurrencyConverter SAME_CURRENCY = (source, target) -> 1;

    /**
     * A cash account holding $10,000 buys XYZ at $100: 10 shares leave $9,000 of buying power and
     * pass; 200 shares would leave -$10,000 and are rejected, the client telling the user "Your
     * buying power will be below zero" with that amount.
     */
    @Test
    void buyWithinBuyingPowerPassesAndBeyondItIsRejected() {
        TosMarginingContext context = marginingContextWithoutServerData();
        Account account = cashAccount(10_000, context);

        OrderValidationResult accepted = validate(account, buy(10), context);
        assertEquals(RejectCode.OK, accepted.getRejectCode());
        // 10 shares at the limit of 100 cost 1,000, so 10,000 - 1,000 = 9,000 of resulting buying
        // power; 1e-9 absorbs floating rounding.
        assertEquals(9_000, accepted.getValidationData().getOptionBP().getResulting().getBPEffect(), 1e-9);

        OrderValidationResult rejected = validate(account, buy(200), context);
        // 200 shares at 100 cost 20,000, taking 10,000 down to -10,000, below zero.
        assertEquals(RejectCode.BP_BELOW_ZERO, rejected.getRejectCode());
        assertEquals(-10_000, rejected.getValidationData().getOptionBP().getResulting().getBPEffect(), 1e-9);
    }

    /**
     * The same cash account holding 100 XYZ with a working SELL STOP of them at $90, which has no
     * limit price: its buying power is still the $10,000 (the stop would only add cash) and buying
     * 10 XYZ leaves $9,000, numbers and not "Illegal NaN shares".
     */
    @Test
    void buyingPowerWithAWorkingStopOrderIsANumber() {
        TosMarginingContext context = marginingContextWithoutServerData();
        // The negative leg quantity makes this a sale of 100 XYZ; as a STOP it gets a stop price
        // below but no limit price.
        OrderData stop = new OrderData(Spread.SINGLE, OrderType.STOP, List.of(new OrderLeg(XYZ, -100)));
        stop.setOrderId(1);
        stop.setStopPrice(90);
        // The whole quantity is set working and the status WORKING, the live-stop case this test
        // covers.
        stop.setWorkingQuantity(stop.getQuantity());
        stop.setStatus(OrderStatus.WORKING);
        Position position = new Position(XYZ);
        // The account holds the 100 shares the stop would sell.
        position.putBalance(new Balance.Builder().setInstrument(XYZ).setBalance(100).build());
        // Positions are keyed by symbol; the caller's Map.of is copied inside cashAccount.
        Account account = cashAccount(10_000, Map.of("XYZ", position),
            OrderBook.createOrderBook(List.of(stop), TimingConfiguration.DEFAULT_GLOBAL_CONFIGURATION), context);

        OrderValidationResult result = validate(account, buy(10), context);
        // The original buying power stays at the 10,000 of cash, unreduced by the working stop.
        assertEquals(10_000, result.getValidationData().getOptionBP().getOriginal().getBPEffect(), 1e-9);
        // The same 9,000 as without the stop: 10,000 less 1,000 for 10 shares at 100.
        assertEquals(9_000, result.getValidationData().getOptionBP().getResulting().getBPEffect(), 1e-9);
    }

    /** As the order confirmation calls it. */
    private static OrderValidationResult validate(Account account, OrderData order, TosMarginingContext context) {
        // Every price query returns 100, so the last, yesterday's, bid and ask prices agree with
        // the order's limit of 100.
        InstrumentPricing pricing = new InstrumentPricing() {
            @Override public double getPrice(Instrument instrument) { return 100; }
            @Override public double getYesterdayPrice(Instrument instrument) { return 100; }
            @Override public double getBidPrice(Instrument instrument) { return 100; }
            @Override public double getAskPrice(Instrument instrument) { return 100; }
        };
        // Each setter returns the OrderValidation so the calls chain, and validate runs on what
        // was set; the instrument source ignores the symbol and gives XYZ.
        return new OrderValidation()
            .setAccount(account)
            .setMarginingContext(context)
            .setOrders(List.of(order))
            .setInstrumentPricing(pricing)
            .setInstrumentSource(symbol -> XYZ)
            .setCurrencyConverter(SAME_CURRENCY)
            .setCitiTradeRestrictionsProvider(CitiTradeRestrictionsProvider.DEFAULT)
            .setCoercedStrikeCalculator(CoercedStrikeCalculator.DEFAULT)
            .validate();
    }

    private static OrderData buy(double shares) {
        // A single-leg limit order at 100; a positive share count makes it a buy.
        OrderData order = new OrderData(Spread.SINGLE, OrderType.LIMIT, List.of(new OrderLeg(XYZ, shares)));
        order.setPrice(100);
        return order;
    }

    /** Built and margined as the client builds its demo accounts. */
    private static Account cashAccount(double cash, TosMarginingContext context) {
        // Starts from a mutable empty position map and the empty order book.
        return cashAccount(cash, new HashMap<>(), OrderBook.EMPTY, context);
    }

    /**
     * Builds the account from a summary that holds only a USD cash balance, then runs margining on
     * it so its buying power exists before validation reads it.
     */
    private static Account cashAccount(double cash, Map<String, Position> positions, OrderBook orders,
        TosMarginingContext context)
    {
        // A funded demo cash account with default margining, id 7.
        AccountIdentity identity = new AccountIdentity.Builder()
            .setAccountId(7)
            .setAccountCode("D-7")
            .setType(AccountType.DEMO)
            .setKind(AccountKind.CASH)
            .setStatus(AccountStatus.FUNDED)
            .setMarginingMethod(MarginingMethod.DEFAULT)
            .setClearingFirm(ClearingFirm.PENSON)
            .build();
        // A single USD balance of the given cash amount.
        CashBalance balance = new CashBalancesBuilder().setBalance(cash).buildBalance(Instrument.USD);
        AccountSummary summary = new AccountSummary.Builder(identity)
            .setCashBalances(List.of(balance))
            .setCurrencyInstrument(Instrument.USD)
            .build();
        // The positions are copied into a new HashMap, so an immutable map from Map.of is never
        // the one the account holds.
        Account account = new Account(summary, new HashMap<>(positions), orders);
        // Margins the new account with the same converter and context that validation later uses.
        new AccountCalculator(CoercedStrikeCalculator.DEFAULT)
            .remargin(SAME_CURRENCY, context, account, MarginingResultType.DISSECTION, true);
        return account;
    }

    /**
     * The margining context as the client has it before the server sent margin data: default
     * global parameters, empty margin parameters and futures profiles, no special rules.
     */
    private static TosMarginingContext marginingContextWithoutServerData() {
        // A dynamic proxy implements TosMarginingContext and answers each call by its return type
        // alone, ignoring the method and its arguments.
        return (TosMarginingContext) Proxy.newProxyInstance(OrderValidationTest.class.getClassLoader(),
            new Class<?>[] {TosMarginingContext.class}, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                // Parameter and profile lookups get the library's default or empty instances.
                if (type == GlobalParameters.class) return GlobalParameters.DEFAULT;
                if (type == MarginProfileParameters.class) return MarginProfileParameters.EMPTY_PARAMETERS;
                if (type == FuturesMarginProfile.class) return FuturesMarginProfile.EMPTY_PROFILE;
                // A null cannot be unboxed into a boolean or double result, so these get false and
                // 0.0.
                if (type == boolean.class) return false;
                if (type == double.class) return 0.0;
                // Any other return type gets null.
                return null;
            });
    }
}
