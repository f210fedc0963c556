/*
 * Keeps a per-context cache of executions that carry pending comments. The cache is filled first
 * by a lookup of pending TOS executions sent from the constructor, then by quarantine-management
 * messages; both paths meet in processMessages. Alongside the cache it tracks which execution ids
 * are currently quarantined, plus per-order and per-routing counts of them, so agents can answer
 * yes/no queries without scanning. Each non-empty accepted batch is pushed to every registered
 * agent.
 */
package com.fenvetro.tos.ui.user.centrals.quarantine;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionFilter;
import com.fenvetro.tos.enums.ExecutionStatus;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.invoker.beans.OrderQueueDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.QuarantinedExecutionMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.Central;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QuarantineExecutionCentral
    implements MessageListener, RequestListener<Request>, Central<QuarantineExecutionAgent> {

    public static final PropertyKey<QuarantineExecutionCentral> KEY = new PropertyKey<>(QuarantineExecutionCentral.class, false);

    public static QuarantineExecutionCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    private final ContextDescriptor cd;
    /**
     * Backed by a ConcurrentHashMap, so agents may register or unregister while fireAlertsEvent is
     * iterating without a ConcurrentModificationException.
     */
    private final Set<QuarantineExecutionAgent> agents = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final List<ExecutionData> executions = new ArrayList<>();
    /**
     * Must stay in step with executions: each value is the index of that execution id in the list,
     * which lets an update replace the entry in place.
     */
    private final Map<Long, Integer> executionRefs = new HashMap<>(); //executionId => index
    private final Map<Long, Integer> orderRefs = new HashMap<>(); //orderId => amount of quarantine executions in orderId
    /**
     * Only ids whose latest update was quarantined. executions may also hold released ones, which
     * clearProcessedExecutions later drops.
     */
    private final Set<Long> quarantines = new HashSet<>();
    private final Map<String, Integer> quarantineBrokers = new HashMap<>(); //routing => amount of quarantine executions in routing

    public QuarantineExecutionCentral(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(KEY);
        KEY.setValue(cd, this);
        MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setSubscription(MessageCategory.QUARANTINE_MANAGEMENT);
        messageAgent.setListener(this);
        // Results arrive asynchronously in requestCompleted.
        requestAllQuaranteeReports();
    }

    @Override
    public void messageReceived(MessageBase msg) {
        if (msg instanceof QuarantinedExecutionMessage) {
            QuarantinedExecutionMessage message = (QuarantinedExecutionMessage) msg;
            processMessages(Collections.singleton(message.getExecution()));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void requestCompleted(Request request) {
        // A failed lookup is dropped silently and not retried here.
        if (request.checkError())
            return;

        if (request.getMethod() == OrderQueueDescriptor.LOOKUP_EXECUTIONS) {
            processMessages((Collection<ExecutionData>) request.getResult());
        }
    }

    public void requestAllQuaranteeReports() {
        ExecutionFilter execution_filter = new ExecutionFilter.Builder()
                .setExecutionStatus(ExecutionStatus.PENDING)
                .setOrderManagementSystem(OrderManagementSystem.TOS)
                .build();
        new Request(this, cd, OrderQueueDescriptor.LOOKUP_EXECUTIONS, execution_filter).setListener(this).send();
    }

    public boolean containsQuarantineExecutions(String routingName) {
        Integer count = quarantineBrokers.get(routingName);
        // A count can fall back to 0 after releases, so both null and 0 mean none.
        return count != null && count > 0;
    }

    public boolean containsQuarantineExecutions(long order_id) {
        Integer amount = orderRefs.get(order_id);
        return amount != null && amount > 0;
    }

    public boolean containsQuarantineExecutions() {
        return !quarantines.isEmpty();
    }

    public List<ExecutionData> getExecutions() {
        return executions;
    }

    @Override
    public void registerAgent(QuarantineExecutionAgent agent) {
        agents.add(agent);
    }

    @Override
    public void unregisterAgent(QuarantineExecutionAgent agent) {
        agents.remove(agent);
    }

    public void clearProcessedExecutions() {
        // Every quarantined id was added to executions first, so equal sizes mean nothing released
        // is cached. Example: with 5 cached and 3 quarantined, the rebuild keeps those 3 at
        // indexes 0 to 2.
        if (quarantines.size() == executions.size()) {
            return;
        }
        // The copy is needed because addExecution refills the list being rebuilt, and clearing
        // executionRefs first lets it assign fresh indexes.
        List<ExecutionData> executionsDump = new ArrayList<>(executions);
        executions.clear();
        executionRefs.clear();
        for (ExecutionData execution : executionsDump) {
            if (quarantines.contains(execution.getExecutionId())) {
                addExecution(execution);
            }
        }
    }

    private void processMessages(Collection<ExecutionData> execs) {
        List<ExecutionData> e = new ArrayList<>();
        for (ExecutionData exec : execs) {
            // Executions with null pending comments are ignored entirely: they are not cached,
            // counted or reported.
            if (exec.getPendingComments() != null) {
                addExecution(exec);
                updateQuarantineMeta(exec);
                e.add(exec);
            }
        }
        if (!e.isEmpty()) {
            fireAlertsEvent(e);
        }
    }

    private void addExecution(ExecutionData exec) {
        Integer index = executionRefs.get(exec.getExecutionId());
        if (index != null) {
            executions.set(index, exec);
        } else {
            // The index is the list size before the append, i.e. the slot the execution is about
            // to take.
            executionRefs.put(exec.getExecutionId(), executions.size());
            executions.add(exec);
        }
    }

    private void updateQuarantineMeta(ExecutionData exec) {
        boolean process;
        if (exec.isQuarantine()) {
            // Set add and remove report whether anything changed, so a repeated quarantine or
            // release of the same id does not count twice.
            process = quarantines.add(exec.getExecutionId());
        } else {
            process = quarantines.remove(exec.getExecutionId());
        }

        if (process) {
            Integer order_amount = orderRefs.get(exec.getOrderId());
            if (exec.isQuarantine()) {
                order_amount = order_amount != null ? order_amount + 1 : 1;
            } else {
                // A release for an order never seen records 0, and counts are clamped so they
                // never go negative.
                order_amount = order_amount != null ? Math.max(0, order_amount - 1) : 0;
            }
            orderRefs.put(exec.getOrderId(), order_amount);

            Routing routing = exec.getRouting();
            // Executions without a routing still change the order count but not any routing count.
            if (routing != null) {
                String routingName = routing.name();
                Integer amount = quarantineBrokers.get(routingName);
                if (amount == null) {
                    amount = 0;
                }
                if (exec.isQuarantine()) {
                    amount++;
                } else if (amount > 0) {
                    amount--;
                }
                quarantineBrokers.put(routingName, amount);
            }
        }
    }

    private void fireAlertsEvent(List<ExecutionData> execs) {
        // Agents are called synchronously on whichever thread delivered the message or request
        // result.
        for (QuarantineExecutionAgent agent : agents) {
            agent.processExecutions(execs);
        }
    }
}
