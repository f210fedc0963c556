/*
 * Sends clickstream reports with an Authorization header built from an access token, using the
 * authenticated form of the report as the JSON body.
 */
package com.fenvetro.tos.analytics.service;

import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.http.HttpRequest;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ClickStreamAuthenticatedReportSender extends ClickStreamReportSender {

    private final Map<String, String> authRequestProperties;

    public ClickStreamAuthenticatedReportSender(@NotNull URL url, @NonNls @NotNull String accessToken, boolean isSchwabPlatform) {
        super(url);
        // The platform flag chooses between the raw token and an "AuthToken=" prefix. For example,
        // token "abc" gives "abc" when the flag is true and "AuthToken=abc" when it is false.
        if (isSchwabPlatform) {
            authRequestProperties = Collections.singletonMap("Authorization", accessToken);
        } else {
            authRequestProperties = Collections.singletonMap("Authorization", "AuthToken=" + accessToken);
        }
        requestLogger.log("Using authenticated reporter");
    }

    @NotNull
    @Override
    protected HttpRequest addRequestData(HttpRequest.Builder requestBuilder, AnalyticsReport report) {
        // The single-entry header map is fixed at construction and attached to every request this
        // sender builds.
        return requestBuilder.withProperties(authRequestProperties)
            .withData(GSON.toJson(report.asAuthenticatedClickstreamReport()))
            .build();
    }
}
