/*
 * Exposes the quarantined executions held by the context's shared central to one UI consumer, and
 * forwards each batch the central pushes to a listener. Every query falls back to an empty list or
 * false while no central is attached.
 */
package com.fenvetro.tos.ui.user.centrals.quarantine;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.List;

public class QuarantineExecutionAgent extends BaseAgent<QuarantineExecutionCentral> {

    private final QuarantineExecutionListener listener;

    /**
     * Starts true. While false, processExecutions drops incoming batches; they are not buffered or
     * replayed after re-enabling.
     */
    private boolean enabled = true;

    public QuarantineExecutionAgent(ContextDescriptor cd, QuarantineExecutionListener listener) {
        super(cd, QuarantineExecutionCentral.KEY);
        this.listener = listener;
    }

    public List<ExecutionData> getExecutions() {
        // This is the central's own list, not a copy.
        return central != null ? central.getExecutions() : Collections.emptyList();
    }

    public boolean containsQuarantineExecutions(String routingName) {
        return central != null && central.containsQuarantineExecutions(routingName);
    }

    public boolean containsQuarantineExecutions(long orderId) {
        return central != null && central.containsQuarantineExecutions(orderId);
    }

    public boolean containsQuarantineExecutions() {
        return central != null && central.containsQuarantineExecutions();
    }

    public void clearProcessedExecutions() {
        if (central != null) {
            central.clearProcessedExecutions();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Package-private because only the central's fireAlertsEvent calls it, once per non-empty
     * batch. A null listener makes the agent query-only.
     */
    void processExecutions(List<ExecutionData> execs) {
        if (listener != null && enabled) {
            listener.executionsChanged(execs);
        }
    }
}
