/*
 * Collects what a reactivation handler wants done: activities to run later, and the next
 * activation time per account. Both collections are created only when first used, which lets
 * isEmpty tell an unused result apart from one that has content. The getters return empty or
 * unmodifiable views, so changes go only through addActivity and setNextActivationTime.
 */
package com.fenvetro.tos.orders.reactivator;

import com.fenvetro.util.IntHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReactivationResult {
    /**
     * Null until the first addActivity call.
     */
    private List<ReactivationActivity> activities;
    /**
     * Null until the first setNextActivationTime call; holds the earliest time seen for each
     * account.
     */
    private Map<Integer, Long> nextActivationTimeByAccountId;

    public static ReactivationResult emptyResult() {
        return new ReactivationResult();
    }

    public static ReactivationResult create(ReactivationActivity singleActivity) {
        ReactivationResult reactivationResult = new ReactivationResult();
        reactivationResult.addActivity(singleActivity);
        return reactivationResult;
    }

    public boolean isEmpty() {
        return activities == null && nextActivationTimeByAccountId == null;
    }

    public List<ReactivationActivity> getActivities() {
        return activities == null ? Collections.emptyList() : Collections.unmodifiableList(activities);
    }

    public boolean execute(PlaceNewOrdersDependency placeNewOrdersDependency,
                           OrderReactivator reactivator) {
        if (activities == null) {
            return false;
        }
        boolean changed = false;
        // Every activity runs, even after one reports a change, because |= does not short-circuit.
        // The result is true if at least one activity returned true.
        for (ReactivationActivity activity : activities) {
            changed |= activity.execute(placeNewOrdersDependency, reactivator);
        }
        return changed;
    }

    public void addActivity(ReactivationActivity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(activity);
    }

    public Map<Integer, Long> getNextActivationTimeByAccountId() {
        if (nextActivationTimeByAccountId == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(nextActivationTimeByAccountId);
    }

    public void setNextActivationTime(int accountId, long nextActivationTime) {
        if (nextActivationTimeByAccountId == null) {
            nextActivationTimeByAccountId = new IntHashMap<>(1);
        }

        Long time = nextActivationTimeByAccountId.get(accountId);
        // Keeps the earliest time. With 500 stored for an account, setting 300 replaces it, while
        // setting 800 leaves 500.
        if (time == null || nextActivationTime < time) {
            nextActivationTimeByAccountId.put(accountId, nextActivationTime);
        }
    }
}
