/*
 * Adapts BPCashWidgetModel to the big-number display. The keys are the chosen metrics, titles are
 * the metric labels, and values are fetched from the widget model on each request. An account
 * change in the widget model fires a value-changed event for every current key, while a new metric
 * list fires a keys-changed event instead. Clicking any metric opens the account statement and
 * reports an analytics event.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

class BPCashBigNumberModel extends BaseBigNumberModel<AccountDisplayingRule, String, BPCashValue> {
    private final ContextDescriptor cd;
    private final BPCashWidgetModel model;
    private final AnalyticsReporter reporter;

    private List<AccountDisplayingRule> metrics = Collections.emptyList();

    public BPCashBigNumberModel(ContextDescriptor cd, BPCashWidgetModel model) {
        this.cd = cd;
        this.model = model;
        reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
        // Account updates become per-key value events, so only the values are redrawn and the key
        // list stays as it is.
        model.addChangeListener(this::fireValuesChanged);
    }

    /**
     * Uses element-by-element list equality, so re-applying the same selection causes no key
     * rebuild.
     */
    public void setMetrics(List<AccountDisplayingRule> metrics) {
        if (Objects.equals(this.metrics, metrics)) {
            return;
        }
        this.metrics = metrics;
        fireKeysChanged();
    }

    @Override
    public List<AccountDisplayingRule> getKeys() {
        return metrics;
    }

    @Override
    public String getTitle(AccountDisplayingRule key) {
        return key.getLabel();
    }

    @Override
    public BPCashValue getValue(AccountDisplayingRule key) {
        return model.getValue(key);
    }

    @Override
    public boolean hasAction(AccountDisplayingRule key) {
        // Every metric is clickable, and all of them lead to the same account-statement action.
        return true;
    }

    @Override
    public void executeAction(AccountDisplayingRule key) {
        ActionRegistry.executeAction(cd, LayoutType.ACCOUNT_STATEMENT.getActionKey(), null);

        reporter.report("dock", "widget", "widget activity", "BP-Cash Available", "account statement");
    }

    private void fireValuesChanged() {
        getKeys().forEach(this::fireValueChanged);
    }
}
