/*
 * Turns fundamental data for symbols into phase-score values. A subscription maps each datapoint
 * to its symbols. setSubscription turns that subscription into fundamental-data subscriptions on
 * the FundamentalsEntityAgent and rebuilds values from the entities the agent already holds. When
 * the agent reports changed entities, fundamentalEntitiesUpdated recomputes each subscribed
 * datapoint for those symbols in one of four ways: a current info value, an annual history value,
 * a five-year average growth rate, or a count of consecutive annual increases. Missing or
 * non-numeric data becomes NaN in the direct reads and the growth rates rather than raising an
 * exception.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;
import com.fenvetro.tos.data.fundamentals.FundamentalProfileColumnHelper;
import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalEntity;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsEntityAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FundamentalsDataProvider extends AbstractPhaseScoresDataProvider {

    /**
     * Links each provided datapoint to the fundamental field it is read from. The value is either
     * an InfoField or a HistoryField, and the setter chosen in fundamentalEntitiesUpdated must
     * cast to the matching type. The dividend growth rate and the dividend increases datapoints
     * share one field, so getQDSubscriptionKeys yields a single key per symbol for both.
     */
    private static final Map<PhaseScoresDatapoint, Enum<?>> DATAPOINT_FIELD_MAP = new HashMap<>();

    static {
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.PE_RATIO, InfoField.PRICE_TO_EARNINGS_RATIO);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.DIVIDEND_YIELD, InfoField.DIVIDEND_YIELD);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.EPS_TTM, HistoryField.EARNINGS_PER_SHARE_TTM);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.DIV_PAYOUT_RATIO, HistoryField.DIVIDEND_PAYOUT);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.RETURN_ON_EQUITY, HistoryField.RETURN_ON_EQUITY);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.LONG_TERM_DEBT_TO_CAPITAL, HistoryField.LONG_TERM_DEBT_TO_CAPITAL);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.ANNUAL_DIVIDEND_GROWTH_RATE, HistoryField.DIVIDENDS_PER_SHARE_TTM);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.ANNUAL_DIV_INCREASES, HistoryField.DIVIDENDS_PER_SHARE_TTM);
        DATAPOINT_FIELD_MAP.put(PhaseScoresDatapoint.FREE_CASH_FLOW_GROWTH, HistoryField.FREE_CASH_FLOW_PER_SHARE);
    }

    /**
     * This is the key set of the map above, so adding a mapping there is what makes a datapoint
     * provided.
     */
    public static final Set<PhaseScoresDatapoint> PROVIDED_DATAPOINTS = DATAPOINT_FIELD_MAP.keySet();

    /**
     * Percent formatter for the long-term debt to capital text, capped at two fraction digits; it
     * multiplies by 100, which is why the caller divides by 100 first.
     */
    private static final NumberFormat LTD_TO_CAPITAL_DOUBLE_FORMAT = NumberFormat.getPercentInstance();

    static {
        LTD_TO_CAPITAL_DOUBLE_FORMAT.setMaximumFractionDigits(2);
    }

    /**
     * Calls fundamentalEntitiesUpdated with each batch of changed entities; this initializer runs
     * after super(parentCd) returns, so it sees the inherited cd.
     */
    private final FundamentalsEntityAgent agent = new FundamentalsEntityAgent(cd, this::fundamentalEntitiesUpdated);

    public FundamentalsDataProvider(ContextDescriptor parentCd) {
        super(parentCd);
    }

    /**
     * Runs for agent callbacks and for rebuildValues. Each of the nine mapped datapoints has
     * exactly one setter call here, so a new mapping also needs a call to the setter that matches
     * its field type and computation.
     */
    private void fundamentalEntitiesUpdated(Map<String, FundamentalEntity> fundamentalsUpdated) {
        for (Map.Entry<String, FundamentalEntity> entry : fundamentalsUpdated.entrySet()) {
            // for each symbol with changed fundamental data rebuild values
            String symbol = entry.getKey();
            FundamentalEntity entity = entry.getValue();
            setInfoFieldDoubleValue(symbol, PhaseScoresDatapoint.PE_RATIO, entity);
            setInfoFieldDoubleValue(symbol, PhaseScoresDatapoint.DIVIDEND_YIELD, entity);
            setHistoryFieldDoubleValue(symbol, PhaseScoresDatapoint.EPS_TTM, entity);
            setHistoryFieldDoubleValue(symbol, PhaseScoresDatapoint.DIV_PAYOUT_RATIO, entity);
            setHistoryFieldDoubleValue(symbol, PhaseScoresDatapoint.RETURN_ON_EQUITY, entity);
            setHistoryFieldDoubleValue(symbol, PhaseScoresDatapoint.LONG_TERM_DEBT_TO_CAPITAL, entity);
            setHistoryFieldGrowthRate(symbol, PhaseScoresDatapoint.ANNUAL_DIVIDEND_GROWTH_RATE, entity);
            setHistoryFieldGrowthRate(symbol, PhaseScoresDatapoint.FREE_CASH_FLOW_GROWTH, entity);
            setHistoryFieldIncreases(symbol, PhaseScoresDatapoint.ANNUAL_DIV_INCREASES, entity);
        }
    }

    /**
     * Reads the CURRENT info period; a null or non-numeric value becomes NaN through getDouble.
     */
    private void setInfoFieldDoubleValue(String symbol, PhaseScoresDatapoint datapoint, FundamentalEntity entity) {
        // rebuild only when in the subscription
        if (subscriptionContains(symbol, datapoint)) {
            InfoField field = (InfoField) DATAPOINT_FIELD_MAP.get(datapoint);
            Comparable<?> val = entity.getInfoValue(field, InfoPeriod.CURRENT);
            double value = getDouble(val);
            setValue(symbol, datapoint, value);
        }
    }

    private void setHistoryFieldDoubleValue(String symbol, PhaseScoresDatapoint datapoint, FundamentalEntity entity) {
        // rebuild only when in the subscription
        if (subscriptionContains(symbol, datapoint)) {
            HistoryField historyField = (HistoryField) DATAPOINT_FIELD_MAP.get(datapoint);
            double value = getAnnualHistoryValue(entity, historyField, HistoryPeriod.CURRENT);
            if (datapoint == PhaseScoresDatapoint.LONG_TERM_DEBT_TO_CAPITAL) {
                // store the raw value together with its percentage text
                String string = Double.isNaN(value) ? Numeric.N_A : LTD_TO_CAPITAL_DOUBLE_FORMAT.format(value / 100);
                // Example: a raw 45.5 is formatted from 0.455 as 45.5% in an English locale, while
                // NaN shows Numeric.N_A; the number itself stays 45.5.
                setValue(symbol, datapoint, FormattedValue.getValue(value, string));
            } else {
                setValue(symbol, datapoint, value);
            }
        }
    }

    /**
     * Every history read uses the ANNUAL period type, matching the ANNUAL keys requested in
     * getQDSubscriptionKeys.
     */
    private static double getAnnualHistoryValue(FundamentalEntity entity, HistoryField field, HistoryPeriod period) {
        Comparable<?> value = entity.getHistoryValue(field, period, HistoryPeriodType.ANNUAL);
        return getDouble(value);
    }

    private void setHistoryFieldGrowthRate(String symbol, PhaseScoresDatapoint datapoint, FundamentalEntity entity) {
        // rebuild only when in the subscription
        if (subscriptionContains(symbol, datapoint)) {
            double value = calculateGrowthRate(datapoint, entity);
            setValue(symbol, datapoint, value);
        }
    }

    private void setHistoryFieldIncreases(String symbol, PhaseScoresDatapoint datapoint, FundamentalEntity entity) {
        // rebuild only when in the subscription
        if (subscriptionContains(symbol, datapoint)) {
            // The int count is widened to double before it is stored.
            double value = calculateIncreases(datapoint, entity);
            setValue(symbol, datapoint, value);
        }
    }

    /**
     * Averages five year-over-year relative changes, walking back from CURRENT through depths 1 to
     * 5, and returns a percentage. Example: annual values 121, 110, 100, 100, 100, 100 give
     * changes 0.1, 0.1, 0, 0, 0, a sum of 0.2, and 0.2 / 5 * 100 = 4.0.
     */
    private static double calculateGrowthRate(PhaseScoresDatapoint datapoint, FundamentalEntity entity) {
        HistoryField historyField = (HistoryField) DATAPOINT_FIELD_MAP.get(datapoint);

        double value = 0;
        int periodCount = 5;
        double currentValue = getAnnualHistoryValue(entity, historyField, HistoryPeriod.CURRENT);
        for (int i = 0; i < periodCount; i++) {
            HistoryPeriod previousPeriod = HistoryPeriod.getHistoricalPeriodFromDepth(i + 1);
            double previousValue = getAnnualHistoryValue(entity, historyField, previousPeriod);
            // A zero earlier value would mean dividing by zero, so the whole rate becomes NaN. A
            // NaN value passes this test and turns the sum into NaN instead.
            if (previousValue == 0.0) {
                return Double.NaN;
            }
            value += currentValue / previousValue - 1;
            // Each step compares a year with the year before it, not with the current year.
            currentValue = previousValue;
        }
        return value / periodCount * 100;
    }

    /**
     * Counts consecutive annual increases walking back from CURRENT and stops at the first year
     * that is not lower than the year after it, so the result lies between 0 and 5. Example: 1.2,
     * 1.1, 1.0, 1.0 counts 2 and stops at the equal pair. A NaN anywhere fails the comparison and
     * ends the count.
     */
    private static int calculateIncreases(PhaseScoresDatapoint datapoint, FundamentalEntity entity) {
        HistoryField historyField = (HistoryField) DATAPOINT_FIELD_MAP.get(datapoint);

        int increases = 0;
        int periodCount = 5;
        double currentValue = getAnnualHistoryValue(entity, historyField, HistoryPeriod.CURRENT);
        for (int i = 0; i < periodCount; i++) {
            HistoryPeriod previousPeriod = HistoryPeriod.getHistoricalPeriodFromDepth(i + 1);
            double previousValue = getAnnualHistoryValue(entity, historyField, previousPeriod);
            if (currentValue > previousValue) {
                increases++;
                currentValue = previousValue;
            } else {
                break;
            }
        }
        return increases;
    }

    @Override
    public Set<PhaseScoresDatapoint> getProvidedDatapoints() {
        return PROVIDED_DATAPOINTS;
    }

    @Override
    public void setSubscription(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        // An equal subscription changes nothing and skips both the agent update and the rebuild.
        if (this.subscription.equals(subscription)) {
            return;
        }
        if (!isSubscriptionValid(subscription)) {
            throw new IllegalArgumentException("Invalid subscription: " + subscription.keySet());
        }

        // The old keys must be taken before the field is replaced. The agent is re-subscribed only
        // when the key set differs. Example: adding ANNUAL_DIV_INCREASES for a symbol already
        // subscribed to ANNUAL_DIVIDEND_GROWTH_RATE yields the same dividend key, yet values are
        // still rebuilt below.
        Set<QDSubscription> oldKeys = getQDSubscriptionKeys(this.subscription);
        Set<QDSubscription> keys = getQDSubscriptionKeys(subscription);
        this.subscription = subscription;
        if (!keys.equals(oldKeys)) {
            agent.setSubscriptions(keys);
        }
        Set<String> symbols = getAllSymbols(subscription);
        rebuildValues(symbols);
    }

    private void rebuildValues(Collection<String> newSymbols) {
        // Only symbols whose entity the agent already holds are recomputed now; the rest get
        // values when the agent's callback reports them.
        Map<String, FundamentalEntity> entities = new HashMap<>();
        for (String symbol : newSymbols) {
            FundamentalEntity entity = agent.getFundamentalEntity(symbol);
            if (entity != null) {
                entities.put(symbol, entity);
            }
        }

        // Clearing first drops values for symbols and datapoints that are no longer subscribed,
        // because the update pass writes only through the subscriptionContains guard.
        values.clear();
        fundamentalEntitiesUpdated(entities);
    }

    private static double getDouble(Comparable<?> comparable) {
        // Null and any non-Number, such as text, become NaN.
        return comparable instanceof Number ? ((Number) comparable).doubleValue() : Double.NaN;
    }

    /**
     * Iterates the provided datapoints rather than the map's keys, so entries for other datapoints
     * are ignored and absent datapoints are skipped. The HashSet merges the identical keys
     * produced by datapoints that share a field.
     */
    private static Set<QDSubscription> getQDSubscriptionKeys(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        Set<QDSubscription> keys = new HashSet<>();
        for (PhaseScoresDatapoint datapoint : PROVIDED_DATAPOINTS) {
            Set<String> symbols = subscription.get(datapoint);
            if (symbols == null) {
                continue;
            }
            Enum<?> field = DATAPOINT_FIELD_MAP.get(datapoint);
            if (field instanceof InfoField) {
                for (String symbol : symbols) {
                    QDSubscription key = FundamentalProfileColumnHelper.getSubscription(symbol, (InfoField) field);
                    keys.add(key);
                }
            } else if (field instanceof HistoryField) {
                for (String symbol : symbols) {
                    QDSubscription key = FundamentalProfileColumnHelper.getSubscription(symbol, (HistoryField) field, HistoryPeriodType.ANNUAL);
                    keys.add(key);
                }
            }
        }
        return keys;
    }

}
