package com.fenvetro.tos.ui.user.bookmap.instrument;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Subscription on a specified {@link BookMapInstrument}.
 */
@NonNls
public final class BookMapSubscription {

	private static final Logging log = Logging.getLogging(BookMapSubscription.class);

	private final BookMapInstrument instrument;

	/**
	 * False by default, so a new subscription starts out acquired.
	 */
	private boolean available;

	BookMapSubscription(@NotNull BookMapInstrument instrument) {
		this.instrument = instrument;
	}

	/**
	 * Returns this BookMap instrument which is subscribed to by the subscription.
	 * @return this BookMap instrument which is subscribed to by the subscription
	 */
	@NotNull public BookMapInstrument getInstrument() {
		return instrument;
	}

	/**
	 * Returns whether the subscription was acquired, i.e. is in use.
	 * @return whether the subscription was acquired
	 */
	public boolean isAcquired() {
		return !available;
	}

	/**
	 * Returns whether the subscription was released and can be overwritten in the cache by some other instrument.
	 * @return whether the subscription was released
	 */
	public boolean isReleased() {
		return available;
	}

	/**
	 * Acquires this subscription, i.e. marks it as in use.
	 */
	void acquire() {
		// A repeated acquire or release only logs a warning and leaves the state unchanged.
		if (available) {
			available = false;
		} else {
			log.warn("Subscription for '" + instrument + "' is already acquired");
		}
	}

	/**
	 * Releases this subscription, i.e. marks it as ready for eviction from the cache and overwriting by another
	 * instrument.
	 */
	void release() {
		if (available) {
			log.warn("Subscription for '" + instrument + "' is already released");
		} else {
			available = true;
		}
	}
}
