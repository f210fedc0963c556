package com.fenvetro.tos.ui.user.bookmap.instrument;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.bookmap.utils.SubscriptionsExceededException;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The cache for subscriptions on BookMap instruments.
 */
@NonNls
public class BookMapSubscriptionCache {

	private static final Logging log = Logging.getLogging(BookMapSubscriptionCache.class);

	private static final String SIZE_PROPERTY_NAME = "BookMapSubscriptionCache.Size";

	private static final int MIN_SIZE = 1;
	private static final int MAX_SIZE = 10;

	private final BookMapSubscription[] subscriptions;

	public BookMapSubscriptionCache() {
		// Read from a system property, with MAX_SIZE as the default. A non-numeric value also
		// falls back to MAX_SIZE, and values out of range are clamped.
		this(Integer.getInteger(SIZE_PROPERTY_NAME, MAX_SIZE));
	}

	BookMapSubscriptionCache(int size) {
		this.subscriptions = new BookMapSubscription[normalizeSize(size)];
	}

	int getSize() {
		return subscriptions.length;
	}

	/**
	 * Returns the released BookMap instrument by the specified instrument symbol.
	 * @param symbol symbol to search for
	 * @return the released BookMap instrument or empty value.
	 */
	@NotNull public Optional<BookMapInstrument> getBySymbol(@NotNull String symbol) {
		// Only released subscriptions count here, so an instrument still in use is never returned.
		// When several match, the one earliest in the array wins.
		return getSubscriptionsStream()
				.filter(BookMapSubscription::isReleased)
				.map(BookMapSubscription::getInstrument)
				.filter(instrument -> instrument.getSymbol().equals(symbol))
				.findFirst();
	}

	/**
	 * Subscribes passed instrument.
	 * @param instrument an instrument to be subscribed to
	 * @param onEviction an action to execute on the instrument evicted from the cache
	 * @throws SubscriptionsExceededException if there is no place in the cache for the provided instrument
	 */
	public void subscribe(@NotNull BookMapInstrument instrument, @NotNull Consumer<BookMapInstrument> onEviction) {
		// An empty slot is preferred over a released one, so released instruments stay cached as
		// long as possible.
		int pos = getAvailablePosition();
		log.info("subscribe to " + instrument + ", pos: " + pos);
		if (pos < 0) {
			throw new SubscriptionsExceededException();
		}

		BookMapSubscription subscription = subscriptions[pos];
		// The eviction callback runs before the slot is overwritten. Nothing checks whether the
		// same instrument is already cached.
		if (subscription != null) {
			onEviction.accept(subscription.getInstrument());
		}
		// The new subscription starts out acquired.
		subscriptions[pos] = new BookMapSubscription(instrument);
	}

	/**
	 * Unsubscribes BookMap from the passed instrument.
	 * @param instrument an instrument to be unsubscribed from
	 */
	public void unsubscribe(@NotNull BookMapInstrument instrument) {
		log.info("unsubscribe from " + instrument);
		// Every slot holding the instrument is emptied. The resulting gap is filled first by the
		// next subscribe.
		for (int i = 0; i < subscriptions.length; i++) {
			BookMapSubscription subscription = subscriptions[i];
			if (subscription != null && subscription.getInstrument().equals(instrument)) {
				subscriptions[i] = null;
			}
		}
	}

	/**
	 * Acquires the instrument in the subscription cache, i.e. marks this subscription as in use.
	 * The instrument is moved to the end of the cache to reduce the probability of its eviction.
	 * @param instrument an instrument to acquire
	 */
	public void acquire(@NotNull BookMapInstrument instrument) {
		log.info("acquire " + instrument);
		// Moving the instrument to the end places it last in the scan for a released slot. For
		// example, [A, B, C] becomes [B, C, A] after acquiring A.
		moveToEnd(instrument);
		execute(instrument, BookMapSubscription::acquire);
	}

	private void moveToEnd(@NotNull BookMapInstrument instrument) {
		// The loop stops before the last index because an instrument there is already at the end.
		// Only the first match is moved, and nulls shift along with the other slots.
		for (int i = 0; i < subscriptions.length - 1; i++) {
			BookMapSubscription subscription = subscriptions[i];
			if (subscription != null && subscription.getInstrument().equals(instrument)) {
				System.arraycopy(subscriptions, i + 1, subscriptions, i, subscriptions.length - i - 1);
				subscriptions[subscriptions.length - 1] = subscription;
				return;
			}
		}
	}

	/**
	 * Releases the instrument in the subscription cache, i.e. marks this subscription as ready for eviction
	 * and overwriting by another instrument.
	 * @param instrument an instrument to release
	 */
	public void release(@NotNull BookMapInstrument instrument) {
		log.info("release " + instrument);
		execute(instrument, BookMapSubscription::release);
	}

	/**
	 * Clears the subscription cache and applies the provided action to each non-{@code null} instrument
	 * in the cache after removing it from the cache.
	 * @param onEviction an action to execute on every BookMap instrument
	 */
	public void clear(@NotNull Consumer<BookMapInstrument> onEviction) {
		log.info("clear");
		for (int i = 0; i < subscriptions.length; i++) {
			BookMapSubscription subscription = subscriptions[i];
			if (subscription != null) {
				// The slot is emptied before the callback runs, so the callback sees a cache
				// without this instrument.
				subscriptions[i] = null;
				onEviction.accept(subscription.getInstrument());
			}
		}
	}

	/**
	 * Returns a flag showing whether this instrument cache is empty, i.e. whether there are no cached instruments.
	 * @return a flag showing whether this instrument cache is empty
	 */
	public boolean isEmpty() {
		return Arrays.stream(subscriptions).allMatch(Objects::isNull);
	}

	@NotNull public List<String> getAliases() {
		return getInstruments().stream()
				.map(BookMapInstrument::getAlias)
				.collect(Collectors.toList());
	}

	public int getCountBySymbol(@NotNull String symbol) {
		// Counts only acquired subscriptions. Released ones for the same symbol are not included.
		return (int)getSubscriptionsStream()
				.filter(BookMapSubscription::isAcquired)
				.map(BookMapSubscription::getInstrument)
				.map(BookMapInstrument::getSymbol)
				.filter(symbol::equals)
				.count();
	}

	@NotNull List<BookMapSubscription> getSubscriptions() {
		return getSubscriptionsStream().collect(Collectors.toList());
	}

	@NotNull List<BookMapInstrument> getInstruments() {
		return getSubscriptionsStream()
				.map(BookMapSubscription::getInstrument)
				.collect(Collectors.toList());
	}

	@NotNull private Stream<BookMapSubscription> getSubscriptionsStream() {
		return Arrays.stream(subscriptions).filter(Objects::nonNull);
	}

	// the first empty slot, otherwise the first released subscription, otherwise -1
	private int getAvailablePosition() {
		int pos = -1;
		for (int i = 0; i < subscriptions.length; i++) {
			BookMapSubscription subscription = subscriptions[i];
			if (subscription == null) {
				return i;
			}
			// The pos < 0 check keeps the earliest released slot, while the scan continues in case
			// an empty slot comes later.
			if (pos < 0 && subscription.isReleased()) {
				pos = i;
			}
		}
		return pos;
	}

	private void execute(@NotNull BookMapInstrument instrument, @NotNull Consumer<BookMapSubscription> action) {
		getSubscriptionsStream()
				.filter(subscription -> subscription.getInstrument().equals(instrument))
				.forEach(action);
	}

	/**
	 * Clamps the size to the range 1 to 10, so 0 becomes 1 and 25 becomes 10.
	 */
	private static int normalizeSize(int size) {
		if (size < MIN_SIZE) {
			log.warn("Subscription cache size " + size + " is too small, changed to " + MIN_SIZE);
			return MIN_SIZE;
		}
		if (size > MAX_SIZE) {
			log.warn("Subscription cache size " + size + " is too big, changed to " + MAX_SIZE);
			return MAX_SIZE;
		}

		log.info("Subscription cache size: " + size);
		return size;
	}
}
