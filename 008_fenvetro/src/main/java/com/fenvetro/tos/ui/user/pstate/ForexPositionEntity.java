/*
 * Aggregates forex P/L and margin over the positions of one multicurrency entity. getInstance
 * hands out the shared EMPTY object unless the entity's currency is forex and there is at least
 * one position. EMPTY answers NaN for P/L and margin. Each P/L getter passes an accessor from
 * PositionEntityPropertyCalculator to calculateForexProperty, which sums the per-position values
 * and converts them through a markup rate when the entity currency is not the account currency.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexPositionData;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.ui.user.forex.viewpl.ForexPLEntity;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class ForexPositionEntity implements ForexPLEntity {

    /**
     * All fields of EMPTY are null, so methods that read them compare by identity with EMPTY and
     * return early.
     */
    public static final ForexPositionEntity EMPTY = new ForexPositionEntity(null, null, null, null);

    private final Account account;
    private final CurrencyConverter currencyConverter;
    private final Collection<Position> positions;
    private final MulticurrencyEntity entity;

    private ForexPositionEntity(Account account, CurrencyConverter currencyConverter,
                                Collection<Position> positions, MulticurrencyEntity entity) {
        this.account = account;
        this.currencyConverter = currencyConverter;
        this.positions = positions;
        this.entity = entity;
    }

    /**
     * isForex(entity) is evaluated first and reads the entity's currency, so entity must be
     * non-null. A null or empty positions collection gives EMPTY rather than an instance with
     * nothing to sum.
     */
    @NotNull
    public static ForexPositionEntity getInstance(Account account, CurrencyConverter currencyConverter,
                                                  Collection<Position> positions, MulticurrencyEntity entity) {
        if (!isForex(entity) || positions == null || positions.isEmpty()) {
            return EMPTY;
        }
        return new ForexPositionEntity(account, currencyConverter, positions, entity);
    }

    public Account getAccount() {
        return account;
    }

    public CurrencyConverter getCurrencyConverter() {
        return currencyConverter;
    }

    public Collection<Position> getPositions() {
        return positions;
    }

    /**
     * The given pricing is passed through to the FX_PL_OPEN accessor, whereas the no-argument
     * getters use InstrumentPricing.DEFAULT.
     */
    public double getPLOpen(InstrumentPricing pricing) {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_PL_OPEN, pricing);
    }

    /**
     * The no-argument form returns floating P/L (FX_FPL), not FX_PL_OPEN with default pricing.
     */
    @Override
    public double getPLOpen() {
        return getFloatingPL();
    }

    public double getPLYear(InstrumentPricing pricing) {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_PL_YEAR, pricing);
    }

    public double getPLYear() {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_PL_YEAR);
    }

    @Override
    public double getFloatingPL() {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_FPL);
    }

    @Override
    public double getInConversionPL() {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_IN_CONV_PL);
    }

    @Override
    public double getUnrealizedPL() {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_UPL);
    }

    @Override
    public double getSettledPL() {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_SETTLED_PL);
    }

    @Override
    public double getRolloverPL() {
        return calculateForexProperty(PositionEntityPropertyCalculator.FX_ROLL_PL);
    }

    /**
     * Adds each position's margin through CurrencySumCalculator in the entity currency. Unlike the
     * P/L sums, this loop does not skip positions that lack forex data.
     */
    public double getMargin() {
        if (this == EMPTY) {
            return Double.NaN;
        }
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Position position : positions) {
            calc.add(position.getMargin(), position);
        }
        return calc.getResult();
    }

    @Override
    public Currency getCurrency() {
        return entity.getCurrency();
    }

    private double calculateForexProperty(PositionEntityPropertyCalculator.DoublePropertyAccessor<ForexPositionData> accessor) {
        return calculateForexProperty(accessor, InstrumentPricing.DEFAULT);
    }

    /**
     * If the entity currency equals the account currency, values are summed as they are; for
     * example, 50 and -20 give 30. Otherwise each value is divided by a markup rate, so a value of
     * 100 with a rate of 1.25 adds 80. Positions with null forex data are skipped, and if every
     * position is skipped the result is 0, not NaN.
     */
    private double calculateForexProperty(PositionEntityPropertyCalculator.DoublePropertyAccessor<ForexPositionData> accessor,
                                          InstrumentPricing pricing) {
        if (this == EMPTY) {
            return Double.NaN;
        }

        // A new markup converter is created on every call, wrapping the same currency converter.
        MarkupCurrencyConverter markupConverter = new MarkupCurrencyConverter(currencyConverter);
        double result = 0;
        Currency accountCurrency = getAccountCurrency();
        // With no account, the financing profile passed to the markup calculation is null.
        FinancingProfile financingProfile = account != null ? account.getSummary().getFinancingProfile() : null;


        for (Position pos : positions) {
            if (pos.getForexPositionData() != null) {
                double positionValue = accessor.getValue(pos.getForexPositionData(), currencyConverter, pricing);
                // Convert the position value when the entity currency differs from the account currency.
                if (getCurrency() == accountCurrency) {
                    result += positionValue;
                } else {
                    // The rate is computed per position from that position's currency and its own
                    // value, so two positions in the same currency can get different rates.
                    double markupRate = markupConverter.calculateMarkupRate(pos.getCurrency(), accountCurrency,
                            financingProfile, positionValue);
                    result += positionValue / markupRate;
                }
            }
        }
        return result;
    }

    /**
     * With an account, the account chooses the currency matching the entity's currency. Without
     * one, FX_USD is used for a forex entity and USD otherwise. Instances from getInstance always
     * have a forex entity, so they get FX_USD here.
     */
    private Currency getAccountCurrency() {
        if (account != null) {
            return account.getCurrencyFor(entity.getCurrency());
        }
        return isForex(entity) ? Currency.FX_USD : Currency.USD;
    }

    /**
     * @return {@code true} if entity has currency and it is forex currency
     */
    public static boolean isForex(MulticurrencyEntity entity) {
        // A null currency gives false; the entity itself must not be null.
        return entity.getCurrency() != null && entity.getCurrency().isForex();
    }

    /**
     * @return {@code true} if set of MulticurrencyEntity has at least one forex entity
     */
    public static boolean isForex(Collection<? extends MulticurrencyEntity> selected) {
        // An empty collection gives false. The loop stops at the first forex entity.
        for (MulticurrencyEntity entity : selected) {
            if (isForex(entity)) {
                return true;
            }
        }
        return false;
    }
}
