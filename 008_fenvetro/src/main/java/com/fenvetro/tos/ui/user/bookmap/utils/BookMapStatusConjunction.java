/*
 * Combines per-key statuses by AND. The key set is fixed at construction with every key ENABLED;
 * initAndNotify overwrites known keys and notifies unconditionally, while set, enable and disable
 * change one key and notify only when the combined status flips. Keys outside the constructed set
 * are ignored by both paths. The combined value is cached, so getStatus does not recompute it.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates overall status by given status values which can be changed in time.
 *
 * If at least one status is `disabled` then the overall status is `disabled`.
 *
 * In case when overall status changes the listener is notified about this event.
 */
@NonNls
public class BookMapStatusConjunction<T extends Enum<T>> {

    private static final BookMapLogging log = new BookMapLogging(BookMapStatusConjunction.class);

    private final Map<T, BookMapStatus> statuses;

    private final Consumer<BookMapStatus> listener;

    /**
     * Also the starting value of every key: createStatuses runs in the constructor after this
     * field initializer, so it reads ENABLED.
     */
    @NotNull private BookMapStatus status = BookMapStatus.ENABLED;

    @SuppressWarnings("unused")
    public BookMapStatusConjunction(@NotNull T[] keys, @NotNull Consumer<BookMapStatus> listener) {
        this(Arrays.asList(keys), listener);
    }

    @SuppressWarnings("WeakerAccess")
    public BookMapStatusConjunction(@NotNull Collection<T> keys, @NotNull Consumer<BookMapStatus> listener) {
        this.statuses = createStatuses(keys);
        this.listener = listener;
    }

    public void initAndNotify(@NotNull Map<T, BookMapStatus> statuses) {
        // computeIfPresent skips keys absent at construction, so extra entries in the argument are
        // dropped.
        statuses.forEach((key, value) -> this.statuses.computeIfPresent(key, (k, v) -> value));
        status = determineStatus();
        logStatus("init");
        listener.accept(status);
    }

    @NotNull
    public BookMapStatus getStatus() {
        return status;
    }

    public void enable(@NotNull T key) {
        set(key, BookMapStatus.ENABLED);
    }

    public void disable(@NotNull T key) {
        set(key, BookMapStatus.DISABLED);
    }

    public void set(@NotNull T key, @NotNull BookMapStatus value) {
        BookMapStatus prev = statuses.get(key);
        // An unknown key leaves everything unchanged and notifies nobody.
        if (prev == null) {
            return;
        }
        statuses.put(key, value);

        BookMapStatus status = determineStatus();
        // A change that does not flip the combined result, e.g. disabling a second key while one
        // is already disabled, produces no log line and no notification.
        if (this.status == status) {
            return;
        }
        logStatus("set", key, prev, value, status);
        this.status = status;
        listener.accept(status);
    }

    @NotNull
    private Map<T, BookMapStatus> createStatuses(@NotNull Collection<T> keys) {
        if (keys.isEmpty()) {
            // With no keys, determineStatus always yields ENABLED, because allMatch on an empty
            // stream is true.
            return Collections.emptyMap();
        }
        Map<T, BookMapStatus> statuses = new HashMap<>(keys.size());
        keys.forEach(key -> statuses.put(key, status));
        // EnumMap learns the enum type from the first key of a plain Map, so it needs at least one
        // key, hence the early return above; it also iterates in ordinal order, fixing the order
        // of keys in log lines.
        return new EnumMap<>(statuses);
    }

    @NotNull
    private BookMapStatus determineStatus() {
        // ENABLED only if every key is ENABLED; a single DISABLED key makes the whole DISABLED.
        return BookMapStatus.valueOf(statuses.values().stream().allMatch(BookMapStatus.ENABLED::equals));
    }

    private void logStatus(@NotNull String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        appendStatuses(builder);
        // Called after status is assigned, so the arrow shows the new combined value.
        builder.append(" => ").append(this.status);
        log.debug(this, builder.toString());
    }

    private void logStatus(@NotNull String prefix, @NotNull T key, @Nullable BookMapStatus prev, @NotNull BookMapStatus next, @NotNull BookMapStatus status) {
        StringBuilder builder = new StringBuilder(prefix).append(' ').append(key).append(" from ").append(prev).append(" to ").append(next);
        appendStatuses(builder);
        // Shows the old cached status before the arrow because set calls this before updating the
        // field, e.g. "set A from ENABLED to DISABLED A=DISABLED B=ENABLED ENABLED => DISABLED".
        builder.append(' ').append(this.status).append(" => ").append(status);
        log.debug(this, builder.toString());
    }

    private void appendStatuses(@NotNull StringBuilder builder) {
        statuses.forEach((key, value) -> builder.append(' ').append(key).append('=').append(value));
    }

}
