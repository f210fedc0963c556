/*
 * Forex balance adjustments whose P/L Open is the sum of floating, unrealized, in-conversion and
 * settled parts, each given in the entity's currency. The factory goes through every position of a
 * forex position entity, runs a forex P/L calculator per position and makes one entity per
 * calculated adjustment; all of these share one markup adjuster for that position. Amounts not yet
 * converted go from the balance currency to the entity's currency through the adjuster's
 * converter, while the floating part uses the markup-adjusted rate.
 */
package com.fenvetro.tos.ui.user.openingtrades;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.plcalculation.ForexPLCalculator;
import com.fenvetro.tos.data.forex.plcalculation.ForexPLResult;
import com.fenvetro.tos.data.forex.plcalculation.ForexPLType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForexBalanceAdjustmentEntity extends BalanceAdjustmentEntity {

    /**
     * Per-type P/L amounts calculated for this one adjustment.
     */
    private final ForexPLResult plResult;
    private final Currency currency;
    /**
     * Shared by all entities made from the same position.
     */
    private final ForexBalanceMarkupAdjuster markupAdjuster;

    public ForexBalanceAdjustmentEntity(Balance balance, BalanceAdjustment adj, double avgPrice,
        AbstractInstrumentPricing pricing, ForexPLResult plResult, Currency currency,
        ForexBalanceMarkupAdjuster markupAdjuster)
    {
        super(balance, adj, avgPrice, pricing);
        this.plResult = plResult;
        this.currency = currency;
        this.markupAdjuster = markupAdjuster;
    }


    @Override
    public Currency getCurrency() {
        return currency;
    }

    private Currency getBalanceCurrency() {
        return getBalance().getCurrency();
    }

    /**
     * The display method argument is ignored, and rollover P/L is not part of the sum.
     */
    @Override
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        return getFloatingPL() + getUnrealizedPL() + getInConversionPL() + getSettledPL();
    }

    public double getFloatingPL() {
        // simple P/L Open calculation, converted with the markup-adjusted rate
        double floatingPL = super.getPLOpen(PlDisplayMethod.getGainskeeperNotSupportedDefault());
        return markupAdjuster.convertWithAdjustedRate(floatingPL);
    }

    public double getInConversionPL() {
        return getPLValue(ForexPLType.IN_CONVERSION);
    }

    public double getUnrealizedPL() {
        return getPLValue(ForexPLType.UNREALIZED) + getPLValue(ForexPLType.OTHER);
    }

    public double getSettledPL() {
        return getPLValue(ForexPLType.CONVERTED);
    }

    public double getRolloverPL() {
        return getPLValue(ForexPLType.ROLL_UNCONVERTED) + getPLValue(ForexPLType.ROLL_CONVERTED);
    }

    /**
     * Amounts whose type reports itself as converted are returned unchanged; all others are
     * converted from the balance currency to this entity's currency.
     */
    private double getPLValue(ForexPLType type) {
        double amount = plResult.get(type);
        return type.isConverted() ? amount : convert(amount);
    }

    private double convert(double amount) {
        return markupAdjuster.getCurrencyConverter().convert(getBalanceCurrency(), currency, amount);
    }

    public static List<ForexBalanceAdjustmentEntity> createFromPositionEntity(
        AccountAgent agent, ForexPositionEntity entity,
        AbstractInstrumentPricing pricing)
    {
        // The EMPTY marker or an entity without an account gives an empty, immutable list.
        if (entity == ForexPositionEntity.EMPTY || entity.getAccount() == null) {
            return Collections.emptyList();
        }
        Account entityAccount = entity.getAccount();
        List<ForexBalanceAdjustmentEntity> result = new ArrayList<ForexBalanceAdjustmentEntity>();
        for (Position position : entity.getPositions()) {
            // Each position's own account is looked up by id for the markup adjuster, while the
            // currency and summary come from the entity's account.
            Account posAccount = agent.getAccount(position.getAccountKey().getAccountId());
            result.addAll(createFromPosition(entityAccount, entity.getCurrencyConverter(), posAccount, position,
                pricing));
        }
        return result;
    }

    private static List<ForexBalanceAdjustmentEntity> createFromPosition(
        Account entityAccount, CurrencyConverter currencyConverter,
        Account posAccount, Position position,
        AbstractInstrumentPricing pricing)
    {
        // Every adjustment of a position uses the underlying's open price as its average price.
        double avgPrice = position.getUnderlying().getOpenPrice();
        Currency currency = entityAccount.getCurrencyFor(position);
        ForexPLCalculator calc = new ForexPLCalculator(position, entityAccount.getSummary());
        // The calculation runs before the loop reads the adjustment count, adjustments and results
        // by index.
        calc.calculate();
        ForexBalanceMarkupAdjuster adjuster =
            new ForexBalanceMarkupAdjuster(posAccount, currencyConverter, position.getCurrency());
        List<ForexBalanceAdjustmentEntity> result =
                new ArrayList<ForexBalanceAdjustmentEntity>(calc.getAdjustmentCount());
        for (int i = 0; i < calc.getAdjustmentCount(); i++) {
            // The position's underlying is passed as the balance, so getBalanceCurrency later
            // reads the underlying's currency.
            ForexBalanceAdjustmentEntity entity = new ForexBalanceAdjustmentEntity(
                    position.getUnderlying(), calc.getAdjustment(i), avgPrice, pricing,
                    calc.getAdjustmentResult(i), currency, adjuster);
            result.add(entity);
        }
        return result;
    }
}
