/*
 * Shared service that keeps news provider tokens and properties and routes caption loads to a
 * loader per NewsSource. The data comes from a GET_NEWS_PROVIDERS_AUTH_DATA request. Success
 * replaces both maps; failure schedules a retry through a one-shot timer.
 * NEWS_PROVIDERS_AUTHENTICATION messages update single tokens in between. The subscription and
 * first request start when the first agent registers and end when the last one leaves. A
 * disconnect shuts down the loader executor, stops the timer and closes the message agent.
 */
package com.fenvetro.tos.ui.user.centrals.news;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.auth.utils.NewsProvidersAuthData;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.NewsProvidersAuthenticationMessage;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class ClosedCaptionsCentral extends BaseCentral<ClosedCaptionsAgent> implements MessageListener {

    public static final PropertyKey<ClosedCaptionsCentral> KEY =
        new PropertyKey<>(ClosedCaptionsCentral.class, false);

    private static final Logging log = Logging.getLogging(ClosedCaptionsCentral.class);

    /**
     * 60000 ms. The timer does not repeat and each failure restarts it, so retries go one at a
     * time until a request succeeds.
     */
    private static final int REQUEST_DELAY_MS = (int) TimeUnit.MINUTES.toMillis(1);

    /**
     * A single worker thread, handed to the loaders that need one.
     */
    private final ExecutorService executor = NamedThreadFactory.createSingleThreadExecutor(getClass().getSimpleName());

    /**
     * Only REUTERS_VIDEO has a real loader; any other source falls back to the empty loader.
     */
    private final Map<NewsSource, ClosedCaptionsLoader> loaders = createLoaders(executor);
    /**
     * Concurrent maps, because request and message callbacks write them while loadClosedCaptions
     * reads them.
     */
    private final Map<NewsSource, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> properties = new ConcurrentHashMap<>();

    private final Timer requestDataTimer;
    /**
     * Volatile because resubscribeNow sets it and the disconnect listener clears it.
     */
    private volatile MessageAgent messageAgent;

    public ClosedCaptionsCentral(@NotNull ContextDescriptor cd) {
        super(Objects.requireNonNull(cd, "cd"), KEY);
        requestDataTimer = Threads.createTimer(REQUEST_DELAY_MS, e -> requestData()).setRepeats(false);
        cd.addListener(SystemContext.ROOT, key -> {
            if (!SystemContext.ROOT.isConnected(cd)) {
                if (!executor.isShutdown()) {
                    executor.shutdown();
                }
                if (requestDataTimer.isRunning()) {
                    requestDataTimer.stop();
                }
                if (messageAgent != null) {
                    messageAgent.close();
                    messageAgent = null;
                }
            }
        });
    }

    public void loadClosedCaptions(@NotNull NewsSource newsSource, @NotNull String videoId,
                                   @NotNull ClosedCaptionsListener listener) {
        Objects.requireNonNull(newsSource, "newsSource");
        Objects.requireNonNull(videoId, "videoId");
        Objects.requireNonNull(listener, "listener");

        // With no token for the source, for example before any auth data has arrived, the listener
        // gets only the video id and nothing is loaded.
        String token = tokens.get(newsSource);
        if (token == null) {
            listener.setClosedCaptionId(videoId);
            return;
        }
        ClosedCaptionsLoader loader = loaders.getOrDefault(newsSource, ClosedCaptionsEmptyLoader.INSTANCE);
        loader.load(token, properties, videoId, listener);
    }

    @Override
    protected void resubscribeNow() {
        // One agent with no message agent means the first agent just arrived, so it subscribes and
        // fetches. With two or more agents nothing changes. No agents with a message agent open
        // means the last one left, so the subscription closes, but the stored tokens remain.
        if (agents.size() == 1 && messageAgent == null) {
            messageAgent = new MessageAgent(cd, this);
            messageAgent.setSubscription(MessageCategory.NEWS_PROVIDERS_AUTHENTICATION);
            requestData();
        } else if (agents.isEmpty() && messageAgent != null) {
            messageAgent.close();
            messageAgent = null;
        }
    }

    @Override
    public void messageReceived(MessageBase message) {
        // Other message types are ignored. An auth message overwrites the token for its source and
        // leaves properties untouched.
        if (message instanceof NewsProvidersAuthenticationMessage) {
            NewsProvidersAuthenticationMessage authMessage = (NewsProvidersAuthenticationMessage)message;
            tokens.put(authMessage.getSource(), authMessage.getToken());
        }
    }

    private void requestData() {
        // On failure, the warning reads like "<error> <category> The request will be repeated
        // after 60000 ms". On success, both maps are cleared and refilled, so a source missing
        // from the new data loses its token.
        new Request(this, cd, ExternalServicesDescriptor.GET_NEWS_PROVIDERS_AUTH_DATA, new Object[0]).setListener(request -> {
            if (request.checkError()) {
                StringBuilder builder = new StringBuilder();
                Throwable error = request.getError();
                if (error != null) {
                    builder.append(error.getMessage());
                }
                ErrorCategory category = request.getErrorCategory();
                if (category != null) {
                    builder.append(" ").append(category.getGUIName());
                }
                builder.append(" The request will be repeated after ").append(REQUEST_DELAY_MS).append(" ms");
                log.warn(builder.toString());
                requestDataTimer.restart();
            } else {
                NewsProvidersAuthData data = (NewsProvidersAuthData) request.getResult();
                tokens.clear();
                tokens.putAll(data.getTokens());
                properties.clear();
                properties.putAll(data.getProperties());
            }
        }).send();
    }

    @NotNull
    private static Map<NewsSource, ClosedCaptionsLoader> createLoaders(@NotNull Executor executor) {
        Map<NewsSource, ClosedCaptionsLoader> loaders = new EnumMap<>(NewsSource.class);
        loaders.put(NewsSource.REUTERS_VIDEO, new ClosedCaptionsReutersLoader(executor));
        return Collections.unmodifiableMap(loaders);
    }
}
