/*
 * Abstract debugging facility stored per context under KEY. It exposes toggles for option-class
 * loading and display, garbage collection, and integer-keyed properties read with get and set with
 * change. Agents attach through registerAgent and unregisterAgent. A process-wide flag records
 * whether debugging is enabled, and nested helpers take snapshots of JVM memory and per-stream
 * network statistics.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.StreamStatistics;

import java.awt.event.ActionEvent;

public abstract class Debugger {
    public static final PropertyKey<Debugger> KEY = new PropertyKey<Debugger>(Debugger.class);
    public abstract boolean isFullOptionClassLoading();

    public abstract void setFullOptionClassLoading(boolean loaded);

    public abstract boolean isFullOptionClassDisplaying();

    public abstract void setFullOptionClassDisplaying(boolean displayed);

    public abstract void gc();

    public abstract Object get(int pid);

    public abstract boolean getBoolean(int pid);

    public abstract void change(int pid, Object value);

    public abstract void actionPerformed(ActionEvent e);

    protected abstract void registerAgent(DebuggerAgent agent);

    protected abstract void unregisterAgent(DebuggerAgent agent);

    public static final int QUOTE_LOAD_MODE = 1;
    public static final int QUOTE_DISPLAY_MODE = 2;
    public static final int MEMORY = 3;
    public static final int GRAPHS = 4;
    public static final int NET_STATS = 5;

    public static Debugger lookup(ContextDescriptor cd) {
        // Reads whatever Debugger is stored in cd under KEY.
        return KEY.getValue(cd);
    }

    public static boolean isDebugEnabled() {
        return is_debug_enabled;
    }

    public static void setDebugEnabled(boolean enable) {
        is_debug_enabled = enable;
    }

    /**
     * Static, so one flag covers every context and every Debugger instance.
     */
    protected static boolean is_debug_enabled;

    public static class Memory {
        public long total, free, used;

        /**
         * Takes a snapshot of the Runtime figures; used is derived as total minus free. Example: a
         * total of 512 MB and 200 MB free gives 312 MB used.
         */
        public void update() {
            Runtime runtime = Runtime.getRuntime();
            total = runtime.totalMemory();
            free = runtime.freeMemory();
            used = total - free;
        }
    }

    /**
     * Holds a cached copy of one StreamStatistics' counters plus its two names. The getters return
     * the last snapshot, which is all zeros until update is first called.
     */
    public static class NetStats {
        private final StreamStatistics streamStat;
        private final String name;
        private final String guiName;
        private long currentThroughput;
        private long lastMinute;
        private long total;

        public NetStats(String name, String guiName, StreamStatistics streamStat) {
            this.name = name;
            this.guiName = guiName;
            this.streamStat = streamStat;
        }

        public String getName() {
            return name;
        }

        public String getGuiName() {
            return guiName;
        }

        public long getCurrentThroughput() {
            return currentThroughput;
        }

        public long getLastMinute() {
            return lastMinute;
        }

        public long getTotal() {
            return total;
        }

        public void update() {
            lastMinute = streamStat.getLastMinute();
            total = streamStat.getTotal();
            currentThroughput = streamStat.getCurrentThroughput();
        }
    }

    public interface Listener {
        void debugPropertyChanged(int pid, Object old_value, Object new_value);
    }
}
