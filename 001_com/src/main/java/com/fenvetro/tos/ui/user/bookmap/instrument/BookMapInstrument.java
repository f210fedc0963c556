package com.fenvetro.tos.ui.user.bookmap.instrument;

import com.fenvetro.tos.ui.user.bookmap.config.BookMapConfigurator;

import java.time.Duration;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import velox.api.layer1.data.InstrumentInfo;

/**
 * The instrument in API format. It stores the original not-aliased symbol together with its BookMap symbol
 * and alias.
 */
@NonNls
public class BookMapInstrument {

	private static final String ID_SEPARATOR = "#";
	private static final String TYPE_SEPARATOR = "@";

	/**
	 * A counter shared by all instances and not synchronized. Every constructor call takes the
	 * next value, so two instruments with the same symbol and period still get different aliases.
	 */
	private static long symbolId;

	private final String symbol;
	private final Duration historyPeriod;
	private final String type;
	private final String bookMapSymbol;
	private final String alias;

	@Nullable private InstrumentInfo instrumentInfo;

	/**
	 * Initializes new instrument with the symbol and history period.
	 * @param symbol an instrument symbol
	 * @param historyPeriod a period of history
	 */
	public BookMapInstrument(@NotNull String symbol, @NotNull Duration historyPeriod) {
		this.symbol = symbol;
		this.historyPeriod = historyPeriod;

		// For example, symbol "ABC", id 3 and provider name P give the BookMap symbol "ABC#3", the
		// type "@P" and the alias "ABC@P#3".
		long id = ++symbolId;
		this.type = TYPE_SEPARATOR + BookMapConfigurator.getProviderName();
		this.bookMapSymbol = symbol + ID_SEPARATOR + id;
		this.alias = symbol + type + ID_SEPARATOR + id;
	}

	/**
	 * Returns the original instrument symbol.
	 * @return the original instrument symbol
	 */
	@NotNull public String getSymbol() {
		return symbol;
	}

	/**
	 * Returns the original history period of the instrument.
	 * @return the original history period of the instrument
	 */
	@NotNull public Duration getHistoryPeriod() {
		return historyPeriod;
	}

	/**
	 * Returns the type of the instrument in API terms (in fact, it is a symbol suffix consisting of
	 * the {@code TYPE_SEPARATOR} and the provider name).
	 * @return the type of the instrument in API terms
	 */
	@NotNull public String getType() {
		return type;
	}

	/**
	 * Returns the symbol of the instrument in BookMap terms.
	 * In fact, it is the instrument symbol with suffix consisting of the {@code ID_SEPARATOR} and unique index.
	 * @return the symbol of the instrument in BookMap terms
	 */
	@NotNull public String getBookMapSymbol() {
		return bookMapSymbol;
	}

	/**
	 * Returns the complete instrument name in BookMap terms (i.e. symbol + API type + unique index).
	 * @return the complete instrument name in BookMap terms
	 */
	@NotNull public String getAlias() {
		return alias;
	}

	/**
	 * Sets the instrument info obtained from BookMap for this instrument.
	 * @param instrumentInfo instrument info obtained from BookMap
	 */
	public void setInstrumentInfo(@NotNull InstrumentInfo instrumentInfo) {
		this.instrumentInfo = instrumentInfo;
	}

	/**
	 * Converts pips to price.
	 * @param pips price in pips
	 * @return price, or {@code NaN} if the instrument info is not set
	 */
	public double convertPipsToPrice(long pips) {
		if (instrumentInfo == null) {
			return Double.NaN;
		}
		// For example, pips 0.25 and 8 pips give a price of 2.0.
		return instrumentInfo.pips * pips;
	}

	/**
	 * Returns a flag whether this instrument is "temporary", i.e. it does not have a valid value of pips.
	 * @return a flag whether this instrument is "temporary"
	 */
	public boolean isTemporary() {
		// An instrument stays temporary until its info arrives with a non-NaN pips value. Until
		// then convertPipsToPrice returns NaN.
		return instrumentInfo == null || Double.isNaN(instrumentInfo.pips);
	}

	@Override public String toString() {
		return alias + " " + historyPeriod;
	}

	/**
	 * Equality uses the alias only. The history period and the instrument info are ignored, and
	 * hashCode matches this.
	 */
	@Override public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BookMapInstrument)) {
			return false;
		}

		BookMapInstrument instrument = (BookMapInstrument)obj;
		return alias.equals(instrument.alias);
	}

	@Override public int hashCode() {
		return alias.hashCode();
	}
}
