/*
 * Samples JVM and Swing event-thread health about once a second into a ring of 1000 snapshots, and
 * turns long event-thread stalls into thread dumps and a freeze report dialog. A daemon thread
 * builds each snapshot from heap, GC and CPU data plus paint and validate timings that a
 * replacement RepaintManager accumulates. It then posts a task through Threads.invokeLater, and
 * that task fills in the snapshot's delay, so a run of snapshots still holding DELAY_UNKNOWN means
 * the posted tasks have not run. State is shared through static fields, mostly guarded by LOCK.
 * startMonitor starts sampling, while freeze detection stays off until freezeDetectionStart is set
 * through startFreezeDetection or enableFreezeDetection. updateReport and getCpuTime read the ring
 * to derive loads over time windows.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ErrorReport;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.user.centrals.error.ErrorReportCentral;
import com.fenvetro.util.JvmStateSnapshot;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.SnapshotReport;
import com.fenvetro.util.ThreadDumpCommon;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.RepaintManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PerformanceMonitor extends Thread {

    private static final String SEND_REPORT_TO_THE_DEVELOPMENT_TEAM = LocalizerHook.getString_u("userbase.util.PerformanceMonitor.SendReportToTheDevelopmentTeam", "Send report to the development team");
    private static final String CONTINUE = LocalizerHook.getString_u("userbase.util.PerformanceMonitor.Continue", "Continue");
    private static final String PERFORMANCE_PROBLEM_WAS_DETECTED = LocalizerHook.getString_u("userbase.util.PerformanceMonitor.PerformanceProblemWasDetected", "Performance problem was detected.");
    private static final String PERFORMANCE_PROBLEM = LocalizerHook.getString_u("userbase.util.PerformanceMonitor.PerformanceProblem", "Performance problem");
    private static final Icon PERFORMANCE_ERROR_ICON = new SeahorseSVGIcon(new SVGGetter("icon_error_report", true), 3f, 3f);

    /**
     * When this system property is true, run writes one log line per snapshot to performance.log
     * in the working directory, and the file is truncated when the monitor starts.
     */
    private static final boolean PERFORMANCE_LOG_ALWAYS = Boolean.getBoolean("performance.log.always");
    private static final @NonNls String PERFORMANCE_LOG_FILE = "performance.log";
    private static final @NonNls String PERFORMANCE_MONITOR = "PerformanceMonitor";

    private static final long SNAPSHOT_PERIOD = 1000L;
    /**
     * checkThreshold divides these by SNAPSHOT_PERIOD, so 1000 ms examines the last 2 snapshots,
     * 5000 ms the last 6 and the default 15 s freeze threshold the last 16.
     */
    private static final long AWT_DUMP_THRESHOLD = 1000L;
    private static final long FULL_DUMP_THRESHOLD = 5000L;
    /**
     * The property is in seconds and defaults to 15, so the result is 15000 ms.
     */
    private static final long FREEZE_THRESHOLD = Integer.getInteger("performancemonitor.freeze.threshold", 15) * 1000L;

    /**
     * When set, enableFreezeDetection ignores its pause and re-arms one period later, and
     * showFreezeDialog leaves detection enabled after a freeze.
     */
    private static final boolean CONTROL_FREEZE_DETECT_START_TIME = Boolean.getBoolean("control.freeze.detect.start.time");

    private static final long FREEZE_DETECTION_PAUSE = 3600000L; // 1h


    // ========== Fields  ==========

    private static final @NonNls Logging log = Logging.getLogging(PerformanceMonitor.class);

    /**
     * Guards cd, monitor, lastId, the ring slots, freezeDetectionStart updates and the paint and
     * validate counters shared with the repaint manager.
     */
    private static final Object LOCK = new Object();

    private static final @NonNls String SEC_SYMBOL = "s";

    private static PerformanceMonitor monitor;
    private static ContextDescriptor cd;
    /**
     * checkThreshold ignores snapshots taken before this time, so Long.MAX_VALUE means freeze
     * detection is off.
     */
    private static long freezeDetectionStart = Long.MAX_VALUE;

    // ========== Set/get methods ==========

    private static ContextDescriptor getContextDescriptor() {
        synchronized (LOCK) {
            return cd;
        }
    }

    public static void setContextDescriptor(@NotNull ContextDescriptor cd) {
        synchronized (LOCK) {
            PerformanceMonitor.cd = cd;
        }
    }

    /**
     * Only the first call starts the thread and installs the monitoring repaint manager, and later
     * calls return at once.
     */
    public static void startMonitor() {
        synchronized (LOCK) {
            if (monitor != null)
                return;
            monitor = new PerformanceMonitor();
            monitor.start();
            RepaintManager.setCurrentManager(new MonitoringRepaintManager());
        }
    }

    // ========== Snapshot collection

    private static final byte[] EMPTY_DUMP = new byte[0];
    /**
     * An awtDelay of DELAY_UNKNOWN marks a snapshot whose posted event-thread task has not run
     * yet.
     */
    private static final long DELAY_UNKNOWN = -1;

    /**
     * Slots are indexed by id % SHOTS. Ids below SHOTS belong to the placeholders from the static
     * block, and the checks for id >= SHOTS skip them.
     */
    private static final int SHOTS = 1000;
    private static final Snapshot[] SNAPSHOTS = new Snapshot[SHOTS];
    private static int lastId;
    /**
     * Several readers use this without taking LOCK and copy it into a local first, so they work on
     * one consistent snapshot.
     */
    private static Snapshot lastSnapshot; // snapshot with highest id
    private static Thread awtThread;

    public static void startFreezeDetection() {
        startFreezeDetection(0L);
    }

    /**
     * Starts another hibernate detector thread on every call before arming detection after the
     * given pause.
     */
    public static void startFreezeDetection(final long delay) {
        startHibernateDetector();
        synchronized (LOCK) {
            enableFreezeDetection(delay);
        }
    }

    /**
     * Wakes every 5 s. If the wall clock jumped more than 30 s between wakes, it assumes the
     * process was suspended and, if detection is armed, pushes its start 180 s (6 × 30 s) ahead.
     * This keeps the stale snapshots around the resume from reading as a freeze.
     */
    private static void startHibernateDetector() {
        log.debug("Starting Hibernate detector...");
        new Thread(() -> {
            final long period = 5000L;
            final long maxPeriod = 30000L;
            long prevTime = System.currentTimeMillis();
            while (true) {
                try {
                    Thread.sleep(period);
                } catch (InterruptedException e) {
                    log.error("PerformanceHibernateDetector", e);
                    // An interrupt ends the detector thread with an exception after logging it.
                    throw new IllegalStateException(e);
                }
                final long now = System.currentTimeMillis();
                if (now - prevTime > maxPeriod) {
                    log.info("Hibernate detected");
                    if (freezeDetectionStart < Long.MAX_VALUE) {
                        enableFreezeDetection(6 * maxPeriod);
                    }
                }
                prevTime = now;
            }
        }, "PerformanceHibernateDetector").start();
    }

    /**
     * As a daemon it does not keep the JVM alive, and the maximum priority helps it keep sampling
     * while other threads are busy.
     */
    private PerformanceMonitor() {
        super(PERFORMANCE_MONITOR);
        setDaemon(true);
        setPriority(MAX_PRIORITY);
    }

    @Override
    public void run() {
        PrintWriter out = null;
        if (PERFORMANCE_LOG_ALWAYS)
            try {
                out = new PrintWriter(new FileWriter(PERFORMANCE_LOG_FILE), true);
            } catch (IOException e) {
                log.error("Cannot write to " + PERFORMANCE_LOG_FILE, e);
            }
        Snapshot ps = null;
        while (true)
            try {
                // On the first pass ps is null, so the first log line compares the snapshot with
                // itself.
                final Snapshot s = createSnapshot(System.currentTimeMillis());
                if (out != null) {
                    if (ps == null)
                        ps = s;
                    writePerformanceLogLine(out, ps, s);
                    ps = s;
                }
                sleep(SNAPSHOT_PERIOD);
            } catch (Throwable t) {
                try {
                    log.error("Error during monitoring:", t);
                } catch (Throwable ignored) {}
            }
    }

    /**
     * One sample: JVM data from the superclass plus event-thread CPU time, delay and location, and
     * paint and validate totals and per-period maxima in milliseconds.
     */
    private static final class Snapshot extends JvmStateSnapshot {
        int id;
        long awtTime; // CPU time of the AWT thread
        long awtDelay = DELAY_UNKNOWN; // in milliseconds
        Thread awtThread = Thread.currentThread();
        String awtLocation = "";
        boolean inPaint;
        long paintTime;
        long paintTimeMax;
        boolean inValidate;
        long validateTime;
        long validateTimeMax;
        /**
         * Stays empty unless runDiagnostic attaches a dump because a threshold was reached.
         */
        byte[] threadDump = EMPTY_DUMP;

        private Snapshot(long time) {
            super(time, true);
        }
    }

    static {
        // Fills every slot with placeholders with ids 0 to 999, so lastId ends at 999 and the
        // first real snapshot gets id 1000, which is SHOTS.
        for (int i = 0; i < SHOTS; i++) {
            Snapshot s = new Snapshot(System.currentTimeMillis());
            lastId = i;
            s.id = i;
            s.awtDelay = 0; // prevents freeze dialog when app is frozen before notifications stop updating
            SNAPSHOTS[i] = s;
            lastSnapshot = s;
        }
        awtThread = Thread.currentThread(); // is probably overwritten right after startup
    }

    public static byte[] createThreadDump() {
        return createThreadDump(true, null);
    }

    /**
     * A full dump covers all threads without lock details, and otherwise only the current AWT
     * thread at full stack depth. When a snapshot is given, it also stores the AWT thread's
     * location taken from the dumped stack.
     */
    private static byte[] createThreadDump(boolean full, Snapshot snapshot) {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintWriter pw = new PrintWriter(baos);
        ThreadInfo[] tis = full ?
                threadMXBean.dumpAllThreads(false, false) :
                new ThreadInfo[] { threadMXBean.getThreadInfo(awtThread.getId(), Integer.MAX_VALUE) };
        ThreadDumpCommon.printThreadDumps(pw::println, tis);
        pw.flush();
        if (snapshot != null) {
            final String awtLocation = resolveAwtThreadLocation(tis, awtThread.getId());
            if (awtLocation != null) {
                snapshot.awtLocation = awtLocation;
            }
        }
        return baos.toByteArray();
    }

    /**
     * Returns null when the array holds no entry for the AWT thread, so the snapshot keeps its
     * previous location.
     */
    private static String resolveAwtThreadLocation(ThreadInfo[] tis, long awtThreadId) {
        for (ThreadInfo ti : tis) {
            if (ti.getThreadId() == awtThreadId) {
                return resolveAwtThreadLocation(ti.getStackTrace());
            }
        }
        return null;
    }

    /**
     * Skips Object.wait and Thread.sleep frames, so a stack of Object.wait above
     * EventQueue.getNextEvent yields "java.awt.EventQueue.getNextEvent". Returns null when the
     * stack has only such frames or is empty.
     */
    private static String resolveAwtThreadLocation(final StackTraceElement[] stacktrace) {
        for (StackTraceElement line : stacktrace) {
            final String s = line.toString();
            if (!s.startsWith("java.lang.Object.wait") && !s.startsWith("java.lang.Thread.sleep")) {
                return line.getClassName() + '.' + line.getMethodName();
            }
        }
        return null;
    }

    // CPU load per processor over the last snapshot period
    public static double getCpuTime() {
        // Uses the oldest real snapshot no more than one period before the last, divides the
        // CPU-time delta by the processor count and by the wall-time delta, and returns 0 when no
        // older snapshot qualifies.
        final int cpus = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
        final Snapshot last = lastSnapshot;
        Snapshot first = last;
        for (Snapshot s : SNAPSHOTS) {
            if (s.id >= SHOTS && s.id < first.id && s.time <= last.time && s.time >= last.time - SNAPSHOT_PERIOD)
                first = s;
        }
        final long time = last.time - first.time;
        return time == 0L ? 0.0 : (double)(last.cpu_time - first.cpu_time) / cpus / time;
    }

    /**
     * Any failure is logged, so the report may keep only the properties set before the failure.
     */
    public static void updateReport(ErrorReportBuilder report) {
        try {
            final int cpus = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
            report.setProperty("cpu.availableProcessors", String.valueOf(cpus));
            report.setProperty("time.start", ThreadDumpCommon.formatTime(ManagementFactory.getRuntimeMXBean().getStartTime()));
            report.setProperty("time.uptime", ErrorReportBuilder.formatTimeInterval(ManagementFactory.getRuntimeMXBean().getUptime()));
            final Snapshot last = lastSnapshot;
            updateMemory(report, "memory.heap", last.heap);
            updateMemory(report, "memory.nonheap", last.non_heap);
            report.setProperty("gc.count", String.valueOf(last.gc_count));
            report.setProperty("gc.time", ErrorReportBuilder.formatTimeInterval(last.gc_time));
            // The process CPU time is divided by the processor count to give a per-processor
            // figure.
            report.setProperty("cpu.time", ErrorReportBuilder.formatTimeInterval(last.cpu_time / cpus));
            report.setProperty("awt.time", ErrorReportBuilder.formatTimeInterval(last.awtTime));
            report.setProperty("paint.time", ErrorReportBuilder.formatTimeInterval(last.paintTime));
            report.setProperty("validate.time", ErrorReportBuilder.formatTimeInterval(last.validateTime));
            // The 600 s window still fits in the ring, which holds about 1000 s of snapshots.
            updateInterval(report, "003s", 3000L);
            updateInterval(report, "010s", 10000L);
            updateInterval(report, "060s", 60000L);
            updateInterval(report, "600s", 600000L);
            updatePerformanceLog(report);
        } catch (Throwable t) {
            log.error("Error reporting performance stats:", t);
        }
    }

    private static void updateMemory(ErrorReportBuilder report, @NonNls String prefix, MemoryUsage mu) {
        report.setProperty(prefix + ".init", SnapshotReport.memoryFormat(mu.getInit()));
        report.setProperty(prefix + ".used", SnapshotReport.memoryFormat(mu.getUsed()));
        report.setProperty(prefix + ".committed", SnapshotReport.memoryFormat(mu.getCommitted()));
        report.setProperty(prefix + ".max", SnapshotReport.memoryFormat(mu.getMax()));
    }

    /**
     * Over the real snapshots in the window, takes the oldest one as the baseline and the worst
     * delay, paint pass and validate pass. Loads are deltas over the wall time, for example 1500
     * ms of paint in a 3000 ms window gives 50%. With only one snapshot in the window the time is
     * 0 and nothing is written.
     */
    private static void updateInterval(ErrorReportBuilder report, @NonNls String prefix, final long interval) {
        final Snapshot last = lastSnapshot;
        if (last.id < SHOTS) // avoid statistics when there are not enough snapshots
            return;
        long awtDelay = 0;
        long paintDelay = 0;
        long validateDelay = 0;
        Snapshot first = last;
        for (Snapshot s : SNAPSHOTS) {
            if (s.id >= SHOTS && s.time <= last.time && s.time >= last.time - interval) {
                awtDelay = Math.max(awtDelay, s.awtDelay);
                paintDelay = Math.max(paintDelay, s.paintTimeMax);
                validateDelay = Math.max(validateDelay, s.validateTimeMax);
                if (s.id < first.id)
                    first = s;
            }
        }
        final long time = last.time - first.time;
        if (time <= 0)
            return;
        final int cpus = ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors();
        report.setProperty(prefix + ".gc.count", String.valueOf(last.gc_count - first.gc_count));
        report.setProperty(prefix + ".gc.load", SnapshotReport.formatPercent((double)(last.gc_time - first.gc_time) / time));
        report.setProperty(prefix + ".cpu.load", SnapshotReport.formatPercent((double)(last.cpu_time - first.cpu_time) / cpus / time));
        report.setProperty(prefix + ".awt.load", SnapshotReport.formatPercent((double)(last.awtTime - first.awtTime) / time));
        report.setProperty(prefix + ".awt.delay", SnapshotReport.formatSeconds(awtDelay) + SEC_SYMBOL);
        report.setProperty(prefix + ".paint.load", SnapshotReport.formatPercent((double)(last.paintTime - first.paintTime) / time));
        report.setProperty(prefix + ".paint.delay", SnapshotReport.formatSeconds(paintDelay) + SEC_SYMBOL);
        report.setProperty(prefix + ".validate.load", SnapshotReport.formatPercent((double)(last.validateTime - first.validateTime) / time));
        report.setProperty(prefix + ".validate.delay", SnapshotReport.formatSeconds(validateDelay) + SEC_SYMBOL);
    }

    private static void updatePerformanceLog(ErrorReportBuilder report) {
        List<Snapshot> ss = new ArrayList<>();
        synchronized (LOCK) {
            // Copies, under the lock, the real snapshots in id order. A lastId of 1500 gives ids
            // 1000 to 1500, and a lastId of 2500 gives ids 1501 to 2500.
            for (int i = Math.max(lastId - SHOTS + 1, SHOTS); i <= lastId; i++)
                ss.add(SNAPSHOTS[i % SHOTS]);
        }
        final ByteArrayOutputStream threadDumpBaos = new ByteArrayOutputStream();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintWriter pw = new PrintWriter(baos);
        Snapshot ps = null;
        // Each snapshot's attached dump is appended in order, so threaddumps.txt lines up with the
        // freeze episodes in the log.
        for (Snapshot s : ss) {
            try {
                threadDumpBaos.write(s.threadDump);
            } catch (IOException e) {
                log.error("Error copying thread dump:", e);
            }
            if (ps == null)
                ps = s;
            writePerformanceLogLine(pw, ps, s);
            ps = s;
        }
        pw.flush();
        report.addFile(PERFORMANCE_LOG_FILE, baos.toByteArray(), 0);
        report.addFile("threaddumps.txt", threadDumpBaos.toByteArray(), 0);
    }

    /**
     * The duration is clamped at 0 in case the clock stepped back. A '*' marks a paint or validate
     * pass that was running when the snapshot was taken.
     */
    private static void writePerformanceLogLine(@NonNls PrintWriter pw, Snapshot prevS, Snapshot curS) {
        final long duration = Math.max(curS.time - prevS.time, 0);
        String logLine = SnapshotReport.getLogLine(prevS, curS);
        pw.println(logLine + " delay: " + SnapshotReport.formatSeconds(curS.awtDelay) +
                " awt: " + SnapshotReport.formatTime(curS.awtTime, prevS.awtTime, duration) + " " +
                "paint: " + (curS.inPaint ? "* " : "  ") + SnapshotReport.formatTime(curS.paintTime, prevS.paintTime, duration) + " " + SnapshotReport.formatSeconds(curS.paintTimeMax) + " " +
                "validate: " + (curS.inValidate ? "* " : "  ") + SnapshotReport.formatTime(curS.validateTime, prevS.validateTime, duration) + " " + SnapshotReport.formatSeconds(curS.validateTimeMax) + " " +
                curS.awtLocation);
    }

    /**
     * Heap, GC and per-thread CPU times are read before taking the lock. Only the event-thread
     * fields and publication into the ring happen under it, so paint and validate tracking waits
     * as little as possible.
     */
    private static Snapshot createSnapshot(long time) {
        Snapshot s = new Snapshot(time);
        try {
            // trustable or limited information
            s.getHeap();
            s.getGC();
            // trustable information, but may be not consistent with awt.time etc
            LongHashMap<Long> newTimes = s.getCurrentCpuTimes(); // time-consuming operation
            synchronized (LOCK) {
                s.applyNewTimes(newTimes);
                s.awtThread = awtThread;
                s.awtTime = JvmStateSnapshot.getCpuTime(awtThread.getId());
                s.inPaint = paintStarted != 0;
                // A pass still running at sample time adds its elapsed time, so a long stuck paint
                // shows up before it finishes.
                s.paintTime = paintTime + (paintStarted != 0 ? Math.max(s.time - paintStarted, 0) : 0);
                s.paintTimeMax = paintTimeMax;
                // Resetting the maxima makes each snapshot's paintTimeMax and validateTimeMax
                // cover only the period since the previous snapshot.
                paintTimeMax = 0;
                s.inValidate = validateStarted != 0;
                s.validateTime = validateTime + (validateStarted != 0 ? Math.max(s.time - validateStarted, 0) : 0);
                s.validateTimeMax = validateTimeMax;
                validateTimeMax = 0;
                s.id = ++lastId;
                // Overwrites the slot of the snapshot taken SHOTS ids earlier.
                SNAPSHOTS[s.id % SHOTS] = s;
                lastSnapshot = s;
            }
            // The snapshot is published before this task runs, so runDiagnostic below usually sees
            // it with DELAY_UNKNOWN.
            Threads.invokeLater(() -> runAwtDiagnostic(s));

            runDiagnostic();
        } catch (Throwable t) {
            log.error("Error creating snapshot:", t);
        }
        return s;
    }

    /**
     * Records the thread that runs the task as the AWT thread and the wait between sampling and
     * running as the delay.
     */
    private static void runAwtDiagnostic(Snapshot s) {
        synchronized (LOCK) {
            s.awtThread = awtThread = Thread.currentThread();
            long delay = System.currentTimeMillis() - s.time;
            // A computed delay of exactly -1, possible if the clock steps back, is stored as 0 so
            // it is not mistaken for DELAY_UNKNOWN.
            s.awtDelay = delay == DELAY_UNKNOWN ? 0 : delay;
        }
    }

    /**
     * A 1 s stall attaches an AWT-only dump to the latest snapshot, 5 s a full dump, and the
     * freeze threshold also schedules the dialog. The dialog task runs only once the event thread
     * processes it. fromId points back to where the stall began, so with last.id 2000 and 15 s it
     * is 1985.
     */
    private static void runDiagnostic() {
        Snapshot last = lastSnapshot;
        boolean dumpAwt = checkThreshold(AWT_DUMP_THRESHOLD);
        boolean dumpFull = checkThreshold(FULL_DUMP_THRESHOLD);
        boolean isFreeze = checkThreshold(FREEZE_THRESHOLD);
        if (dumpAwt || dumpFull || isFreeze)
            last.threadDump = createThreadDump(dumpFull, last);
        if (isFreeze) {
            Threads.invokeLater(() -> showFreezeDialog(last.id - (int)(FREEZE_THRESHOLD / SNAPSHOT_PERIOD)));
        }
    }

    /**
     * True only if every snapshot from lastId - threshold/period through lastId was taken at or
     * after freezeDetectionStart and its posted task has not run. While detection is off this is
     * always false.
     */
    private static boolean checkThreshold(long threshold) {
        for (int i = lastId - (int)(threshold / SNAPSHOT_PERIOD); i <= lastId; i++)
            if (SNAPSHOTS[i % SHOTS].time < freezeDetectionStart || SNAPSHOTS[i % SHOTS].awtDelay != DELAY_UNKNOWN)
                return false;
        return true;
    }

    /**
     * Rechecks under the lock that detection was not switched off after the dialog was scheduled,
     * then switches it off so one stall yields one dialog.
     */
    private static void showFreezeDialog(int fromId) {
        synchronized (LOCK) {
            if (!CONTROL_FREEZE_DETECT_START_TIME) {
                final Snapshot last = lastSnapshot;
                if (last.time < freezeDetectionStart)
                    return; // detection became disabled
                freezeDetectionStart = Long.MAX_VALUE; // disable freeze detection
            }
        }
        try {
            Locations locations = getBestLocations(fromId);
            final ContextDescriptor cd = getContextDescriptor();
            final ErrorReportCentral errorReportCentral = ErrorReportCentral.KEY.getValue(cd);
            final JCheckBox autosendCheckBox = UIName.set(
                    new JCheckBox(SEND_REPORT_TO_THE_DEVELOPMENT_TEAM), "PerformanceMonitor.1");
            autosendCheckBox.setSelected(errorReportCentral.isAutoSendEnabled());
            Object[] options = {autosendCheckBox, CONTINUE};
            // Toggling the box changes the auto-send setting at once, and the send decision below
            // reads that setting after the dialog returns.
            autosendCheckBox.addActionListener(e -> {
                errorReportCentral.setAutoSendEnabled(autosendCheckBox.isSelected());
            });
            final ErrorReportPanel erp = UIName.set(
                    new ErrorReportPanel(cd, "FREEZE", null, locations.location, locations.devexLocation, null, true),
                    "PerformanceMonitor.2");
            Dialogs.showOption(null, new Object[] {PERFORMANCE_PROBLEM_WAS_DETECTED, erp}, PERFORMANCE_PROBLEM,
                0, 0, PERFORMANCE_ERROR_ICON, options, null, true);
            if (errorReportCentral.isAutoSendEnabled())
                erp.sendReport(false);
        } finally {
            // Re-arms detection an hour later even if building or showing the dialog fails, unless
            // disables are still outstanding.
            enableFreezeDetection(FREEZE_DETECTION_PAUSE);
        }
    }

    /**
     * Counts outstanding disableFreezeDetection calls, and detection is re-armed only when this is
     * back to 0.
     */
    private static volatile int disableCounter;

    /**
     * Each call must be matched by an enableFreezeDetection call, or detection stays off for good.
     */
    public static void disableFreezeDetection() {
        synchronized (LOCK) {
            disableCounter++;
            freezeDetectionStart = Long.MAX_VALUE;
        }
    }

    /**
     * Decrements outside the lock, then re-arms later through Threads.invokeLater with a 10 s
     * pause if no disables remain.
     */
    public static void enableFreezeDetection() {
        disableCounter--;
        Threads.invokeLater(() -> enableFreezeDetection(10000L));
    }

    /**
     * With a pause of 10000 at time 100000, freezeDetectionStart becomes 110000, so earlier
     * snapshots cannot count toward a freeze.
     */
    private static void enableFreezeDetection(long pause) {
        synchronized (LOCK) {
            if (disableCounter == 0) {
                if (CONTROL_FREEZE_DETECT_START_TIME) {
                    freezeDetectionStart = System.currentTimeMillis() + SNAPSHOT_PERIOD;
                } else {
                    freezeDetectionStart = System.currentTimeMillis() + pause;
                }
            }
        }
    }

    /**
     * Counts how often each non-empty location appears from fromId to lastId. location is the
     * first to reach the highest count, for example A, B, A gives A. devexLocation is the same
     * among locations ErrorReport.isDevexLocation accepts, and either stays null if nothing
     * qualifies.
     */
    private static Locations getBestLocations(int fromId) {
        Locations bestLocations = new Locations();
        int bestCount = 0, bestDevexCount = 0;
        Map<String,Integer> locations = new HashMap<>();
        for (int i = Math.max(fromId, lastId - SHOTS); i <= lastId; i++) {
            Snapshot s = SNAPSHOTS[i % SHOTS];
            if (!s.awtLocation.isEmpty()) {
                Integer count = locations.get(s.awtLocation);
                count = count == null ? 1 : count + 1;
                locations.put(s.awtLocation, count);
                if (count > bestDevexCount) {
                    if (ErrorReport.isDevexLocation(s.awtLocation)) {
                        bestLocations.devexLocation = s.awtLocation;
                        bestDevexCount = count;
                    }
                    if (count > bestCount) {
                        bestLocations.location = s.awtLocation;
                        bestCount = count;
                    }
                }
            }
        }
        return bestLocations;
    }

    /**
     * A started value of 0 means no pass is running. The time fields are running totals in ms, and
     * the max fields hold the longest single pass since the last snapshot.
     */
    private static long validateStarted;
    private static long validateTime;
    private static long validateTimeMax;
    private static long paintStarted;
    private static long paintTime;
    private static long paintTimeMax;

    /**
     * Times every validate and paint pass made through this manager and records the totals in the
     * shared static counters.
     */
    private static final class MonitoringRepaintManager extends RepaintManager {
        private MonitoringRepaintManager() {
            try {
                // keep the buffer strategy type of the current manager, copied via reflection
                Field f = RepaintManager.class.getDeclaredField("bufferStrategyType");
                f.setAccessible(true);
                f.set(this, f.get(RepaintManager.currentManager(null)));
            } catch (NoSuchFieldException e) {
                // skip it - new JVM may have no such field
            } catch (Exception e) {
                log.error("Cannot keep 'bufferStrategyType' field", e);
            }
        }

        @Override
        public void validateInvalidComponents() {
            // The start is set under the lock so a concurrent createSnapshot sees either no pass
            // or a pass with a valid start.
            synchronized (LOCK) {
                validateStarted = System.currentTimeMillis();
            }
            // The finally block counts the pass even if it throws. Clearing the start to 0 stops
            // snapshots from adding in-progress time.
            try {
                super.validateInvalidComponents();
            } finally {
                synchronized (LOCK) {
                    if (validateStarted != 0) {
                        final long t = Math.max(System.currentTimeMillis() - validateStarted, 0);
                        validateTime += t;
                        validateTimeMax = Math.max(validateTimeMax, t);
                    }
                    validateStarted = 0;
                }
            }
        }

        @Override
        public void paintDirtyRegions() {
            // Paint timing follows the same steps as validation, with its own counters.
            synchronized (LOCK) {
                paintStarted = System.currentTimeMillis();
            }
            try {
                super.paintDirtyRegions();
            } finally {
                synchronized (LOCK) {
                    if (paintStarted != 0) {
                        final long t = Math.max(System.currentTimeMillis() - paintStarted, 0);
                        paintTime += t;
                        paintTimeMax = Math.max(paintTimeMax, t);
                    }
                    paintStarted = 0;
                }
            }
        }
    }

    /**
     * Holder for getBestLocations results, and both fields are null when no snapshot carried a
     * location.
     */
    private static class Locations {
        public String location, devexLocation;
    }
}
