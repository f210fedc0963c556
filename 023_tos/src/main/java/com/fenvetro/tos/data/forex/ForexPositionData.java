/*
 * A per-position forex PL snapshot. The public constructor takes the target currency, financing
 * profile and derived properties from the account, runs a ForexPLCalculator once, and stores the
 * open cost and the PL components. The getters combine those stored values with a caller's
 * converter, converting from the position's currency into the target currency; floating and
 * unrealized PL use a markup rate. substitutePosition keeps every stored value but points at
 * another position, so floating and yearly PL follow the new position while the stored components
 * stay the same.
 */
package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.data.AccountDerivedProperties;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.data.forex.plcalculation.ForexPLCalculator;
import com.fenvetro.tos.data.forex.plcalculation.ForexPLType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;

import java.io.Serializable;

/**
 * A collection of PL elements included to position info when one or more forex positions are in scope.
 */
public class ForexPositionData implements Serializable {
    private static final long serialVersionUID = -505277354624588407L;

    private final IPosition position;

    // Account-dependent fields
    private final Currency target;
    private final FinancingProfile financingProfile;
    private final AccountDerivedProperties accountProperties;
    // Position-dependent fields (keep immutability)
    private final double openCost;
    private final double unrealized;
    private final double inConversion;
    private final double settled;
    private final double rollUnconv;
    private final double rollConv;

    public ForexPositionData(IPosition position, AccountSummary account) {
        // Only forex positions are accepted.
        if (!position.isForex()) {
            throw new IllegalArgumentException("non-forex position");
        }
        this.position = position;

        // take from account
        this.target = account.getCurrencyFor(position.getCurrency());
        this.financingProfile = account.getFinancingProfile();
        this.accountProperties = account.getAccountDerivedProperties();

        // take from position
        ForexPLCalculator calculator = new ForexPLCalculator(position, account);
        calculator.calculate();
        this.openCost = calculator.getOpenCost();
        // PL of type OTHER is folded into unrealized.
        this.unrealized = calculator.get(ForexPLType.UNREALIZED) + calculator.get(ForexPLType.OTHER);
        this.inConversion = calculator.get(ForexPLType.IN_CONVERSION);
        this.settled = calculator.get(ForexPLType.CONVERTED);
        this.rollUnconv = calculator.get(ForexPLType.ROLL_UNCONVERTED);
        this.rollConv = calculator.get(ForexPLType.ROLL_CONVERTED);
    }

    /**
     * Copies every stored value without recalculating anything; only the position changes.
     */
    private ForexPositionData(ForexPositionData other, IPosition position) {
        this.position = position;

        this.target = other.target;

        this.openCost = other.openCost;
        this.unrealized = other.unrealized;
        this.inConversion = other.inConversion;
        this.settled = other.settled;
        this.rollUnconv = other.rollUnconv;
        this.rollConv = other.rollConv;
        this.financingProfile = other.financingProfile;
        this.accountProperties = other.accountProperties;
    }

    public double getFloatingPL(CurrencyConverter currencyConverter, InstrumentPricing pricing) {
        // Current value minus open cost, converted with markup. For example, value 10150 with open
        // cost 10000 gives 150 in the position's currency before conversion.
        return convertWithMarkupRate(currencyConverter, position.getValue(pricing) - openCost);
    }

    public double getFloatingPL(CurrencyConverter currencyConverter) {
        // Uses the default pricing.
        return getFloatingPL(currencyConverter, InstrumentPricing.DEFAULT);
    }

    public double getUnconvertedUnrealizedPL() {
        return unrealized;
    }

    public double getUnrealizedPL(CurrencyConverter currencyConverter) {
        return convertWithMarkupRate(currencyConverter, unrealized);
    }

    public double getInConversionPL() {
        return inConversion;
    }

    public double getSettledPL() {
        return settled;
    }

    public double getRolloverPL(CurrencyConverter currencyConverter) {
        // The unconverted rollover is converted at the plain rate with no markup, and the already
        // converted part is added as it is.
        return convert(currencyConverter, rollUnconv) + rollConv;
    }

    /**
     * Floating and unrealized PL are converted with markup; in-conversion and settled PL are added
     * as stored.
     */
    public double getPLOpen(CurrencyConverter currencyConverter, InstrumentPricing pricing) {
        return getFloatingPL(currencyConverter, pricing) +
            getUnrealizedPL(currencyConverter) +
            getInConversionPL() +
            getSettledPL();
    }

    public double getPLOpen(CurrencyConverter currencyConverter) {
        return getPLOpen(currencyConverter, InstrumentPricing.DEFAULT);
    }

    public double getPLYear(CurrencyConverter currencyConverter, InstrumentPricing pricing) {
        // Delegates to the position, passing the stored target currency and the financing profile
        // in effect.
        return position.getConvertedPLYear(currencyConverter, target, pricing, getFinancingProfile());
    }

    public double getPLYear(CurrencyConverter currencyConverter) {
        return getPLYear(currencyConverter, InstrumentPricing.DEFAULT);
    }

    public double getOpenCost() {
        return openCost;
    }

    public ForexPositionData substitutePosition(IPosition other) {
        return new ForexPositionData(this, other);
    }

    private double convert(CurrencyConverter currencyConverter, double value) {
        return currencyConverter.convert(position.getCurrency(), target, value);
    }

    private double convertWithMarkupRate(CurrencyConverter currencyConverter, double value) {
        // A new markup converter wraps the given converter on each call.
        return new MarkupCurrencyConverter(currencyConverter)
            .convert(position.getCurrency(), target, getFinancingProfile(), value);
    }

    private FinancingProfile getFinancingProfile() {
        // Falls back to the profile from the account's derived properties when the account
        // supplied no profile at construction.
        return financingProfile != null ? financingProfile : accountProperties.getFinancingProfile();
    }

    public Currency getTargetCurrency() {
        return target;
    }
}
