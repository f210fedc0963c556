/*
 * Sums the margin or buying-power effect of a list of positions into one figure in a chosen
 * currency. The constructor pulls the currency converter, margining context, futures margin
 * profile resolver, margin limits and coerced-strike calculator from the context descriptor once,
 * and every later per-position call reuses them. Positions whose underlying is not a futures
 * symbol contribute their own margin or BP effect. Positions with a futures underlying go through
 * a futures path instead: product groupings are expanded recursively into their futures positions,
 * and each leaf uses either intraday or regular projected margining. Intraday figures are used
 * only when an account is present and both the account-level check and the position-level check
 * pass.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.mrp.FuturesMarginProfilePriorityResolver;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.ProductPosition;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.List;

/**
 * Calculates the total margin or BP effect of a list of {@link Position}s in a given currency.
 */
class PositionHeaderMarginCalculator {

    /* Main properties for margin\bp calculation */
    private final Account account;
    private final List<Position> positions;
    private final Currency currency;

    /* Additional properties needed for currency conversion and futures margining */
    private final CurrencyConverter currencyConverter;
    private final FuturesMarginProfilePriorityResolver resolver;
    private final TosMarginLimits marginLimits;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Derived once from the account identity and passed to the account-level intraday check; false
     * whenever the account is null.
     */
    private final boolean tdaml;

    PositionHeaderMarginCalculator(ContextDescriptor cd,
        Account account, List<Position> positions, Currency currency)
    {
        this.account = account;
        this.positions = positions;
        this.currency = currency;

        this.currencyConverter = CurrencyConverterProperty.getCurrencyConverter(cd);
        TosMarginingContext ctx = MarginingContextProperty.getMarginingContext(cd);
        // The resolver maps an underlying symbol to its futures margin profile parameters, which
        // feed the intraday decision for each futures position.
        this.resolver = MarginingHelper.createFuturesMarginProfilePriorityResolver(account, ctx);
        this.marginLimits = ctx.getMarginLimits();
        this.coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);

        tdaml = account != null && MarginingHelper.isFuturesMarginingTdaml(account.getIdentity());
    }

    public double getMargin() {
        // An empty list returns 0 at once, without creating a sum calculator.
        if (positions.isEmpty()) {
            return 0;
        }
        // The calculator is built from the converter and the target currency, and each value is
        // added together with its position.
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, currency);
        for (Position position : positions) {
            // The test is on the underlying symbol, so any position whose underlying is a futures
            // symbol takes the futures path, not only outright futures.
            if (SymbolUtil.isFuturesSymbol(position.getUnderlyingSymbol())) {
                calc.add(getFuturesMargin(position), position);
                continue;
            }
            calc.add(position.getMargin(), position);
        }
        return calc.getResult();
    }

    public double getBPEffect() {
        if (positions.isEmpty()) {
            return 0;
        }
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, currency);
        for (Position position : positions) {
            if (SymbolUtil.isFuturesSymbol(position.getUnderlyingSymbol())) {
                calc.add(getFuturesBPEffect(position), position);
                continue;
            }
            calc.add(position.getBPEffect(), position);
        }
        return calc.getResult();
    }

    private double getFuturesMargin(Position position) {
        // A product grouping is replaced by the sum over its futures positions, recursing if those
        // are groupings too; a product with no futures positions adds 0.
        if (position instanceof ProductPosition) {
            double bpEffect = 0.;
            ProductPosition productPosition = (ProductPosition) position;
            for (Position pos : productPosition.getFuturesPositions()) {
                bpEffect += getFuturesMargin(pos);
            }
            return bpEffect;
        }

        // The intraday or regular choice is made per leaf, so legs inside one product can be
        // valued differently.
        boolean isIntraday = isIntradayFuturesMarginingApplied(position);
        return isIntraday ? getIntradayFuturesMargin(position) : getRegularFuturesMargin(position);
    }

    /**
     * This mirrors getFuturesMargin step for step, but returns BP effect figures instead of
     * margin.
     */
    private double getFuturesBPEffect(Position position) {
        if (position instanceof ProductPosition) {
            double bpEffect = 0.;
            ProductPosition productPosition = (ProductPosition) position;
            for (Position pos : productPosition.getFuturesPositions()) {
                bpEffect += getFuturesBPEffect(pos);
            }
            return bpEffect;
        }

        boolean isIntraday = isIntradayFuturesMarginingApplied(position);
        return isIntraday ? getIntradayFuturesBPEffect(position) : getRegularFuturesBPEffect(position);
    }

    /**
     * With no account the intraday rules cannot be checked, so the regular figures are used.
     */
    private boolean isIntradayFuturesMarginingApplied(Position position) {
        if (account == null) {
            return false;
        }
        TosFuturesMarginProfileParameters fmpp = resolver.calculateAllParameters(position.getUnderlyingSymbol());
        // Both conditions must hold: the account summary with the symbol's profile parameters and
        // limits, and then the position itself.
        return MarginingHelper.isIntradayFuturesMarginingApplied(account.getSummary(), fmpp, marginLimits, tdaml) &&
            MarginingHelper.isIntradayFuturesMarginingApplied(position, coercedStrikeCalculator);
    }

    /**
     * Regular and intraday differ only in which projected-margining getter is called,
     * getRegularMargin here versus getMargin below.
     */
    private double getRegularFuturesMargin(Position position) {
        return position.getProjectedMargining().getRegularMargin(coercedStrikeCalculator);
    }

    private double getIntradayFuturesMargin(Position position) {
        return position.getProjectedMargining().getMargin(coercedStrikeCalculator);
    }

    private double getRegularFuturesBPEffect(Position position) {
        return position.getProjectedMargining().getRegularBPEffect(coercedStrikeCalculator);
    }

    private double getIntradayFuturesBPEffect(Position position) {
        return position.getProjectedMargining().getBPEffect(coercedStrikeCalculator);
    }

}
