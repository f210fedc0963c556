/*
 * Collects client diagnostics into a map of numbered properties and passes every change to the
 * registered agents. Construction registers the instance and four stream statistics on the
 * context. It seeds properties 1 and 2 with false, 3 with the memory snapshot, 4 with the two
 * graphs and 5 with the network counters, then starts a 250 ms timer. Each tick refreshes memory,
 * adds graph points and updates counters once per new second, and writes a debug summary about
 * once a minute. Reads and writes of the map share the instance lock, and agent callbacks run
 * outside it.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.StreamStatistics;
import com.fenvetro.util.LongHashMap;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class DebuggerImpl extends Debugger implements ActionListener {
    @NonNls
    private static final Logging log = Logging.getLogging(DebuggerImpl.class);

    private static final String USED_MEMORY = LocalizerHook.getString_u("clientbase.util.DebuggerImpl.UsedMemory", "Used memory, MB");
    private static final String THROUGHPUT = LocalizerHook.getString_u("clientbase.util.DebuggerImpl.Throughput", "Throughput, kB/s");
    @NonNls
    private static final String DATA_SENT = " Data sent, bytes ";
    private static final String DATA_SENT_GUI = LocalizerHook.getString_u("clientbase.util.DebuggerImpl.DataSentGui", " Data sent, bytes ");
    @NonNls
    private static final String DATA_RECEIVED = " Data received, bytes ";
    private static final String DATA_RECEIVED_GUI = LocalizerHook.getString_u("clientbase.util.DebuggerImpl.DataReceivedGui", " Data received, bytes ");
    @NonNls
    private static final String QUOTES_RECEIVED = " Quotes received ";
    private static final String QUOTES_RECEIVED_GUI = LocalizerHook.getString_u("clientbase.util.DebuggerImpl.QuotesReceivedGui", " Quotes received ");

    @Override
    public boolean isFullOptionClassLoading() {
        return getBoolean(1);
    }

    @Override
    public void setFullOptionClassLoading(boolean flag) {
        change(1, flag);
    }

    @Override
    public boolean isFullOptionClassDisplaying() {
        return getBoolean(2);
    }

    @Override
    public void setFullOptionClassDisplaying(boolean flag) {
        change(2, flag);
    }

    private static final List<PropertyKey<StreamStatistics>> STATISTIC_KEYS =
            Arrays.asList(
                    StreamStatistics.DATA_SENT,
                    StreamStatistics.DATA_RECEIVED,
                    StreamStatistics.QUOTES_RECEIVED,
                    StreamStatistics.SUBSCRIPTION_SENT);

    /**
     * One minute in milliseconds. actionPerformed calls dumpLog once more than this has passed
     * since the previous dump.
     */
    protected static final long LOG_DUMP_PERIOD = 60 * 1000;

    private final LongHashMap<Object> props = new LongHashMap<>();
    private final Set<DebuggerAgent> agents = new HashSet<>();
    protected final Memory memory = new Memory();
    /**
     * Index 0 plots used memory and index 1 plots combined sent and received throughput.
     * actionPerformed relies on this order.
     */
    protected final Graph[] graphs = {new Graph(USED_MEMORY, Color.green), new Graph(THROUGHPUT, Color.red)};
    protected final NetStats[] netStats;
    /**
     * Holds only the sent and received byte streams, which are summed each second for the
     * throughput graph. Quote counts are left out.
     */
    protected final StreamStatistics[] bytesStats;
    protected Timer timer;
    /**
     * Whole seconds of the last graph point, so points are added at most once per second even
     * though the timer fires every 250 ms.
     */
    protected long lastGraphSec = System.currentTimeMillis() / 1000;
    protected long lastLogDump = System.currentTimeMillis();
    /**
     * Totals from the previous logged dump, index-aligned with netStats, used to print how much
     * each counter grew since then.
     */
    protected long[] lastLogValues;

    public DebuggerImpl(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, this);
        for (PropertyKey<StreamStatistics> key : STATISTIC_KEYS) {
            cd.bind(key);
            key.setValue(cd, new StreamStatistics());
        }
        netStats = new NetStats[] {
            new NetStats(DATA_SENT, DATA_SENT_GUI, StreamStatistics.DATA_SENT.getValue(cd)),
            new NetStats(DATA_RECEIVED, DATA_RECEIVED_GUI, StreamStatistics.DATA_RECEIVED.getValue(cd)),
            new NetStats(QUOTES_RECEIVED, QUOTES_RECEIVED_GUI, StreamStatistics.QUOTES_RECEIVED.getValue(cd)),
        };
        bytesStats = new StreamStatistics[] {
            StreamStatistics.DATA_SENT.getValue(cd),
            StreamStatistics.DATA_RECEIVED.getValue(cd)
        };
        lastLogValues = new long[netStats.length];
        // Seeds the map before the timer starts. The agent set is still empty at this point, so no
        // callbacks fire.
        change(1, Boolean.FALSE);
        change(2, Boolean.FALSE);
        change(3, memory);
        change(4, graphs);
        change(5, netStats);
        // Timer events are handled in actionPerformed, which ignores events from any other source.
        timer = Threads.createTimer(250, this);
        timer.start();
    }

    @Override
    protected void registerAgent(DebuggerAgent agent) {
        agents.add(agent);
    }

    @Override
    protected void unregisterAgent(DebuggerAgent agent) {
        agents.remove(agent);
    }

    @Override
    public void gc() {
        Runtime runtime = Runtime.getRuntime();
        long time = System.currentTimeMillis();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        // Totals are read before gc so the debug line can show each figure as before -> after.
        runtime.gc();
        memory.update();
        long total2 = memory.total;
        long free2 = memory.free;
        if (log.debugEnabled()) {
            log.debug("Garbage collected in " + (System.currentTimeMillis() - time) + "ms: total " + memoryFormat(total) + " -> " + memoryFormat(total2) +
                    ", used " + memoryFormat(total - free) + " -> " + memoryFormat(total2 - free2) +
                    ", free " + memoryFormat(free) + " -> " + memoryFormat(free2));
        }
        change(3, memory);
    }

    @Override
    public synchronized Object get(int pid) {
        return props.get(pid);
    }

    @Override
    public synchronized boolean getBoolean(int pid) {
        // Unboxes whatever is stored under the id. Ids 1 and 2 hold Booleans from construction
        // onward.
        return (Boolean) props.get(pid);
    }

    @Override
    public void change(int pid, Object newValue) {
        Object oldValue;
        synchronized (this) {
            // put returns the previous value, which agents receive together with the new one.
            // Agents are notified only after the lock is released.
            oldValue = props.put(pid, newValue);
        }
        for (DebuggerAgent agent : agents)
            agent.processDebug(pid, oldValue, newValue);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == timer) {
            memory.update();
            change(3, memory);
            long sec = System.currentTimeMillis() / 1000;
            // The timer ticks about four times per second, and only the first tick whose second
            // exceeds lastGraphSec adds points.
            if (sec > lastGraphSec) {
                // Used bytes divided by 100000, so 250,000,000 bytes gives 2500. The same value
                // fills any skipped seconds on this graph.
                int mu = (int) (memory.used / 100000);
                graphs[0].addPoint(sec, mu, mu);
                long tp = 0;
                for (int i = bytesStats.length; --i >= 0;)
                    tp += bytesStats[i].getCurrentThroughput();
                // Skipped seconds on this graph are filled with 0 rather than with the new value.
                graphs[1].addPoint(sec, (int) (tp / 100), 0);
                lastGraphSec = sec;
                change(4, graphs);
                // Counters are updated on the same per-second cadence as the graphs, then
                // published as property 5.
                for (int i = netStats.length; --i >= 0;)
                    netStats[i].update();
                change(5, netStats);
            }
            if (System.currentTimeMillis() - lastLogDump > LOG_DUMP_PERIOD) {
                dumpLog();
                // Reset after every period, even when debug logging is off and dumpLog writes
                // nothing.
                lastLogDump = System.currentTimeMillis();
            }
        }
    }

    private void dumpLog() {
        if (log.debugEnabled()) {
            Debugger.Memory memory = (Debugger.Memory)get(3);
            log.debug("Total: " + memoryFormat(memory.total) +
                            ", Used: " + memoryFormat(memory.used) +
                            ", Free: " + memoryFormat(memory.free));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < netStats.length; i++) {
                long v = netStats[i].getTotal();
                if (i != 0)
                    sb.append(", ");
                sb.append(netStats[i].getName()).append(": ").append(v);
                // Delta since the last dump that actually logged, because lastLogValues only
                // changes when debug is enabled.
                sb.append("(+").append(v - lastLogValues[i]).append(')');
                lastLogValues[i] = v;
            }
            log.debug(sb.toString());
        }
    }

    private static String memoryFormat(long amount) {
        // Rounds bytes to the nearest 1024-byte kilobyte. 1,050,000 bytes gives 1025, printed as
        // 1,025K, and 500,000 gives 488K.
        amount = (amount + 512) / 1024; // K
        if (amount < 1000)
            return Integer.toString((int) amount) + "K";
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toString((int) (amount / 1000))).append(',');
        String s = Integer.toString((int) (amount % 1000));
        // Pads the remainder to three digits, so 1025 becomes 1,025K rather than 1,25K.
        for (int i = s.length(); ++i <= 3;)
            sb.append('0');
        sb.append(s).append('K');
        return sb.toString();
    }

    /**
     * Fixed window of one value per second, with the newest value always in the last slot.
     */
    public static class Graph {
        public final String name;
        public final Color color;
        public final int[] y;

        private long lastPointSec;

        public Graph(String name, Color color) {
            this.name = name;
            this.color = color;
            // 1800 slots hold 30 minutes at one point per second.
            this.y = new int[1800];
            this.lastPointSec = System.currentTimeMillis() / 1000;
        }

        public void addPoint(long sec, int yValue, int yMissedValues) {
            // A gap of a full window or more overwrites every slot with the filler value.
            if (sec >= lastPointSec + y.length) {
                for (int i = y.length; --i >= 0;)
                    y[i] = yMissedValues;
            } else if (sec > lastPointSec) {
                int shift = (int) (sec - lastPointSec);
                // Example: a shift of 3 moves all values left by three. The loop then fills slots
                // length-3 and length-2 with the filler, and the last slot gets yValue.
                System.arraycopy(y, shift, y, 0, y.length - shift);
                for (; --shift > 0;)
                    y[y.length - 1 - shift] = yMissedValues;
            }
            lastPointSec = sec;
            y[y.length - 1] = yValue;
        }
    }
}
