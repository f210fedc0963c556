package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorListener;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FastBetaHolder;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.util.SymbolUtil;
import com.dxfeed.event.candle.CandlePrice;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The agent that manages {@link FullQuote} instances and also sends updates when FastBeta values change.
 */
public class FullQuoteBetaAgent extends FullQuoteAgent implements ScriptCalculatorListener {
    public static final String FAST_BETA_COLUMN_NAME = "FastBeta";
    /**
     * Computed once and shared by every instance and context: the first context that asks for it
     * fixes the formula for all later callers.
     */
    private static String fastBetaFormula;

    private final ScriptCalculatorAgent scriptCalculatorAgent;
    private final String columnFormula;
    private final ContextDescriptor cd;
    private boolean isFastBeta;

    /**
     * Create agent using specified context descriptor.
     */
    public FullQuoteBetaAgent(ContextDescriptor cd) {
        super(cd);
        this.cd = cd;
        // Reads the current setting before listening for property changes, so propertyFired only
        // reacts to real changes after construction.
        updateFastBeta();
        this.cd.addListener(UserProperties.KEY, this);
        columnFormula = getFastBetaFormula(cd);
        scriptCalculatorAgent = new ScriptCalculatorAgent(cd);
        scriptCalculatorAgent.setListener(this);
    }

    /**
     * A published custom-column script with this name brings its own aggregation period and THO
     * flag, priced on LAST. Otherwise the column is called as a reference with the given period.
     */
    public static String getColumnFormula(ContextDescriptor cd, String columnName, ChartAggregationPeriod period) {
        PublicScript publicScript =
            PublicScriptAgent.getPublicScript(cd, columnName, PublicScript.ScriptType.CUSTOM_COLUMN);
        String formulaAndAP;
        if (publicScript != null) {
            String attributesString =
                ThinkScriptRequest.buildRequestAttributesString(CandlePrice.LAST, publicScript.isTho());
            formulaAndAP =
                ThinkScriptRequest.toString(attributesString, columnName + "()", publicScript.getAggregationPeriod());
        } else {
            formulaAndAP = ThinkScriptRequest.toString(addReferenceKeyword(columnName + "()"), period);
        }
        return formulaAndAP;
    }

    public static String addReferenceKeyword(String scriptBody) {
        return "reference " + scriptBody;
    }

    @Override
    public void setSubscription(Collection<?> subscription) {
        super.setSubscription(subscription);
        scriptCalculatorAgent.setSubscription(getScriptCalculatorSubscription(subscription));
    }

    /**
     * An empty set unsubscribes the calculator. This happens when FastBeta is off or there is
     * nothing to watch. Option symbols and null symbols never get a FastBeta expression.
     */
    private Set<String> getScriptCalculatorSubscription(Collection<?> subscriptionItems) {
        if (!isFastBeta || subscriptionItems == null || subscriptionItems.isEmpty())
            return Collections.emptySet();
        Map<String, FullQuote> subscriptionMap = new HashMap<>();
        buildSubscription(subscriptionMap, subscriptionItems);
        Set<String> result = new HashSet<>(subscriptionMap.keySet().size());
        for (String symbol : subscriptionMap.keySet()) {
            if (symbol != null && !SymbolUtil.isOptionSymbol(symbol))
                result.add(ThinkScriptRequest.getPredefinedScriptSubscription(symbol, columnFormula));
        }
        return result;
    }

    /**
     * Returns a full quote for the given symbol updated with FastBeta, if configured.
     * @param cd {@link ContextDescriptor} where FastBeta settings should be used.
     * @param symbol Symbol to get FullQuote for.
     * @return An up-to-date {@link FullQuote}.
     */
    public static FullQuote getUpdatedQuote(ContextDescriptor cd, String symbol) {
        // Reads the setting from the context on each call, not from any agent's cached flag.
        return getUpdatedQuote(cd, symbol, FastBetaHolder.isFastBeta(cd));
    }

    /**
     * Returns an array of full quotes for the given symbols and {@link ContextDescriptor}
     * updated with FastBeta, if configured.
     * @param cd {@link ContextDescriptor} where FastBeta settings should be used.
     * @param symbol Symbols to get FullQuote for.
     * @return An up-to-date array of {@link FullQuote}.
     */
    public static FullQuote[] getUpdatedQuotesArray(ContextDescriptor cd, String ... symbol) {
        // The setting is read once, so every quote in the array uses the same flag.
        boolean fastBeta = FastBetaHolder.isFastBeta(cd);
        final FullQuote[] fullQuotes = new FullQuote[symbol.length];
        for (int i = 0; i < fullQuotes.length; i++) {
            fullQuotes[i] = getUpdatedQuote(cd, symbol[i], fastBeta);
        }
        return fullQuotes;
    }

    private static FullQuote getUpdatedQuote(ContextDescriptor cd, String symbol, boolean isFastBeta) {
        FullQuote fullQuote = FullQuoteAgent.getFullQuote(cd, symbol);
        return getUpdatedQuote(cd, symbol, isFastBeta, fullQuote);
    }

    /**
     * Returns the given FullQuote for the given symbol, with FastBeta set if {@code isFastBeta} is true.
     * @param cd Context descriptor.
     * @param symbol The underlying symbol for which quote is returned.
     * @param isFastBeta Whether FastBeta should be set.
     * @param fullQuote Pre-fetched FullQuote instance.
     * @return Updated {@link FullQuote} with FastBeta set per parameters.
     */
    @NotNull
    public static FullQuote getUpdatedQuote(ContextDescriptor cd, String symbol,
        boolean isFastBeta, FullQuote fullQuote) {
        // When FastBeta is off the stored FastBeta value is left untouched; only the flag below
        // changes.
        if (isFastBeta) {
            String scriptExpression = ThinkScriptRequest.getPredefinedScriptSubscription(symbol, getFastBetaFormula(cd));
            fullQuote.setFastBeta(ScriptCalculatorAgent.getValue(cd, scriptExpression));
        }
        // Always set, so a quote built while FastBeta was on is marked off again.
        fullQuote.setIsFastBeta(isFastBeta);
        return fullQuote;
    }

    /**
     * Returns the beta price of the given symbol, using FastBeta when it is enabled.
     */
    public double getBetaPrice(String symbol) {
        if (isFastBeta)
            return getFastBetaPrice(symbol);
        return getFullQuote(symbol).getBetaPrice(Utils.getOms(cd));
    }

    private double getFastBetaPrice(String symbol) {
        // Beta price is FastBeta times mark, e.g. 1.2 * 50.0 = 60.0.
        double fastBeta = scriptCalculatorAgent.getValue(ThinkScriptRequest.getPredefinedScriptSubscription(symbol, columnFormula));
        return fastBeta * getFullQuote(symbol).getMark(Utils.getOms(cd));
    }

    // ScriptCalculatorListener implementation

    @Override
    public void valueUpdated(String scriptExpression, double value) {
        // NaN values are dropped, so listeners only see computed FastBeta values.
        if (!isFastBeta || listener == null || Double.isNaN(value))
            return;
        // The symbol is everything before the first ';', e.g. "ABC;x" gives "ABC". Without a ';'
        // the whole expression is used.
        String symbol = getSymbolFromScriptExpression(scriptExpression);
        // Rebuilds the quote through the static path, which checks the context setting again.
        Map<String, FullQuote> updates = Collections.singletonMap(symbol,
            FullQuoteBetaAgent.getUpdatedQuote(cd, symbol));
        listener.fullQuotesUpdated(Utils.getOms(cd), FullQuoteUpdateType.MARKET, updates);
    }

    private static String getSymbolFromScriptExpression(String scriptExpression) {
        int semicolonIndex = scriptExpression.indexOf(';');
        return semicolonIndex != -1 ? scriptExpression.substring(0, semicolonIndex) : scriptExpression;
    }

    // END ScriptCalculatorListener implementation

    @Override
    public void propertyFired(PropertyKey<?> key) {
        super.propertyFired(key);
        if (key == UserProperties.KEY) {
            if (updateFastBeta()) {
                // Turning FastBeta off gets no calculator update, so the current quotes are pushed
                // once to clear FastBeta in the listeners.
                if (!isFastBeta && !subscription.isEmpty() && listener != null) { // => fastBeta was turned off
                    listener.fullQuotesUpdated(Utils.getOms(cd), FullQuoteUpdateType.MARKET, subscription);
                }
                // Runs on both transitions: on subscribes the current symbols, off sends an empty
                // set.
                scriptCalculatorAgent.setSubscription(getScriptCalculatorSubscription(subscription.keySet()));
            }
        }
    }

    private boolean updateFastBeta() {
        boolean oldFastBeta = isFastBeta;
        isFastBeta = FastBetaHolder.isFastBeta(cd);
        // True only when the setting actually flipped.
        return isFastBeta != oldFastBeta;
    }

    /**
     * Returns ThinkScript formula to compute FastBeta.
     */
    public static String getFastBetaFormula(ContextDescriptor cd) {
        // The WEEK period is only used when no published script with this name exists.
        if (fastBetaFormula == null) {
            fastBetaFormula = getColumnFormula(cd, FAST_BETA_COLUMN_NAME, ChartAggregationPeriod.WEEK);
        }
        return fastBetaFormula;
    }
}
