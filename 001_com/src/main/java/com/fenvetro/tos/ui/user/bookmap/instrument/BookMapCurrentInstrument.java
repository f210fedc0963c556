package com.fenvetro.tos.ui.user.bookmap.instrument;

import com.fenvetro.tos.data.Instrument;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A currently selected instrument in the central.
 */
public class BookMapCurrentInstrument {

	/**
	 * The selected instrument in the central. It is compared with equals in match(Instrument).
	 */
	@Nullable private Instrument instrument;

	@Nullable private BookMapInstrument bookMapInstrument;
	/**
	 * The instrument still waiting to be matched. It is cleared only once a non-temporary
	 * instrument matches, so match(BookMapInstrument) returns true at most once per
	 * setBookMapInstrument call.
	 */
	@Nullable private BookMapInstrument instrumentToSubscribe;

	/**
	 * Returns a currently selected instrument.
	 * @return a currently selected instrument or empty value
	 */
	@NotNull public Optional<Instrument> getInstrument() {
		return Optional.ofNullable(instrument);
	}

	/**
	 * Returns a BookMap instrument in API form acquired by the currently selected instrument.
	 * @return a BookMap instrument in API form or empty value
	 */
	@NotNull public Optional<BookMapInstrument> getBookMapInstrument() {
		return Optional.ofNullable(bookMapInstrument);
	}

	/**
	 * Clears the instrument of this central wrapper setting it to {@code null}.
	 */
	public void clear() {
		instrument = null;
		bookMapInstrument = null;
		instrumentToSubscribe = null;
	}

	/**
	 * Sets the instrument of this central wrapper.
	 * @param instrument an instrument
	 */
	public void setInstrument(@Nullable Instrument instrument) {
		this.instrument = instrument;
	}

	/**
	 * Sets the actual BookMap instrument for this central wrapper.
	 * @param bookMapInstrument new value of the BookMap instrument.
	 */
	public void setBookMapInstrument(@Nullable BookMapInstrument bookMapInstrument) {
		this.bookMapInstrument = bookMapInstrument;
		// Both fields start with the same instance. instrumentToSubscribe keeps it until
		// match(BookMapInstrument) sees it with valid instrument info.
		this.instrumentToSubscribe = bookMapInstrument;
	}

	/**
	 * Returns whether the instrument set on this central matches the instrument passed to this method.
	 * @param instrument an instrument to match
	 * @return the result of matching call
	 */
	public boolean match(@NotNull Instrument instrument) {
		return Objects.equals(this.instrument, instrument);
	}

	/**
	 * Returns whether the instrument set on this central matches the BookMap instrument passed to this method.
	 * @param instrument a BookMap instrument to match
	 * @return the result of matching call
	 */
	public boolean match(@NotNull BookMapInstrument instrument) {
		if (instrumentToSubscribe == null || !instrumentToSubscribe.equals(instrument)) {
			return false;
		}

		// Equality is by alias only, so this takes the passed instance, which may carry instrument
		// info that the stored one lacks.
		this.bookMapInstrument = instrument;
		if (bookMapInstrument.isTemporary()) {
			// avoid clearing of the actual instrument to be subscribed to while waiting for the instrument info
			return false;
		}

		// Any later match with the same instrument returns false until setBookMapInstrument is
		// called again.
		instrumentToSubscribe = null;
		return true;
	}
}
