package com.fenvetro.tos.ui.user.bookmap.instrument;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapCentral;
import com.dxfeed.ipf.InstrumentProfile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The storage of all instrument profiles added in the BookMap connection.
 */
@NonNls
public class BookMapInstrumentProfiles {

	private final Map<String, BookMapInstrumentProfile> profileBySymbol = new HashMap<>();
	private final List<InstrumentProfile> demoProfiles = new ArrayList<>();

	/**
	 * Adds passed demo profiles to the list of demos and to the BookMap instrument profiles.
	 * @param profiles demo profiles
	 */
	public void init(@NotNull List<InstrumentProfile> profiles) {
		// Only the demo list is cleared. Earlier entries stay in profileBySymbol, and a demo
		// profile replaces any stored profile with the same symbol, dropping the instruments it
		// held.
		demoProfiles.clear();
		profiles.forEach(profile -> {
			profileBySymbol.put(profile.getSymbol(), new BookMapInstrumentProfile(profile));
			demoProfiles.add(profile);
		});
	}

	/**
	 * Returns the list of all demo profiles.
	 * @return the list of all demo profiles
	 */
	@NotNull public List<InstrumentProfile> getDemoProfiles() {
		return Collections.unmodifiableList(demoProfiles);
	}

	/**
	 * Returns a BookMap instrument for the passed alias of the instrument.
	 * @param alias alias of the instrument
	 * @return a BookMap instrument for the passed alias of the instrument
	 */
	@Nullable public BookMapInstrument get(@NotNull String alias) {
		// Scans every profile. Each alias carries a unique id, so the first hit is the only one.
		return profileBySymbol.values().stream()
				.map(profile -> profile.get(alias))
				.filter(Objects::nonNull)
				.findFirst().orElse(null);
	}

	/**
	 * Adds a new BookMap instrument to the profiles where BookMap can find it.
	 * @param instrument an instrument to be added
	 * @param historyPeriod a period of history for chart data
	 */
	@NotNull public BookMapInstrument add(@NotNull Instrument instrument, @NotNull Duration historyPeriod) {
		String symbol = instrument.getSymbol();
		// One profile is kept per symbol and reused by later calls. Each call still creates a new
		// instrument with a new alias.
		return profileBySymbol.computeIfAbsent(symbol, ignore -> new BookMapInstrumentProfile(instrument))
				.add(symbol, historyPeriod);
	}

	/**
	 * Returns the list of all stored {@link InstrumentProfile}.
	 * @return the list of instrument profiles
	 */
	@NotNull public List<InstrumentProfile> getProfiles() {
		return profileBySymbol.values().stream()
				.map(BookMapInstrumentProfile::getProfile)
				.collect(Collectors.toList());
	}

	/**
	 * Removes the passed instrument from the list of stored BookMap instruments and profiles.
	 * @param instrument an instrument to be removed
	 * @return whether the removal was successful
	 */
	public boolean remove(@NotNull BookMapInstrument instrument) {
		BookMapInstrumentProfile profile = profileBySymbol.get(instrument.getSymbol());
		if (profile == null) {
			return false;
		}

		boolean result = profile.remove(instrument.getAlias());
		// An empty profile is dropped even when the alias was not found. A demo profile with no
		// instruments is removed this way too, although the demo list still holds it.
		if (profile.instrumentByAlias.isEmpty()) {
			profileBySymbol.remove(instrument.getSymbol());
		}
		return result;
	}

	/**
	 * Removes all instrument profiles.
	 */
	public void removeAll() {
		// The demo list is left as it is.
		profileBySymbol.clear();
	}

	/**
	 * Wraps one InstrumentProfile together with the BookMap instruments created for its symbol,
	 * keyed by alias.
	 */
	private static final class BookMapInstrumentProfile {

		private final InstrumentProfile profile;
		private final Map<String, BookMapInstrument> instrumentByAlias = new HashMap<>();

		BookMapInstrumentProfile(@NotNull InstrumentProfile profile) {
			this.profile = profile;
		}

		BookMapInstrumentProfile(@NotNull Instrument instrument) {
			this(BookMapCentral.convert(instrument));
		}

		@Nullable BookMapInstrument get(@NotNull String alias) {
			return this.instrumentByAlias.get(alias);
		}

		@NotNull InstrumentProfile getProfile() {
			return profile;
		}

		@NotNull BookMapInstrument add(@NotNull String symbol, @NotNull Duration historyPeriod) {
			BookMapInstrument instrument = new BookMapInstrument(symbol, historyPeriod);
			// The alias contains a fresh id, so the key is never already present and the new
			// instance is returned.
			return instrumentByAlias.computeIfAbsent(instrument.getAlias(), alias -> instrument);
		}

		boolean remove(@NotNull String alias) {
			return this.instrumentByAlias.remove(alias) != null;
		}
	}
}
