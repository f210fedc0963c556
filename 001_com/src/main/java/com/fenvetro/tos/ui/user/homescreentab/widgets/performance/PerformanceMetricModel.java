/*
 * Keeps a current text and highlight flag for each performance figure and serves them to a
 * big-number panel, in the order given by the chosen metrics list. Values are pushed in from three
 * sources: debugger events bring memory and network figures, connection-time and server-time
 * property events bring session length and ping, and CPU load is sampled from the JVM's operating
 * system bean on each debugger event. Every update stores a pair in the map and then fires a
 * change for that metric. Metrics never updated read as N_A.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.performance;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.monitoring.PingStatistics;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeIntervalFormatter;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;
import com.fenvetro.tos.ui.user.util.Debugger;
import com.fenvetro.tos.ui.user.util.DebuggerAgent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.util.Pair;
import com.fenvetro.util.SnapshotReport;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class PerformanceMetricModel
    extends BaseBigNumberModel<PerformanceMetric, String, Pair<String, Boolean>>
    implements PropertyListener, Debugger.Listener {

    private static final String LESS_THAN_A_MINUTE =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.LessThanAMinute",
            "Less than a minute");

    /**
     * Filled with a long through %d, e.g. 100 gives "100kb/s".
     */
    private static final String FORMAT_KBPS =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.KBpS",
            "%dkb/s");

    private static final String FORMAT_MS =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.performance.ms",
            "%dms");

    /**
     * Durations under 60000 ms are shown as LESS_THAN_A_MINUTE instead of a figure.
     */
    private final static TimeIntervalFormatter FORMATTER = new TimeIntervalFormatter.Builder()
        .setLabels(TimeIntervalFormatter.SHORT)
        .setRoundThreshold(86400000L) // one day
        .setNowThreshold(60000L) // one minute
        .setOnNow(LESS_THAN_A_MINUTE)
        .setPattern("%s")
        .build();

    /**
     * Shown until setMetrics supplies another list.
     */
    private static final List<PerformanceMetric> DEFAULT = Arrays.asList(
        PerformanceMetric.USED_MEMORY,
        PerformanceMetric.FREE_MEMORY,
        PerformanceMetric.CPU_LOAD,
        PerformanceMetric.PING
    );

    /**
     * Shown for a metric with no reading yet; the false flag keeps it in normal colour.
     */
    private static final Pair<String, Boolean> N_A = new Pair(Numeric.N_A, false);

    private final ContextDescriptor cd;

    /**
     * Holds the last pair stored per metric; a metric gets an entry only once one of the update
     * methods sets it.
     */
    private final Map<PerformanceMetric, Pair<String, Boolean>> model =
        new EnumMap<>(PerformanceMetric.class);

    private List<PerformanceMetric> metrics = DEFAULT;

    private final AnalyticsReporter reporter;

    /**
     * Listens to connection time, server time and the debugger agent; these callbacks are the only
     * path by which values arrive.
     */
    PerformanceMetricModel(ContextDescriptor cd) {
        this.cd = cd;
        this.reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");

        DebuggerAgent agent =  new DebuggerAgent(cd);

        cd.addAndFireListener(ConnectionStatus.CONNECTION_TIME_KEY, this);
        cd.addAndFireListener(ServerTime.KEY, this);
        agent.setListener(this);
    }

    /**
     * Listeners get a keys change only when the list differs by equals; the caller's list is kept
     * as given.
     */
    public void setMetrics(List<PerformanceMetric> metrics) {
        if (Objects.equals(this.metrics, metrics)) {
            return;
        }
        this.metrics = metrics;
        fireKeysChanged();

    }

    public List<PerformanceMetric> getMetrics() {
        return metrics;
    }

    @Override
    public List<PerformanceMetric> getKeys() {
        return metrics;
    }

    @Override
    public String getTitle(PerformanceMetric key) {
        return key.getLabel();
    }

    @Override
    public Pair<String, Boolean> getValue(PerformanceMetric key) {
        // Falls back to N_A for metrics not yet measured.
        return model.getOrDefault(key, N_A);
    }

    @Override
    public boolean hasAction(PerformanceMetric key) {
        return true;
    }

    @Override
    public void executeAction(PerformanceMetric key) {
        // Every metric opens the same system layout action; the key only changes the label sent to
        // analytics.
        ActionRegistry.executeAction(cd, LayoutType.SYSTEM.getActionKey(), null);
        reporter.report("dock", "widget", "widget activity", "Performance", key.getLabel());
    }

    // Debugger.Listener

    @Override
    public void debugPropertyChanged(int pid, Object oldValue, Object newValue) {

        // 3 carries memory usage, 5 carries network statistics
        if (pid == 3) {
            updateMemory((Debugger.Memory) newValue);
        } else if (pid == 5) {
            updateNet((Debugger.NetStats[]) newValue);
        }
        // Runs on every debugger event whatever the pid, so CPU load and connection time refresh
        // at the debugger's event rate.
        updateCPU();
        updateConnectionTime();
    }

    // PropertyListener

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Keys are compared by identity against the two registered keys.
        if (key == ConnectionStatus.CONNECTION_TIME_KEY) {
            updateConnectionTime();
        } else if (key == ServerTime.KEY) {
            updatePing();
        }
    }

    /**
     * Needs at least three entries: index 1 gives throughput and index 2 the total quotes count.
     */
    private void updateNet(Debugger.NetStats[] net) {

        // Integer division by 128, e.g. a last-minute value of 12800 shows "100kb/s".
        putMetric(
            PerformanceMetric.THROUGHPUT,
            String.format(FORMAT_KBPS, net[1].getLastMinute() / 128),
            false
        );
        // Fired after the put, so listeners read the new value.
        fireValueChanged(PerformanceMetric.THROUGHPUT);

        putMetric(
            PerformanceMetric.QUOTES_RECEIVED,
            Long.toString(net[2].getTotal()),
            false
        );
        fireValueChanged(PerformanceMetric.QUOTES_RECEIVED);
    }

    private void updateMemory(Debugger.Memory memory) {

        // With free and used both zero the ratio is NaN, which fails the comparison, so no
        // highlight.
        long all = memory.free + memory.used;

        // e.g. used 900 and free 100 gives 0.9, so both memory figures are highlighted.
        boolean overflow = (double) memory.used / all > 0.8;

        putMetric(
            PerformanceMetric.FREE_MEMORY,
            SnapshotReport.memoryFormat(memory.free),
            overflow
        );
        fireValueChanged(PerformanceMetric.FREE_MEMORY);

        putMetric(
            PerformanceMetric.USED_MEMORY,
            SnapshotReport.memoryFormat(memory.used),
            overflow
        );
        fireValueChanged(PerformanceMetric.USED_MEMORY);
    }

    private void updateCPU() {

        OperatingSystemMXBean operatingSystemMXBean =
            (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

        // Reported as a fraction, e.g. 0.456 shows "46%" and is highlighted because it exceeds
        // 0.3.
        double cpuTime = operatingSystemMXBean.getSystemCpuLoad();

        putMetric(
            PerformanceMetric.CPU_LOAD,
            Long.toString(Math.round(cpuTime * 100)) + "%",
            cpuTime > 0.3
        );
        fireValueChanged(PerformanceMetric.CPU_LOAD);
    }

    private void updatePing() {

        PingStatistics stats = ServerTime.getPingStatistics(cd);

        // With no statistics the previous ping value, or N_A, stays shown.
        if (stats != null) {
            // The average, e.g. 150 gives "150ms" and is highlighted because it exceeds 120.
            long ping = stats.getDurationToServer().avg;

            putMetric(
                PerformanceMetric.PING,
                String.format(FORMAT_MS, ping),
                ping > 120
            );
            fireValueChanged(PerformanceMetric.PING);
        }
    }

    private void updateConnectionTime() {

        Long connectionStarted = ConnectionStatus.CONNECTION_TIME_KEY.getValue(cd);

        // Before a start time is known, CONNECTION_TIME keeps its previous value.
        if (connectionStarted == null) {
            return;
        }

        // Elapsed milliseconds since the connection started, measured on the local clock.
        long connTime = System.currentTimeMillis() - connectionStarted;

        putMetric(
            PerformanceMetric.CONNECTION_TIME,
            FORMATTER.format(connTime),
            false
        );
        fireValueChanged(PerformanceMetric.CONNECTION_TIME);
    }

    private void putMetric(PerformanceMetric metric, String label, boolean overflow) {
        // Replaces any earlier pair; callers fire the change themselves.
        model.put(metric, new Pair<>(label, overflow));
    }
}
