package com.fenvetro.tos.reports;

import com.fenvetro.tos.util.SanitizeUtil;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CompletableFuture;

/**
 * Utilities for the Report endpoint
 */
public class ReportEndpointUtils {

    /**
     * Disable default constructor. Class should only ever be used statically.
     */
    private ReportEndpointUtils() {
    }

    /**
     * Downloads the report PDF file from the given URL, stores it in a temporary directory on the local filesystem
     * and opens it for the system's default desktop PDF application to handle.
     *
     * @param url the report URL to download and open
     * @param authorization the authorization string that will be used in the "Authorization" HTTP request header
     * @param timeoutMillis the timeout value in milliseconds within which the download request needs to complete
     * @return a CompletableFuture object
     */
    public static CompletableFuture<Void> downloadAndOpenReport(String url, String authorization, long timeoutMillis) {
        // With no executor given, this runs on the common fork-join pool. Any exception completes
        // the returned future exceptionally and is not thrown to the caller.
        return CompletableFuture.runAsync(() -> downLoadAndOpenReportInternal(url, authorization, timeoutMillis));
    }

    private static void downLoadAndOpenReportInternal(String url, String authorization, long timeoutMillis) {
        // The file is named after the document key, the last path segment of the URL.
        String fileName = getDocKeyFromURL(url) + ".pdf";
        String tmpDir = System.getProperty("java.io.tmpdir");
        // The file name comes from the URL, so the joined path goes through SanitizeUtil with pdf
        // as the only allowed extension before any file is touched.
        Path filePath = SanitizeUtil.ensureSafeFilePath(tmpDir + File.separatorChar + fileName, new String[] {"pdf"});
        String outputFileName = filePath.toString();
        File outputFile = new File(outputFileName);
        // The file stays on disk until the JVM exits, so the desktop application can still read
        // it. A second report with the same document key overwrites it.
        outputFile.deleteOnExit();

        try {
            HttpClient client = HttpClient.newHttpClient();
            URI uri = new URI(url);
            HttpRequest request = HttpRequest.newBuilder()
                .uri(uri)
                .GET()
                .header("Authorization", authorization)
                .timeout(Duration.of(timeoutMillis, ChronoUnit.MILLIS))
                .build();
            // The whole body is held in memory before anything is written.
            HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
            // Only exactly 200 is accepted, so any other 2xx status also fails.
            if (response.statusCode() != 200) {
                throw new RuntimeException("Http Request failed with response status code " + response.statusCode());
            }

            // Checked before the file is opened for writing, so a non-PDF response never creates
            // or truncates the file.
            verifyResponseTypeIsPDF(response);

            try (
                InputStream is = new ByteArrayInputStream(response.body());
                FileOutputStream outputStream = new FileOutputStream(outputFile)
            ) {
                is.transferTo(outputStream);
            }

            File file = new File(filePath.toUri());
            Desktop.getDesktop().open(file);
        } catch (URISyntaxException | IOException ex) {
            throw new RuntimeException(ex);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag before wrapping, so the pool thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Verifies that the Content-Type of the given http response is PDF.
     *
     * @throws IllegalStateException if the Content-Type is missing or if it is not application/pdf
     */
    static void verifyResponseTypeIsPDF(HttpResponse<?> response) {
        String contentType = response.headers().firstValue("Content-Type")
            .orElseThrow(() ->
                new IllegalStateException("Content-Type is missing from response headers for request " + response.uri())
            );
        // Exact, case-sensitive match. A value carrying parameters, such as "application/pdf;
        // charset=...", is rejected.
        if (!contentType.equals("application/pdf")) {
            throw new IllegalStateException("Expected Content-Type to be 'application/pdf', but was '" +
                contentType + "' instead.");
        }
    }

    static String getDocKeyFromURL(String url) {
        // Everything after the last slash, query included: "/reports/ABC123" gives "ABC123", and
        // "/r/ABC?x=1" gives "ABC?x=1". With no slash, lastIndexOf is -1 and the whole string is
        // returned.
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
