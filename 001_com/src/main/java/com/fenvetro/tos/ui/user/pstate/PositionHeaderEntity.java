package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.List;

/**
 * One row of the position statement: a single symbol, or the totals or subtotals over several.
 */
public interface PositionHeaderEntity extends AggregatedEntity, GreeksEntity, PLEntity, PositionStatementEntity {
    public static enum Type {
        TYPE_SYMBOL,
        TYPE_TOTALS,
        TYPE_SUBTOTALS;

        /**
         * Totals and subtotals both count as total rows; only TYPE_SYMBOL does not.
         */
        public boolean isTotal() {
            return this == TYPE_TOTALS || this == TYPE_SUBTOTALS;
        }
    }

    public String getLabel();

    public List<Position> getPositions();

    /**
     * @param cd   context descriptor to set preference and distinguish Online and TOS Offline.
     * In case of TOS offline - shows marginable positions for custom offline account (all positions are marginable)
     * @return if real account selected - returns only marginable positions.
     * If 'All accounts' selected - return all positions.
     */
    public List<Position> getMarginablePositions(ContextDescriptor cd);

    public List<PositionMargining> getPositionMarginingsByPosition(Position position);

    public Type getType();

    public boolean isShowExpirationWarning();

    public boolean hasWorkingOrders();

    public String getDescription();

    public double getValue();

    /** It's weighted of option's stock price */
    public double getStockPrice();

    public double getNetChange();

    public double getPercentChange();

    public double getPLYear(ContextDescriptor cd);

    public double getPLDiff(ContextDescriptor cd);

    public double getMargin(ContextDescriptor cd);

    public double getBPEffect(ContextDescriptor cd);

    public double getNetLiq();

    public AbstractInstrumentPricing getInstrumentPricing();

    public boolean isSingleBalance();

    public double getQuantity();

    public double getTradePrice();

    public double getCostBasisPrice();

    public double getMarkPrice();

    public double getMarkChange();

    public double getClosePrice();

    /** @return null if this position not option. */
    public Instrument getUnderlyingInstrument();

    public ForexPositionEntity getForexPositionEntity();

    public String getVisualAccountCode(ContextDescriptor cd);

    public String getAccountName(ContextDescriptor cd);

    public Account getAccount(ContextDescriptor cd);

    public boolean isForex();

    public VolatilityMode getVolatilityMode(ContextDescriptor cd);

    public boolean isShowMSOWarning(ContextDescriptor cd);

    public boolean isSplittedPosition(ContextDescriptor cd);
}
