/*
 * Fetches an access token over RMI, then downloads and opens a report with it, away from the
 * calling thread. The constructor gives an AuthContainer a supplier that asks
 * ClientRMIMarkitOAuthProvider for auth info and turns the returned Promise into a
 * CompletableFuture. getTokenAndDownload queues each URL on a single worker thread. There the
 * token is awaited, formatted as an authorization value and passed to ReportEndpointUtils. A
 * failure in either stage is recorded in an AtomicReference and rethrown on the worker thread.
 */
package com.fenvetro.tos.ui.user.centrals.reportsandratings;

import com.fenvetro.logging.Logging;
import com.fenvetro.rmi.RMIClient;
import com.fenvetro.tos.reports.ReportEndpointUtils;
import com.fenvetro.tos.reports.api.auth.AuthContainer;
import com.fenvetro.tos.reports.api.auth.AuthInfo;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.NamedThreadFactory;
import com.dxfeed.promise.Promise;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class AuthInfoRMIContainer {
    private static final Logging log = Logging.getLogging(AuthInfoRMIContainer.class);

    /**
     * Generated once when the class loads, so every instance and every token request in this JVM
     * sends the same session id.
     */
    private static final String MARKIT_AUTH_SESSION_ID = UUID.randomUUID().toString();
    /**
     * Serves as the wait limit on each future and, converted to 30000 ms, as the download timeout
     * passed to ReportEndpointUtils.
     */
    private static final int AUTH_AND_DOWNLOAD_TIMEOUT_SECONDS = 30;

    private final AuthContainer authContainer;
    /**
     * The executor has one thread, so queued downloads run one at a time in the order they were
     * submitted.
     */
    private final Executor downloadProcessorQueue = Executors.newSingleThreadExecutor(new NamedThreadFactory("ReportsDownloadProcessor"));

    public AuthInfoRMIContainer(ContextDescriptor cd) {
        Connection connection = Connection.lookup(cd);
        RMIClient rmiClient = connection.getRMIClient();

        ClientRMIMarkitOAuthProvider markitOAuthProvider = new ClientRMIMarkitOAuthProvider(rmiClient);
        // AuthContainer calls this supplier, and each call goes through the provider's getAuthInfo
        // with the shared session id.
        this.authContainer = new AuthContainer(() ->
                wrapAuthInfoPromiseInFuture(markitOAuthProvider.getAuthInfo(MARKIT_AUTH_SESSION_ID)));
    }

    public void getTokenAndDownload(String urlString) {
        // Returns at once; the request, and any exception it throws, happen on the worker thread.
        downloadProcessorQueue.execute(() -> makeDownloadReportRequestWithAuthInfo(urlString));
    }

    /**
     * Bridges the Promise API to CompletableFuture: a result completes the future normally and an
     * exception completes it exceptionally.
     */
    private static CompletableFuture<AuthInfo> wrapAuthInfoPromiseInFuture(Promise<AuthInfo> authInfoPromise) {
        CompletableFuture<AuthInfo> authInfoCompletableFuture = new CompletableFuture<>();

        authInfoPromise.whenDone(promise -> {
            if (promise.hasResult()) {
                authInfoCompletableFuture.complete(promise.getResult());
            } else if (promise.hasException()) {
                authInfoCompletableFuture.completeExceptionally(promise.getException());
            } else {
                throw new IllegalStateException("AuthInfo promise did not have result or exception");
            }
        });

        return authInfoCompletableFuture;
    }

    private void makeDownloadReportRequestWithAuthInfo(String reportDownloadUrl) {
        // Each exceptionally stage turns its failure into a null result, so the wrapped failure is
        // kept here and rethrown after the waits.
        AtomicReference<RuntimeException> exceptionFromFuture = new AtomicReference<>();
        try {
            AuthInfo authInfo = authContainer
                    .getAuthInfo()
                    .exceptionally(ex -> {exceptionFromFuture.set(new RuntimeException("Failed to get AuthInfo from RMI source!", ex)); return null; })
                    .get(AUTH_AND_DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);

            // authInfo is null when obtaining it failed; the recorded exception is thrown below
            if (authInfo != null) {
                // The auth value joins the token type and the token with one space, so type
                // "Bearer" and token "abc" give "Bearer abc".
                ReportEndpointUtils
                        .downloadAndOpenReport(
                                reportDownloadUrl,
                                String.join(" ", authInfo.getTokenType(), authInfo.getAccessToken()),
                                TimeUnit.SECONDS.toMillis(AUTH_AND_DOWNLOAD_TIMEOUT_SECONDS)
                        )
                        .exceptionally(ex -> {exceptionFromFuture.set(new RuntimeException("Report download failed for URL: " + reportDownloadUrl, ex)); return null; })
                        .get(AUTH_AND_DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            log.error("Interrupted", e);
            // Restores the interrupt flag so the executor thread still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException e) {
            // Only the wrapped timeout or execution exception is thrown, so a failure recorded
            // before it is logged here.
            RuntimeException exFromFuture = exceptionFromFuture.get();
            if (exFromFuture != null) {
                log.error("Download report failed!", exFromFuture);
            }
            throw new RuntimeException(e);
        }

        // Rethrows a recorded failure when both waits returned without throwing.
        RuntimeException exFromFuture = exceptionFromFuture.get();
        if (exFromFuture != null) {
            throw exFromFuture;
        }
    }
}
