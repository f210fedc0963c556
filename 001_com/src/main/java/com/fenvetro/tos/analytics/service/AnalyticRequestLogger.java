/*
 * Appends human-readable traces of analytics traffic to a text file at the given path. Each public
 * method opens the file in append mode, writes a timestamp prefix and its payload, then closes the
 * file, so no handle is held between calls. A failure to open the file is logged as a warning and
 * swallowed. The NULL instance overrides all three public methods to do nothing, for senders with
 * no output path configured.
 */
package com.fenvetro.tos.analytics.service;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.http.HttpResponse;
import com.fenvetro.tos.util.TimeDef;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Report steps of sending requests to analytics service in file
 */
@NonNls
public class AnalyticRequestLogger {
    private static final Logging log = Logging.getLogging(AnalyticRequestLogger.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The empty path is never opened, because every method that writes is overridden to do
     * nothing.
     */
    public static final AnalyticRequestLogger NULL = new AnalyticRequestLogger("") {
        @Override public void logReport(AnalyticsReport report) {}
        @Override public void logResponse(HttpResponse response) {}
        @Override public void log(String line) {}
    };

    /**
     * The trailing colon and space let the payload follow the stamp directly on the same line. The
     * static block sets the server time zone so stamps line up with server time rather than local
     * time.
     */
    private static final DateFormat FORMAT = new SimpleDateFormat("yyMMdd HH:mm:ss z: ");

    static {
        FORMAT.setTimeZone(TimeDef.SERVER.getTimeZone());
    }

    private final String path;

    public AnalyticRequestLogger(String path) {
        this.path = path;
    }

    public void log(String line) {
        write(it -> {
            printTime(it);
            it.println(line);
        });
    }

    public void logReport(AnalyticsReport report) {
        write(it -> {
            printTime(it);
            it.print("Report JSON to be sent: ");
            // Always serializes the authenticated clickstream form of the report, pretty-printed,
            // followed by a blank line to separate entries.
            it.println(GSON.toJson(report.asAuthenticatedClickstreamReport()));
            it.println();
        });
    }

    public void logResponse(HttpResponse response) {
        write(it -> {
            printTime(it);
            it.println(response);
            it.println();
        });
    }

    private static void printTime(PrintWriter writer) {
        writer.print(FORMAT.format(new Date()));
    }

    private void write(Consumer<PrintWriter> action) {
        // Try-with-resources flushes and closes the file after every entry. PrintWriter suppresses
        // its own write errors, so only a failure while opening the FileWriter reaches the catch.
        try (PrintWriter writer = createWriter()) {
            action.accept(writer);
        } catch (IOException e) {
            log.warn("Can't write to file", e);
        }
    }

    @NotNull
    private PrintWriter createWriter() throws IOException {
        // The true argument appends instead of truncating, so traces build up across calls and
        // runs.
        return new PrintWriter(new BufferedWriter(new FileWriter(path, true)));
    }
}
