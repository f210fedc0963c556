/*
 * Sorts instruments into fee categories and relates the categories to each other. Each constant
 * supplies two tests. matches(Instrument) checks the instrument's option, weekly, quarterly and
 * OTC flags. matches(FeeInstrumentType) says which categories a constant covers. getByValue and
 * getByLabel look constants up by enum name or by display label, and both throw when nothing is
 * found.
 */
package com.fenvetro.tos.math.fees;

import com.fenvetro.tos.data.Instrument;

public enum FeeInstrumentType {
	QUARTERLY_OPTION("Quarterly Option") {
		@Override
		public boolean matches(Instrument instrument) {
			return instrument.isOption() && instrument.isQuarterly();
		}
		@Override
		public boolean matches(FeeInstrumentType type) {
			return type == QUARTERLY_OPTION || type == ANY_OPTION;
		}
	},
	MONTHLY_OPTION("Monthly Option") {
		@Override
		public boolean matches(Instrument instrument) {
			// Monthly is defined by exclusion: an option counts as monthly when it is neither
			// weekly nor quarterly.
			return instrument.isOption() && !instrument.isWeekly() && !instrument.isQuarterly();
		}
		@Override
		public boolean matches(FeeInstrumentType type) {
			return type == MONTHLY_OPTION || type == ANY_OPTION;
		}
	},
	WEEKLY_OPTION("Weekly Option") {
		@Override
		public boolean matches(Instrument instrument) {
			return instrument.isOption() && instrument.isWeekly();
		}
		@Override
		public boolean matches(FeeInstrumentType type) {
			return type == WEEKLY_OPTION || type == ANY_OPTION;
		}
	},
	/**
	 * Accepts every option instrument and covers all three option categories in the type-to-type
	 * test.
	 */
	ANY_OPTION("Any Option (Monthly, Quarterly, Weekly)") {
		@Override
		public boolean matches(Instrument instrument) {
			return instrument.isOption();
		}
		@Override
		public boolean matches(FeeInstrumentType type) {
			return type == QUARTERLY_OPTION || type == MONTHLY_OPTION || type == WEEKLY_OPTION || type == ANY_OPTION;
		}
	},
	STOCK("Stock") {
		@Override
		public boolean matches(Instrument instrument) {
			// Accepts every non-option, so an OTC stock also matches STOCK.
			return !instrument.isOption();
		}
		@Override
		public boolean matches(FeeInstrumentType type) {
			// STOCK covers OTC_STOCK, but OTC_STOCK covers only itself.
			return type == STOCK || type == OTC_STOCK;
		}
	},
	OTC_STOCK("OTC Stock") {
		@Override
		public boolean matches(Instrument instrument) {
			return instrument.isOTCStock();
		}
		@Override
		public boolean matches(FeeInstrumentType type) {
			return type == OTC_STOCK;
		}
	};

	private final String label;
	
	FeeInstrumentType(String label) {
		this.label = label;
	}
	
	/**
	 * Compares against the exact, case-sensitive constant name. Any other string, including null,
	 * throws IllegalArgumentException with no message.
	 */
	public static FeeInstrumentType getByValue(String value) {
		for (FeeInstrumentType t : values()) {
			if (t.name().equals(value))
				return t;
		}
		throw new IllegalArgumentException();
	}
	/**
	 * The label match ignores case, so "stock" finds STOCK. An unknown or null label throws
	 * IllegalArgumentException.
	 */
	public static FeeInstrumentType getByLabel(String label) {
		for (FeeInstrumentType t : values()) {
			if (t.label.equalsIgnoreCase(label))
				return t;
		}
		throw new IllegalArgumentException();
	}
	public abstract boolean matches(Instrument instrument);
	public abstract boolean matches(FeeInstrumentType type);
}
