/*
 * Gathers the subscriptions of all agents, subscribes to at most a per-user limit of them for
 * script-calculator records, and caches each incoming result. resubscribeNow merges the agent sets
 * into a sorted set and keeps its first entries up to the limit. The remaining entries are
 * remembered as dropped, and cached results for anything no longer subscribed are removed.
 * tickerDataAvailable decodes each record into a TSResult and stores it. It then tells every agent
 * and FullQuoteAgent which entries changed. The getters read only the cache and the dropped set.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.ScriptCalculatorRecord;
import com.fenvetro.tos.thinkscript.TSResult;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NonNls;

public class ScriptCalculatorCentral extends BaseCentral<ScriptCalculatorAgent> implements TickerDataListener {
    @NonNls
    private static final Logging log = Logging.getLogging(ScriptCalculatorCentral.class);

    public static final PropertyKey<ScriptCalculatorCentral> KEY = new PropertyKey<>(ScriptCalculatorCentral.class, false);

    /**
     * A null context yields null instead of a lookup.
     */
    public static ScriptCalculatorCentral lookup(ContextDescriptor cd) {
        if (cd == null) {
            return null;
        }
        return KEY.getValue(cd);
    }

    public static final String CUSTOM_EXPRESSION_SUBSCRIPTION_LIMIT_EXCEEDED =
        LocalizerHook.getString_u("clientbase.alert.ScriptCalculatorCentral.CustomExpressionSubscriptionLimitExceeded", "custom expression subscription limit exceeded");

    public static final String CUSTOM_EXPRESSION_LOADING =
        LocalizerHook.getString_u("clientbase.alert.ScriptCalculatorCentral.CustomExpressionLoading", "loading");

    private static final ScriptCalculatorRecord SCRIPT_CALCULATOR_RECORD = ScriptCalculatorRecord.getInstance();

    private static final int SCRIPT_CALCULATOR_CUSTOM_COLUMN_THRESHOLD = 2_000;

    private final QDCentralAgent qdAgent;

    /**
     * A concurrent map, since it is filled by ticker callbacks and read by the public getters.
     */
    private final Map<String, TSResult> values = new ConcurrentHashMap<>();

    /**
     * Always replaced as a whole on resubscription, never changed in place.
     */
    private Set<String> droppedSubscription = Collections.emptySet();

    public ScriptCalculatorCentral(ContextDescriptor cd) {
        super(cd, KEY);
        qdAgent = new QDCentralAgent(cd);
        qdAgent.setTickerListener(this);
    }

    @Override
    protected void resubscribeNow() {
        // Must be called on the event dispatch thread, which this call checks.
        Utils.checkEventDispatchThread();

        Set<String> desiredSubscription = getDesiredSubscription();
        // Users allowed to bypass the global custom column threshold get the maximum limit from
        // the global parameters, and all others get the default limit.
        int subscriptionLimit = UserPassportProperty.lookup(cd)
            .isAllowed(FeaturePermission.BYPASS_GLOBAL_CUSTOM_COLUMN_THRESHOLD) ?
            GlobalParametersProperty.getGlobalParameters(cd).getScriptCalculatorMaxLimit() :
            GlobalParametersProperty.getGlobalParameters(cd).getScriptCalculatorDefaultLimit();
        Collection<String> subscription;
        // The set is a TreeSet, so the entries kept are the first ones in sorted order. Example:
        // limit 2 and {A, B, C} subscribe A and B and drop C.
        if (desiredSubscription.size() > subscriptionLimit) {
            // First (subscriptionLimit) should be processed
            subscription = new ArrayList<>(desiredSubscription).subList(0, subscriptionLimit);
            // The sublist is a view of a separate ArrayList, so removing entries from the TreeSet
            // leaves it intact. What remains in the TreeSet becomes the dropped set.
            desiredSubscription.removeAll(subscription);
            droppedSubscription = desiredSubscription;
        } else {
            subscription = desiredSubscription;
            droppedSubscription = Collections.emptySet();
        }
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);

        for (String symbolAndExpression : subscription) {
            ThinkScriptRequest request = ThinkScriptRequest.parse(symbolAndExpression);
            // Invalid requests are logged and skipped, but they still use up part of the limit and
            // are not counted as dropped.
            if (request.isInvalid()) {
                log.error("invalid ThinkScriptRequest: [" + symbolAndExpression + "]");
                continue;
            }

            SCRIPT_CALCULATOR_RECORD.subscribe(sb, symbolAndExpression);
        }

        qdAgent.setTickerSubscription(sb);
        sb.release();

        // Results for unsubscribed and dropped entries are discarded, so getResult returns
        // TSResult.NaN for them.
        values.keySet().retainAll(subscription);
    }

    private Set<String> getDesiredSubscription() {
        Set<String> desiredSubscription = new TreeSet<>();

        for (ScriptCalculatorAgent agent : agents) {
            desiredSubscription.addAll(agent.getSubscription());
        }

        return desiredSubscription;
    }

    /**
     * The checks run in a fixed order: a dropped entry returns droppedValue, an entry with no
     * result yet returns loading, and otherwise the result's text wins over its numeric value. A
     * null argument throws NullPointerException.
     */
    public Comparable<?> getValueOrMessage(String symbolAndExpression, Comparable<?> droppedValue, Comparable<?> loading) {
        if (symbolAndExpression == null)
            throw new NullPointerException("symbolAndExpression");

        if (isSubscriptionDropped(symbolAndExpression))
            return droppedValue;

        TSResult result = values.get(symbolAndExpression);
        if (result == null) {
            return loading;
        }
        if (result.getText() != null)
            return result.getText();
        return result.getValue();
    }

    protected boolean isSubscriptionDropped(String symbolAndExpression) {
        if (symbolAndExpression == null) return false;
        return droppedSubscription.contains(symbolAndExpression);
    }

    public TSResult getResult(String symbolAndExpression) {
        if (symbolAndExpression == null)
            throw new NullPointerException("symbolAndExpression");
        TSResult result = values.get(symbolAndExpression);
        // A missing result becomes TSResult.NaN, so callers never receive null.
        return result == null ? TSResult.NaN : result;
    }

    public double getValue(String symbolAndExpression) {
        return getResult(symbolAndExpression).getValue();
    }

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        // Collects the decoded symbol of every record in this batch, so agents and quotes are
        // notified once per batch.
        Set<String> updated = new HashSet<>();
        RecordVisitor visitor = new RecordVisitor() {
            public void visitScriptCalculatorRecord(ScriptCalculatorRecord record, RecordCursor cursor) {
                String symbol = cursor.getDecodedSymbol();
                double value = record.getScriptCalculator(cursor);
                // Colors are passed through decodeColor, which may give null.
                CustomColor foreground = new CustomColor(record.getForegroundIndex(cursor), decodeColor(record.getForegroundColor(cursor)));
                CustomColor background = new CustomColor(record.getBackgroundIndex(cursor), decodeColor(record.getBackgroundColor(cursor)));
                String text = record.getText(cursor);
                updated.add(symbol);
                values.put(symbol, new TSResult(null, value, foreground, background, text));
            }
        };
        visitor.processData(provider);
        // Agents are notified only after the whole batch is stored, so values read back through
        // getValue are current.
        for (ScriptCalculatorAgent agent : agents) {
            agent.processChanges(updated);
        }
        FullQuoteAgent.notifyScriptValuesChanged(cd, updated);
    }

    // this value marks an undefined color
    private static Color decodeColor(int rgb) {
        return rgb == 0xFF43F65E ? null : new Color(rgb);
    }

}
