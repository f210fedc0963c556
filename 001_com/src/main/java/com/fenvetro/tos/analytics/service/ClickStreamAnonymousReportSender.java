/*
 * Sends clickstream reports with no authorization header, using the anonymous form of the report
 * as the JSON body.
 */
package com.fenvetro.tos.analytics.service;

import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.http.HttpRequest;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class ClickStreamAnonymousReportSender extends ClickStreamReportSender {

    public ClickStreamAnonymousReportSender(@NotNull URL url) {
        super(url);
        // The superclass constructor has already set requestLogger, so this note reaches the file
        // only when an output path is configured.
        requestLogger.log("Using anonymous reporter. Some auth data is not provided to server");
    }

    @NotNull
    @Override
    protected HttpRequest addRequestData(HttpRequest.Builder requestBuilder, AnalyticsReport report) {
        return requestBuilder.withData(GSON.toJson(report.asAnonymousClickstreamReport())).build();
    }
}
