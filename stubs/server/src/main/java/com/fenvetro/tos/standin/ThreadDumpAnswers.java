/*
 * Part of the trading server stand-in (stubs/server): ThreadDumpService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.ThreadDumpReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the thread dumps that clients send when their window stops answering, while the server
 * runs.
 */
public class ThreadDumpAnswers {
    private static final Logging log = Logging.getLogging(ThreadDumpAnswers.class);

    private final TradingServerStandIn server;
    private final List<ThreadDumpReport> reports = new ArrayList<>();

    public ThreadDumpAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public synchronized void saveThreadDump(ThreadDumpReport report) {
        reports.add(report);
        log.info("Thread dump " + reports.size() + " of " + server.getSessions().current().user.login + " (build " +
            report.getBuildNumber() + ", " + report.getOsName() + ")");
    }

    /**
     * The dumps kept; the stand-in files them under no other parameters.
     */
    public synchronized List<ThreadDumpReport> findThreadDumpReports(Map<String, String> params) {
        return new ArrayList<>(reports);
    }
}
