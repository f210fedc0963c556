package com.fenvetro.tos.ui.user.oeditor.ordermodificator;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.orders.modificator.OrderModificationContext;
import com.fenvetro.tos.orders.modificator.OrderModificationTask;
import com.fenvetro.tos.orders.modificator.TaskResultStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.FeaturePermissionUtil;
import com.fenvetro.tos.util.OrderGroupIdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of {@link OrderModificationContext}. It chains tasks executing, processes their result and
 * provides access to task results. Tasks can be set in the constructor or by {@link #addTask(OrderModificationTask)}.
 */

public final class OrderModificationManager implements OrderModificationContext {
    private final ContextDescriptor cd;
    // context properties
    private final GlobalParameters globalParameters;
    private final Account account; // current account for orders
    /** Tasks result status per task */
    private final Map<OrderModificationTask, TaskResultStatus> taskResults = new HashMap<>();
    /**
     * Insertion order is the execution order. Null and duplicate tasks are ignored.
     */
    private final Set<OrderModificationTask> tasks = new LinkedHashSet<>();
    /**
     * Reflects the last run only: false after a task returned QUIT, true again at the start of the
     * next run.
     */
    private boolean resultsValid = true;

    /**
     * The tasks array may be null.
     */
    public OrderModificationManager(ContextDescriptor cd, Account account, OrderModificationTask ... tasks) {
        this.cd = cd;
        this.account = account;
        this.globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        if (tasks != null) {
            for (OrderModificationTask task: tasks) {
                addTask(task);
            }
        }
    }

    public boolean isResultsValid() {
        return resultsValid;
    }

    public void addTask(OrderModificationTask task) {
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
        }
    }

    /**
     * Performs all added tasks, according to their {@linkplain OrderModificationTask#isAllowed(OrderModificationContext) conditions}.
     * Tasks work on a copy of the input list, which is returned.
     * After a single task returns {@link TaskResultStatus#QUIT} chain of tasks
     * processing stops and {@link #isResultsValid()} returns {@code false}.
     *
     * @param orders Order droplet
     * @return Result of orderModificationTaskChain or the input itself if it is {@code null} or empty
     */
    public List<OrderData> performAllTasks(List<OrderData> orders) {
        // Null or empty input returns early without clearing the previous results, so
        // isResultsValid and getTaskResult still describe the prior run.
        if (orders == null || orders.isEmpty()) {
            return orders;
        }
        taskResults.clear();
        resultsValid = true;
        // Tasks may add to this copy without touching the caller's list. The OrderData elements
        // are shared, though, so in-place edits show up in the caller's orders.
        List<OrderData> res = new ArrayList<>(orders);

        for (OrderModificationTask task: tasks) {
            // isAllowed is checked just before each task, so it can see results of earlier tasks.
            // Skipped tasks get no entry and report NOT_PERFORMED.
            if (!task.isAllowed(this)) {
                continue;
            }
            TaskResultStatus result;
            taskResults.put(task, result = task.perform(res, this));
            // Later tasks are not run, but the partly modified list is still returned. Callers
            // must check isResultsValid.
            if (result == TaskResultStatus.QUIT) {
                resultsValid = false;
                break;
            }
        }
        return res;
    }

    ////////////// OrderModificationContext ////////////////

    @Override
    public boolean isEditPositionEffectAllowed() {
        return FeaturePermissionUtil.isEditPositionEffectAllowed(UserPassportProperty.lookup(cd), account);
    }

    /**
     * The key is ignored: every order maps to the single account given in the constructor.
     */
    @Override
    public Account getAccount(AccountKey key) {
        return account;
    }

    @Override
    public TaskResultStatus getTaskResult(OrderModificationTask task) {
        if (task == null) {
            return TaskResultStatus.NOT_PERFORMED;
        }
        TaskResultStatus result = taskResults.get(task);
        return result != null ? result : TaskResultStatus.NOT_PERFORMED;
    }

    @Override
    public GlobalParameters getGlobalParameters() {
        return globalParameters;
    }

    public OrderGroupIdProvider getOrderGroupIdProvider() {
        return OrderGroupIdProvider.DEFAULT;
    }

    public InstrumentPricing getInstrumentPricing() {
        return InstrumentPricing.DEFAULT;
    }
}
