/*
 * Builds a position for scenario analysis that is not tied to a real account. Without an
 * instrument, it creates a root stock instrument from the symbol with a localized description. Its
 * margining is computed against one shared placeholder account that has no positions.
 * remarginAsCollection can later replace the projected margining with a composite of other
 * positions' results.
 */
package com.fenvetro.tos.ui.user.simeditor.pstate;

import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.PositionMarginingFactory;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountStatus;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.AccountMarginContext;
import com.fenvetro.tos.math.AnalysisMarginingFactory;
import com.fenvetro.tos.math.CompositePositionMargining;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimulatedPosition extends Position {

    private static final long serialVersionUID = 8682837839316569982L;

    /**
     * Built once at class load and shared by every simulated position.
     */
    private static final Account DUMMY_ACCOUNT = createDummyAccount();

    public SimulatedPosition(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, String symbol,
        Instrument instrument) {
        // Static fields are set before any instance exists, so the description constant is ready
        // here.
        super(instrument != null ? instrument : Instrument.createRootInstrument(InstrumentType.STOCK, 0, symbol, SIMULATED_STOCK_INSTRUMENT_DESCRPTION));

        // Margin context from the placeholder account: its empty position maps, default pricing,
        // its margin wrapper and a polynomial result type. The coerced-strike calculator is
        // already set here because instance initializers run right after super() returns.
        AccountMarginContext amc = new AccountMarginContext(currencyConverter, marginingContext, DUMMY_ACCOUNT.getSummary())
                .setPositions(DUMMY_ACCOUNT.getTosPositions())
                .setPricing(InstrumentPricing.DEFAULT)
                .setWrapper(DUMMY_ACCOUNT.getTDAMarginWrapper(currencyConverter, marginingContext))
                .setType(MarginingResultType.POLYNOMIAL)
                .setCoercedStrikeCalculator(complexCoercedStrikeCalculator);

        PositionMarginingFactory marginingCalculator = new AnalysisMarginingFactory(DUMMY_ACCOUNT, amc);
        // Creates margining with no extra items, through the analysis factory bound to the
        // placeholder account.
        createMargining(marginingCalculator, Collections.emptyList());
    }

    private static final String SIMULATED_STOCK_INSTRUMENT_DESCRPTION =
            LocalizerHook.getString_u("userbase.simeditor.pstate.SimulatedPosition.SimulatedStock", "SIMULATED STOCK");

    private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;

    {
        complexCoercedStrikeCalculator = CoercedStrikeCalculatorProvider.INSTANCE;
    }

    public void remarginAsCollection(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, Account account,
        Collection<Position> positions)
    {
        // Gathers each position's projected margining in the collection's iteration order.
        List<PositionMargining> pms = new ArrayList<PositionMargining>();
        for (Position pos : positions)
            pms.add(pos.getProjectedMargining());
        // This context uses only the given account's summary and default pricing, with no
        // positions, wrapper or result type set.
        AccountMarginContext amc = new AccountMarginContext(currencyConverter, marginingContext, account.getSummary())
                .setPricing(InstrumentPricing.DEFAULT);
        // Overwrites this position's own projected margining with the combined result.
        this.projectedMargining = CompositePositionMargining.getCompositeMarginingResult(amc, pms,
                CoercedStrikeCalculatorProvider.INSTANCE);
    }

    private static Account createDummyAccount() {
        AccountIdentity accountIdentity = new AccountIdentity.Builder()
                .setType(AccountType.REAL)
                .setKind(AccountKind.MARGIN)
                .setStatus(AccountStatus.FUNDED)
                .build();
        AccountSummary as = new AccountSummary.Builder(accountIdentity)
                .setCurrencyInstrument(null)
                .setForexAccountData(new ForexAccountData())
                .build();

        // Both TOS and ALL map to the same empty map, so the account reports no positions in
        // either view.
        Map<AccountSystem, Map<String, Position>> accountPositions = new HashMap<AccountSystem, Map<String, Position>>();
        Map<String, Position> positions = new HashMap<String, Position>();
        accountPositions.put(AccountSystem.TOS, positions);
        accountPositions.put(AccountSystem.ALL, positions);

        return new Account(as, OrderBook.EMPTY, accountPositions);
    }
}
