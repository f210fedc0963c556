/*
 * Holds one UI client's symbol-prediction subscription and passes results from the shared
 * SymbolPredictionsCentral to a single listener. setSubscription stores a PredictionRequest built
 * with the agent's fixed namespace. If the agent is attached to a central, it then asks the
 * central to resubscribe later and replays any cached prediction at once. The central later calls
 * firePredictionUpdated when fresh results match the stored request.
 */
package com.fenvetro.tos.ui.user.centrals.spredict;

import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TosSymbolDescriptor;

import java.util.Map;

public class SymbolPredictionsAgent extends BaseAgent<SymbolPredictionsCentral> {
    /**
     * Result limit used by the option-lookup overload of setSubscription.
     */
    private static final int DEFAULT_LIMIT = 10;

    private SymbolPredictionsListener listener;

    private PredictionRequest request;
    private final InstrumentNamespace namespace;

    public SymbolPredictionsAgent(ContextDescriptor cd) {
        this(cd, InstrumentNamespace.REGULAR);
    }

    public SymbolPredictionsAgent(ContextDescriptor cd, InstrumentNamespace namespace) {
        super(cd, SymbolPredictionsCentral.KEY);
        if (namespace == null) {
            throw new IllegalArgumentException("Namepace must not be null");
        }
        this.namespace = namespace;
    }

    public void setSubscription(String pattern, int limit) {
        // The request is replaced even when the central is absent, so resubscribeNow and
        // notifyAgents see the newest request once the agent is attached.
        request = new PredictionRequest(pattern, namespace, limit);
        if (central != null) {
            central.resubscribeLater();
            Map<String, TosSymbolDescriptor> prediction = central.getPrediction(request);
            if (prediction != null) {
                firePredictionUpdated(prediction);
            }
        }
    }

    public void setSubscription(String pattern, boolean useOptionLookup) {
        // The first character is swapped for "[.]", and unescape turns that back into "." before
        // the listener sees it. So a pattern "XABC" is sent as "[.]ABC" and reported as ".ABC".
        if (SymbolUtil.isOptionSymbol(pattern) && useOptionLookup) {
            // make sure it'll be options again after unescape
            pattern = "[.]" + pattern.substring(1);
        }
        setSubscription(pattern, DEFAULT_LIMIT);
    }

    public void setListener(SymbolPredictionsListener listener) {
        this.listener = listener;
    }

    public void resetListener() {
        this.listener = null;
    }

    @Override
    protected void unregister() {
        // Clearing the listener first stops any callback from reaching a detached view.
        resetListener();
        super.unregister();
    }

    PredictionRequest getRequest() {
        return request;
    }

    void firePredictionUpdated(Map<String, TosSymbolDescriptor> predictResult) {
        if (listener != null) {
            listener.symbolsPredicted(unescape(request.getPattern()), request.getLimit(), predictResult);
        }
    }

    private static String unescape(String pattern) {
        return pattern.startsWith("[.]") ? "." + pattern.substring(3) : pattern;
    }

}
