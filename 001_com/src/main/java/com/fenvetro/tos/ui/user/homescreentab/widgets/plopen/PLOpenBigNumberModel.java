/*
 * Adapts the P/L Open figures to the big-number widget model. The metric list supplies the keys
 * that are shown, and a metric-to-value map supplies each key's PLOpenValue. Setting the map fires
 * a value change for each of its keys. Setting a different metric list fires a keys change.
 * Clicking any metric runs the activity-and-position action and reports an analytics event.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.plopen;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class PLOpenBigNumberModel extends BaseBigNumberModel<PLOpenMetric, String, PLOpenValue> {
    private final ContextDescriptor cd;
    private final AnalyticsReporter reporter;
    /**
     * Starts as an empty list, so getKeys returns an empty list rather than null before setMetrics
     * is first called.
     */
    private List<PLOpenMetric> metrics = Collections.emptyList();
    private Map<PLOpenMetric, PLOpenValue> metricToValue;

    PLOpenBigNumberModel(ContextDescriptor cd) {
        this.cd = cd;
        this.reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
    }

    public void setMetricToValue(Map<PLOpenMetric, PLOpenValue> metricToValue) {
        this.metricToValue = metricToValue;
        // Fires for every key in the map, including metrics that are not in the current key list.
        metricToValue.keySet().forEach(this::fireValueChanged);
    }

    public void setMetrics(List<PLOpenMetric> metrics) {
        // List.equals compares the lists element by element in order, so passing an equal list
        // fires no keys change.
        if (Objects.equals(this.metrics, metrics)) {
            return;
        }
        this.metrics = metrics;
        fireKeysChanged();
    }

    @Override
    public List<PLOpenMetric> getKeys() {
        return metrics;
    }

    @Override
    public String getTitle(PLOpenMetric key) {
        return key.getTitle();
    }

    @Override
    public PLOpenValue getValue(PLOpenMetric key) {
        return metricToValue.get(key);
    }

    @Override
    public boolean hasAction(PLOpenMetric key) {
        // Every metric is clickable, and each click runs the same action in executeAction.
        return true;
    }

    @Override
    public void executeAction(PLOpenMetric key) {
        // The key is ignored, so both metrics open the same layout and send the same report.
        ActionRegistry.executeAction(cd, LayoutType.ACTIVITY_AND_POSITION.getActionKey(), null);
        reporter.report("dock", "widget", "widget activity", "PL Open", "activity and positions");
    }
}
