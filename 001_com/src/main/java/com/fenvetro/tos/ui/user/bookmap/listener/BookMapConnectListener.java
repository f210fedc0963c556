package com.fenvetro.tos.ui.user.bookmap.listener;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import velox.api.layer1.Layer1ApiAdminListener;
import velox.api.layer1.data.DisconnectionReason;
import velox.api.layer1.data.LoginFailedReason;
import velox.api.layer1.data.ProviderType;
import velox.api.layer1.data.SystemTextMessageType;
import velox.api.layer1.providers.data.ProviderSelectorMessage;
import velox.embedded.EmbeddedConfigurator;

/**
 * Listener that waits until the {@code Bookmap} data source providers of all required types are connected.<p/>
 *
 * The {@link ConnectCallback} listener is passed to the {@link #init} method. After the providers of all required
 * types are connected, the {@link ConnectCallback} listener will be called.
 */
@NonNls
public class BookMapConnectListener implements Layer1ApiAdminListener {

    private static final Logging log = Logging.getLogging(BookMapConnectListener.class);

    /**
     * Provider types announced through ProviderSelectorMessage since registration. Being an
     * EnumSet, a type announced twice is stored once.
     */
    private final Set<ProviderType> types = EnumSet.noneOf(ProviderType.class);
    private final Set<ProviderType> requiredTypes;
    private final ConnectCallback connectCallback;

    private BookMapConnectListener(
        @NotNull Collection<ProviderType> requiredTypes,
        @NotNull ConnectCallback connectCallback)
    {
        // EnumSet.copyOf fails on an empty plain collection. init returns before construction when
        // requiredTypes is empty, so this line always gets at least one type.
        this.requiredTypes = EnumSet.copyOf(requiredTypes);
        this.connectCallback = connectCallback;
    }

    /**
     * A special waiting listener to check that all required data source services have been successfully connected.
     * @param requiredTypes the necessary types of connected data source providers
     * @param connectCallback listener that will be called as soon as all necessary providers are connected
     */
    public static void init(
        @NotNull Collection<ProviderType> requiredTypes,
        @NotNull ConnectCallback connectCallback)
    {
        // Nothing to wait for: the callback runs at once on the calling thread with the empty
        // collection, and no listener is registered.
        if (requiredTypes.isEmpty()) {
            connectCallback.run(requiredTypes);
            return;
        }

        EmbeddedConfigurator.getProvider().addListener(
            new BookMapConnectListener(requiredTypes, connectCallback));
    }

    @Override
    public void onLoginFailed(LoginFailedReason reason, String message) {
        log.info("onLoginFailed: " + reason + ": " + message);
    }

    @Override
    public void onLoginSuccessful() {
        log.info("onLoginSuccessful: " + types + " of " + requiredTypes);

        // Types are collected only in onUserMessage. A login that arrives before every required
        // type was announced is ignored, and the next login re-checks.
        if (!types.containsAll(requiredTypes)) {
            return;
        }

        // Unregister before scheduling the callback, so later logins do not schedule it again.
        EmbeddedConfigurator.getProvider().removeListener(this);

        // The callback gets the collected set, which may hold more types than were required.
        Threads.invokeLater(() -> connectCallback.run(types));
    }

    @Override
    public void onConnectionLost(DisconnectionReason reason, String message) {
        log.info("onConnectionLost: " + reason + ": " + message);
    }

    @Override
    public void onConnectionRestored() {
        log.info("onConnectionRestored");
    }

    @Override
    public void onSystemTextMessage(String message, SystemTextMessageType type) {
        log.info("onSystemTextMessage: " + type + ": " + message);
    }

    @Override
    public void onUserMessage(Object data) {
        if (!(data instanceof ProviderSelectorMessage)) {
            return;
        }

        // Selector messages without a provider type leave the collected set unchanged.
        ProviderType type = ((ProviderSelectorMessage) data).sourceProviderType;
        if (type == null) {
            return;
        }

        log.info("onUserMessage: " + type);
        types.add(type);
    }

    @FunctionalInterface
    public interface ConnectCallback {

        /**
         * The method is called as soon as all required data source services are connected.
         * @param types connected providers that are compared with the list of requiredTypes
         */
        void run(@NotNull Collection<ProviderType> types);
    }
}
