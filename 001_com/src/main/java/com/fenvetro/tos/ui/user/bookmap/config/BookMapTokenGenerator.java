/*
 * Supplies an access token for a requested scope, blocking callers until a token with enough
 * remaining life has been set or the generator is stopped. setToken and stop both notify waiters
 * under one lock, so apply wakes as soon as either happens, or after ten seconds at most to
 * recheck.
 */
package com.fenvetro.tos.ui.user.bookmap.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.bookmap.BookMapDxFeedToken;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;

import java.time.Duration;
import java.util.function.Function;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ThreadSafe
@NonNls
class BookMapTokenGenerator implements Function<String, String> {

    private static final Logging log = Logging.getLogging(BookMapTokenGenerator.class);

    private final ContextDescriptor cd;

    private final Object lock = new Object();
    @GuardedBy("lock")
    private boolean stopped;
    @Nullable
    @GuardedBy("lock")
    private BookMapDxFeedToken token;

    BookMapTokenGenerator(@NotNull ContextDescriptor cd) {
        this.cd = cd;
    }

    void setToken(@NotNull BookMapDxFeedToken token) {
        log.info("Token set to " + tokenToString(token));
        synchronized (lock) {
            this.token = token;
            lock.notifyAll();
        }
    }

    void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    @Override
    public String apply(String scope) {
        if (scope == null) {
            log.warn("Scope is null");
            return null;
        }
        synchronized (lock) {
            // After a wait that leaves a non-null token, the loop breaks and returns that token
            // without rechecking expiry. A null token keeps the caller waiting until stop or an
            // interruption, and either of those returns null.
            while (token == null || tokenIsExpired(token)) {
                if (stopped) {
                    log.info("Stopped, scope: " + scope);
                    return null;
                }
                try {
                    lock.wait(10_000);
                    if (token == null) {
                        log.warn("Token is null, scope: " + scope);
                        continue;
                    }
                } catch (InterruptedException e) {
                    log.warn("Cannot wait for token, scope: " + scope, e);
                    return null;
                }
                break;
            }
            log.info("Requested token " + tokenToString(token) + " for scope " + scope);
            return token.getValue();
        }
    }

    private boolean tokenIsExpired(@NotNull BookMapDxFeedToken token) {
        // A token counts as expired when less than 30 seconds of life remain by server time. For
        // example, with expiration 100_000 and server time 75_000, 75_000 + 30_000 = 105_000
        // exceeds 100_000, so the token is treated as expired.
        return ServerTime.getServerTime(cd) + 30_000 > token.getExpiration();
    }

    @NotNull
    private String tokenToString(@NotNull BookMapDxFeedToken token) {
        Duration validFor = Duration.ofMillis(token.getExpiration() - ServerTime.getServerTime(cd));
        // Logs only the hex hash of the value plus its remaining life; for example, 90 seconds
        // left prints as PT1M30S.
        return "{" + Integer.toHexString(token.getValue().hashCode()) + " " + validFor + "}";
    }
}
