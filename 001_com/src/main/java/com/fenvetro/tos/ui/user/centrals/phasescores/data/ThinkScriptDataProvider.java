/*
 * Supplies four price and volume datapoints by having a ScriptCalculatorAgent evaluate a fixed
 * formula per datapoint for each symbol. Each subscribed symbol and datapoint becomes a key of the
 * form symbol;formula, and setSubscription hands the set of keys to the agent. Results arrive in
 * valueUpdated, which splits the key back into symbol and formula, maps the formula to its
 * datapoint, rescales two of the datapoints and stores the value. rebuildValues sends the agent's
 * current results through the same path.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores.data;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.util.IntervalToDoubleMappingFunction;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleUnaryOperator;

import org.jetbrains.annotations.NonNls;

public class ThinkScriptDataProvider extends AbstractPhaseScoresDataProvider {

    /**
     * Must list only datapoints mapped in FORMULA_DATAPOINT_MAP, because getExpressions calls
     * getFormula for each of them and getFormula throws for an unmapped one.
     */
    public static final Set<PhaseScoresDatapoint> PROVIDED_DATAPOINTS = new HashSet<>(Arrays.asList(
            PhaseScoresDatapoint.VOLUME_RATIO_5_30_DAY,
            PhaseScoresDatapoint.ACCUMULATION_DISTRIBUTION,
            PhaseScoresDatapoint.PRICE_RANK,
            PhaseScoresDatapoint.PRICE_PATTERN));

    /**
     * Each formula carries its own ';' suffix, and the whole string, suffix included, is the map
     * key that results are matched on.
     */
    @NonNls
    private static final String VOLUME_RATIO_5_30_DAY_FORMULA = "Average(volume, 5)/Average(volume, 30)*100;D";
    @NonNls
    private static final String ACCUMULATION_DISTRIBUTION_FORMULA = "Sum(volume * CloseLocationValue(), 50);D";
    @NonNls
    private static final String PRICE_RANK_FORMULA = "(close[0]/close[65]*0.8 + close[65]/close[130]*0.6 + close[130]/close[195]*0.4 + close[195]/close[260]*0.2)*100;D";
    /**
     * Weighted percentage change of the close over 3, 12 and 60 bars, with weights 0.3, 0.6 and
     * 0.1; valueUpdated turns the result into a score.
     */
    @NonNls
    private static final String PRICE_PATTERN_FORMULA = "((close[0]/close[3]-1)*0.3 + (close[0]/close[12]-1)*0.6 + (close[0]/close[60]-1)*0.1)*100;M";

    /**
     * Fifteen boundaries and sixteen scores running from 0.25 to 4 in steps of 0.25, one more
     * score than there are boundaries.
     */
    private static final DoubleUnaryOperator PRICE_PATTERN_SCORE_FUNCTION = new IntervalToDoubleMappingFunction(
            new double[]{-20, -15, -10, -5, 0, 5, 10, 11, 12, 14, 15, 16, 17, 18, 20},
            new double[]{0.25, 0.5, 0.75, 1, 1.25, 1.5, 1.75, 2,  2.25, 2.5, 2.75, 3, 3.25, 3.5, 3.75, 4});

    /**
     * Maps formula text to its datapoint. Lookups need the exact text, so keys coming back from
     * the agent must carry the formula unchanged.
     */
    private static final Map<String, PhaseScoresDatapoint> FORMULA_DATAPOINT_MAP = new HashMap<>();

    static {
        FORMULA_DATAPOINT_MAP.put(VOLUME_RATIO_5_30_DAY_FORMULA, PhaseScoresDatapoint.VOLUME_RATIO_5_30_DAY);
        FORMULA_DATAPOINT_MAP.put(ACCUMULATION_DISTRIBUTION_FORMULA, PhaseScoresDatapoint.ACCUMULATION_DISTRIBUTION);
        FORMULA_DATAPOINT_MAP.put(PRICE_RANK_FORMULA, PhaseScoresDatapoint.PRICE_RANK);
        FORMULA_DATAPOINT_MAP.put(PRICE_PATTERN_FORMULA, PhaseScoresDatapoint.PRICE_PATTERN);
    }

    private final ScriptCalculatorAgent agent = new ScriptCalculatorAgent(cd);

    public ThinkScriptDataProvider(ContextDescriptor parentCd) {
        super(parentCd);
        // Registered here so that results reach valueUpdated.
        agent.setListener(this::valueUpdated);
    }

    /**
     * Called both by the agent's listener and by rebuildValues with a symbol;formula key. Storage
     * goes through setValueIfSubscribed rather than setValue.
     */
    private void valueUpdated(String key, double value) {
        // parse symbol and formula from the subscription key
        Expression expression = parseExpression(key);

        PhaseScoresDatapoint datapoint = FORMULA_DATAPOINT_MAP.get(expression.getFormula());
        String symbol = expression.getSymbol();

        // process value
        if (datapoint == PhaseScoresDatapoint.PRICE_PATTERN) {
            // calculate score from percentage value
            value = PRICE_PATTERN_SCORE_FUNCTION.applyAsDouble(value);
        }
        else if (datapoint == PhaseScoresDatapoint.ACCUMULATION_DISTRIBUTION) {
            // Example: a sum of 2,500,000 is stored as 2.5, in millions.
            value /= 1_000_000.0;
        }

        setValueIfSubscribed(symbol, datapoint, value);
    }

    /**
     * Splits at the first ';', so the formula keeps its own ';' suffix. Example: XYZ;Sum(volume *
     * CloseLocationValue(), 50);D gives symbol XYZ and the full accumulation formula. Symbols must
     * not contain ';' for this split to recover them.
     */
    private static Expression parseExpression(String s) {
        int nSeparator = s.indexOf(';');
        String symbol = s.substring(0, nSeparator);
        String formula = s.substring(nSeparator + 1);
        return new Expression(symbol, formula);
    }

    /**
     * Reverse lookup that scans the map entries; a datapoint without a formula throws.
     */
    private static String getFormula(PhaseScoresDatapoint datapoint) {
        for (Map.Entry<String, PhaseScoresDatapoint> entry : FORMULA_DATAPOINT_MAP.entrySet()) {
            if (entry.getValue() == datapoint) {
                return entry.getKey();
            }
        }
        throw new IllegalArgumentException("Not provided datapoint: " + datapoint);
    }

    @Override
    public Set<PhaseScoresDatapoint> getProvidedDatapoints() {
        return PROVIDED_DATAPOINTS;
    }

    @Override
    public void setSubscription(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        // An equal subscription is a no-op, skipping both the agent update and the rebuild.
        if (this.subscription.equals(subscription)) {
            return;
        }
        if (!isSubscriptionValid(subscription)) {
            throw new IllegalArgumentException("Invalid subscription: " + subscription.keySet());
        }

        // The old keys are built before the field changes. The agent is re-subscribed only when
        // the key set differs, but values are rebuilt every time.
        Set<String> oldExpressions = getExpressions(this.subscription);
        Set<String> expressions = getExpressions(subscription);
        this.subscription = subscription;
        if (!expressions.equals(oldExpressions)) {
            agent.setSubscription(expressions);
        }
        rebuildValues(expressions);
    }

    /**
     * Clears all values, then replays the agent's current result for every key through
     * valueUpdated, so datapoints dropped from the subscription lose their values at once.
     */
    private void rebuildValues(Collection<String> newExpressions) {
        values.clear();
        for (String expression : newExpressions) {
            double value = agent.getValue(expression);
            valueUpdated(expression, value);
        }
    }

    /**
     * Keys come only from provided datapoints; a datapoint absent from the subscription is
     * skipped, and the set removes duplicate keys.
     */
    private static Set<String> getExpressions(Map<PhaseScoresDatapoint, Set<String>> subscription) {
        Set<String> expressions = new HashSet<>();
        for (PhaseScoresDatapoint datapoint : PROVIDED_DATAPOINTS) {
            Set<String> symbols = subscription.get(datapoint);
            if (symbols == null) {
                continue;
            }
            String formula = getFormula(datapoint);
            for (String symbol : symbols) {
                String key = Expression.getSubscriptionKey(symbol, formula);
                expressions.add(key);
            }
        }
        return expressions;
    }

    /**
     * Holds the two halves of a subscription key; getSubscriptionKey builds the key that
     * parseExpression later splits.
     */
    private static class Expression {

        private final String symbol;
        private final String formula;

        public Expression(String symbol, String formula) {
            this.symbol = symbol;
            this.formula = formula;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getFormula() {
            return formula;
        }

        public static String getSubscriptionKey(String symbol, String formula) {
            return symbol + ";" + formula;
        }
    }

}
