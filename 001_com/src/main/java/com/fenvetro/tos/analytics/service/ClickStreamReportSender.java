/*
 * Posts analytics reports as JSON to a clickstream endpoint and keeps a visitor id cookie across
 * runs. On construction it reads a ".clickStream" properties file next to the application
 * executable. If that file holds an id for this URL, it seeds the process-wide cookie manager so
 * later requests carry it. After each successful send it reads the visitor id cookie stored for
 * the URL and writes a changed, non-blank value back to that file. Subclasses supply only the body
 * and any extra headers through addRequestData.
 */
package com.fenvetro.tos.analytics.service;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.logging.DynamicLogging;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.http.HttpRequest;
import com.fenvetro.tos.ui.net.http.HttpResponse;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public abstract class ClickStreamReportSender {
    private static final DynamicLogging log = DynamicLogging.getLogger(ClickStreamReportSender.class);

    protected static final Gson GSON = new Gson();
    private static final int DEFAULT_TIMEOUT = 15_000;
    private static final String VISITOR_ID_COOKIE = "VISITOR_ID";
    protected final AnalyticRequestLogger requestLogger;
    private final Properties props = new Properties();
    private final URL url;
    /**
     * Stays null until it is loaded from the options file or received in a cookie.
     */
    private String visitorId;
    private static final CookieManager COOKIE_MANAGER = new CookieManager();

    static {
        // Installs one manager as the JVM-wide default cookie handler when the class loads. The
        // seeding in setUpVisitorId and the lookup in processCookie both depend on this shared
        // store.
        CookieHandler.setDefault(COOKIE_MANAGER);
    }

    protected ClickStreamReportSender(@NotNull URL url) {
        this.url = url;
        // Any failure while loading the options file is only logged, so construction never fails
        // because of it.
        setUpClickstreamOptions();
        String outputFilePath = System.getProperty("ui.report.output");
        log.info("ui.report.output = " + outputFilePath);
        // Without the ui.report.output system property, tracing goes to the no-op NULL logger.
        requestLogger = (outputFilePath != null) ?
            new AnalyticRequestLogger(outputFilePath) :
            AnalyticRequestLogger.NULL;
    }

    private void setUpClickstreamOptions() {
        try {
            File clickStreamOptions = clickStreamOptions();
            if (clickStreamOptions.exists()) {
                setUpVisitorId(clickStreamOptions);
            }
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void setUpVisitorId(File clickStreamOptions) throws IOException, URISyntaxException {
        try (FileInputStream is = new FileInputStream(clickStreamOptions)) {
            // Clearing first keeps entries from an earlier load from surviving a reload.
            props.clear();
            props.load(is);
            // The key is the endpoint URI as ASCII, so one file can hold separate ids for
            // different endpoint URLs.
            this.visitorId = props.getProperty(url.toURI().toASCIIString());
            if (visitorId == null) {
                return;
            }
            Map<String, List<String>> cookie = new HashMap<>();
            // A Set-Cookie header is built as if the server had sent it, so that put parses it and
            // stores the cookie for this URI.
            cookie.put("Set-Cookie", Collections.singletonList(new HttpCookie(VISITOR_ID_COOKIE, visitorId).toString()));

            COOKIE_MANAGER.put(url.toURI(), cookie);
        }
    }

    /**
     * Takes the first visitor id cookie received for the url and stores its value if it has changed.
     */
    private void processCookie() {
        try {
            List<HttpCookie> cookies = COOKIE_MANAGER.getCookieStore().get(url.toURI());
            for (HttpCookie cookie: cookies) {
                if (VISITOR_ID_COOKIE.equalsIgnoreCase(cookie.getName())) {
                    // The method returns after the first matching cookie, whether or not its value
                    // changed.
                    if (!Objects.equals(this.visitorId, cookie.getValue())) {
                        this.visitorId = cookie.getValue();
                        // A blank value still replaces the id in memory but is not written to the
                        // file.
                        if (this.visitorId != null && !StringUtils.isBlank(this.visitorId)) {
                            storeVisitorId();
                        }
                    }
                    return;
                }
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
    }

    private void storeVisitorId() {
        // FileWriter truncates the file, and props still holds every key loaded earlier, so ids
        // stored for other URLs are written back too.
        try (FileWriter out = new FileWriter(clickStreamOptions())) {
            props.setProperty(url.toURI().toASCIIString(), visitorId);
            props.store(out, null);
            log.info("ClickStream VISITOR_ID is stored");
        } catch (Exception e) {
            log.error("Cannot store ClickStream properties", e);
        }
    }

    public void send(AnalyticsReport report) {
        requestLogger.logReport(report);
        try {
            HttpRequest.Builder requestBuilder = createRequestBuilder();
            HttpRequest request = addRequestData(requestBuilder, report);
            // The cookie is read only after a successful response. An exception here skips the
            // response trace, while a failed response is still traced.
            HttpResponse response = request.send();
            if (!response.isSuccessful()) {
                log.warn("Unsuccessful response: %s", response);
            } else {
                processCookie();
            }
            requestLogger.logResponse(response);
        } catch (Exception e) {
            log.warn("Error occured while trying to send report: ", e);
        }
    }

    @NotNull
    protected abstract HttpRequest addRequestData(HttpRequest.Builder requestBuilder,
                                                         AnalyticsReport report);

    @NotNull
    private HttpRequest.Builder createRequestBuilder() {
        return new HttpRequest.Builder()
            .toUrl(url)
            .method(HttpRequest.HttpMethod.POST)
            .withTimeout(DEFAULT_TIMEOUT)
            .addProperty("Accept", "application/json")
            .addProperty("Content-type", "application/json; charset=UTF-8");
    }

    /**
     * The options file is named from the executable's name with ".clickStream" appended and sits
     * in the executable's directory.
     */
    private static File clickStreamOptions() throws Exception {
        Platform platform = Platform.getInstance();
        File executable = platform.getCommandHelper().getApplicationFile();
        return new File(executable.getParentFile(), IOUtils.getFileNameWoExt(executable.getName()) + ".clickStream");
    }
}
