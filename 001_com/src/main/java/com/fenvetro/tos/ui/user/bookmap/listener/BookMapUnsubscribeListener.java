package com.fenvetro.tos.ui.user.bookmap.listener;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import velox.api.layer1.Layer1ApiInstrumentListener;
import velox.api.layer1.data.InstrumentInfo;
import velox.embedded.EmbeddedConfigurator;

/**
 * Listener to check that all subscribed aliases (symbols) have been successfully unsubscribed.
 *
 * The {@link UnsubscribeCallback} listener is passed to the {@link #init} method
 * to track the removal (unsubscribing) of all instruments under the specified {@code requiredAliases}.
 * After successful unsubscription from instruments, the {@link UnsubscribeCallback} listener will be called.
 */
@NonNls
public class BookMapUnsubscribeListener implements Layer1ApiInstrumentListener {

    private static final Logging log = Logging.getLogging(BookMapUnsubscribeListener.class);

    /**
     * Aliases removed since registration, including ones outside requiredAliases. These extras
     * never affect the containsAll check.
     */
    private final Set<String> aliases = new HashSet<>();
    private final Set<String> requiredAliases;
    private final UnsubscribeCallback unsubscribeCallback;

    private BookMapUnsubscribeListener(
        @NotNull Collection<String> requiredAliases,
        @NotNull UnsubscribeCallback unsubscribeCallback)
    {
        // Copied, so later changes to the caller's collection do not change what is awaited.
        this.requiredAliases = new HashSet<>(requiredAliases);
        this.unsubscribeCallback = unsubscribeCallback;
    }

    /**
     * A special interface monitoring listener 'InstrumentListener'
     * to check that all the specified unsubscription intent aliases are deleted.
     * @param requiredAliases required aliases that this listener monitors for unsubscription
     * @param unsubscribeCallback listener that will be called as soon as all requiredAliases is removed (unsubscribed)
     */
    public static void init(
        @NotNull Collection<String> requiredAliases,
        @NotNull UnsubscribeCallback unsubscribeCallback)
    {
        // Nothing to wait for: the callback runs at once on the calling thread, and no listener is
        // registered.
        if (requiredAliases.isEmpty()) {
            unsubscribeCallback.run();
            return;
        }

        EmbeddedConfigurator.getProvider().addListener(
            new BookMapUnsubscribeListener(requiredAliases, unsubscribeCallback));
    }

    @Override
    public void onInstrumentAdded(String alias, InstrumentInfo instrumentInfo) {
        log.info("onInstrumentAdded: " + alias);
    }

    @Override
    public void onInstrumentRemoved(String alias) {
        // Only removals after addListener are seen. An alias removed earlier is never recorded,
        // and the callback keeps waiting for it.
        aliases.add(alias);

        log.info("onInstrumentRemoved: " + alias + " " + aliases + " of " + requiredAliases);

        if (!aliases.containsAll(requiredAliases)) {
            return;
        }

        // Unregister first, so further removals cannot schedule the callback a second time.
        EmbeddedConfigurator.getProvider().removeListener(this);

        // The callback runs later through Threads.invokeLater, not inside the provider's
        // notification.
        Threads.invokeLater(unsubscribeCallback);
    }

    @Override
    public void onInstrumentNotFound(String symbol, String exchange, String type) {
        log.info("onInstrumentNotFound: " + symbol);
    }

    @Override
    public void onInstrumentAlreadySubscribed(String alias, String exchange, String type) {
        log.info("onInstrumentAlreadySubscribed: " + alias);
    }

    /**
     * Called as soon as all specified symbols are unsubscribed.
     */
    @FunctionalInterface
    public interface UnsubscribeCallback extends Runnable {}
}
