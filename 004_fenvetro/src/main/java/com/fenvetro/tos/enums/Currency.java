/*
 * Defines a closed set of currency instances, each with a symbol used as its Enumerable name, an
 * ISO-style code, a description and a forex flag. Three non-forex currencies and a forex currency
 * per listed code are built in static fields, and the static block then splits them into
 * TOS_VALUES and FX_VALUES, leaving out UNKNOWN. Each split set is indexed by code, and the forex
 * set is also indexed by unrealized symbol. The find methods look in these indexes and fall back
 * to a caller-given default.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.enumerable.EnumerableSet;
import com.fenvetro.enumerable.EnumerableSet64;
import com.fenvetro.enumerable.FinalEnumerableSet64;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.multicurrency.MulticurrencyEntity;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.IndexedSet;
import com.fenvetro.util.Indexer;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Represents currency that is used for a symbol.
 */
public final class Currency extends Enumerable<Currency> implements MulticurrencyEntity {
	private static final long serialVersionUID = -486631390966416050L;
	
	private static final String US_DOLLAR_DESCRIPTION = LocalizerHook.getString_u("commoninstrument.enums.Currency.UsDollarDescription", "US Dollar");
	private static final String CANADIAN_DOLLAR_DESCRIPTION = LocalizerHook.getString_u("commoninstrument.enums.Currency.CanadianDollarDescription", "Canadian Dollar");
	private static final String JAPANESE_YEN_DESCRIPTION = LocalizerHook.getString_u("commoninstrument.enums.Currency.JapaneseYenDescription", "Japanese Yen");
	private static final String UNKNOWN_CURRENCY_DESCRIPTION = LocalizerHook.getString_u("commoninstrument.enums.Currency.UnknownCurrencyDescription", "Unknown currency");
	
	/**
	 * newTosInstance reads USD_CODE, declared further down; that works because it is a
	 * compile-time constant string and is inlined. USD gets symbol "US$", CAD gets "CAD$".
	 */
	public static final Currency USD = newTosInstance("USD", US_DOLLAR_DESCRIPTION);
	public static final Currency CAD = newTosInstance("CAD", CANADIAN_DOLLAR_DESCRIPTION);
	public static final Currency JPY = newTosInstance("JPY", JAPANESE_YEN_DESCRIPTION);
	
	/**
	 * Each forex instance uses code + "$FX" as both symbol and description, so FX_AUD has symbol
	 * "AUD$FX" and unrealized symbol "AUD$FXU". The same code may appear twice, once here and once
	 * above, for example CAD and FX_CAD.
	 */
	public static final Currency FX_AUD = newForexInstance("AUD");
	public static final Currency FX_AED = newForexInstance("AED");
	public static final Currency FX_CAD = newForexInstance("CAD");
	public static final Currency FX_CHF = newForexInstance("CHF");
	public static final Currency FX_CNH = newForexInstance("CNH");
	public static final Currency FX_CZK = newForexInstance("CZK");
	public static final Currency FX_DKK = newForexInstance("DKK");
	public static final Currency FX_EUR = newForexInstance("EUR");
	public static final Currency FX_GBP = newForexInstance("GBP");
	public static final Currency FX_HKD = newForexInstance("HKD");
	public static final Currency FX_HUF = newForexInstance("HUF");
	public static final Currency FX_ILS = newForexInstance("ILS");
	public static final Currency FX_INR = newForexInstance("INR");
	public static final Currency FX_JPY = newForexInstance("JPY");
	public static final Currency FX_KRW = newForexInstance("KRW");
	public static final Currency FX_KWD = newForexInstance("KWD");
	public static final Currency FX_MXN = newForexInstance("MXN");
	public static final Currency FX_NOK = newForexInstance("NOK");
	public static final Currency FX_NZD = newForexInstance("NZD");
	public static final Currency FX_PLN = newForexInstance("PLN");
	public static final Currency FX_RON = newForexInstance("RON");
	public static final Currency FX_RUB = newForexInstance("RUB");
	public static final Currency FX_SAR = newForexInstance("SAR");
	public static final Currency FX_SEK = newForexInstance("SEK");
	public static final Currency FX_SGD = newForexInstance("SGD");
	public static final Currency FX_SKK = newForexInstance("SKK");
	public static final Currency FX_THB = newForexInstance("THB");
	public static final Currency FX_TRY = newForexInstance("TRY");
	public static final Currency FX_USD = newForexInstance("USD");
	public static final Currency FX_ZAR = newForexInstance("ZAR");

	/**
	 * UNKNOWN has symbol "XXX$" and code "XXX", and the static block skips it, so
	 * findByCurrencyCode("XXX", ...) returns the default rather than UNKNOWN.
	 */
	public static final Currency UNKNOWN = new Currency("XXX$", "XXX", UNKNOWN_CURRENCY_DESCRIPTION, false);

	private static Currency newTosInstance(String code, String description) {
		String symbol = USD_CODE.equals(code) ? "US$" : code + "$";
		return new Currency(symbol, code, description, false);
	}

	private static Currency newForexInstance(String code) {
		String symbol = code + "$FX";
		return new Currency(symbol, code, symbol, true);
	}

	public static final String USD_CODE = "USD";

	/**
	 * Static initializers run in textual order, so this line must stay below every constant
	 * declaration; a constant declared after it would not exist yet when VALUES is built.
	 */
	public static final EnumerableSet<Currency> VALUES = new FinalEnumerableSet64<>(values(Currency.class));
	public static final EnumerableSet<Currency> TOS_VALUES;
	public static final EnumerableSet<Currency> FX_VALUES;

	public static final Indexer<String, Currency> CODE_INDEXER = new CodeIndexer();
	public static final Indexer<String, Currency> UNREALIZED_SYMBOL_INDEXER = new UnrealizedSymbolIndexer();

	static {
		EnumerableSet<Currency> tosSet = new EnumerableSet64<>();
		EnumerableSet<Currency> fxSet = new EnumerableSet64<>();
		for (Currency currency : VALUES) {
			if (currency == UNKNOWN) {
				continue;
			}
			if (currency.isForex())
				fxSet.add(currency);
			else
				tosSet.add(currency);
		}
		TOS_VALUES = new FinalEnumerableSet64<>(tosSet);
		FX_VALUES = new FinalEnumerableSet64<>(fxSet);

		TOS_VALUES_BY_CODE = new IndexedSet<>(CODE_INDEXER, TOS_VALUES);
		FX_VALUES_BY_CODE = new IndexedSet<>(CODE_INDEXER, FX_VALUES);
		FX_VALUES_BY_UNREALIZED_SYMBOL = new IndexedSet<>(UNREALIZED_SYMBOL_INDEXER, FX_VALUES);
	}

	private final String code;
	private final String description;
	private final boolean forex;
	private final String unrealizedSymbol;

	private Currency(String symbol, String code, String description, boolean forex) {
		super(symbol);
		this.code = code;
		this.description = description;
		this.forex = forex;
		// For forex the unrealized symbol is the symbol plus "U", for example "EUR$FX" becomes
		// "EUR$FXU"; for non-forex it is the empty string.
		this.unrealizedSymbol = forex ? symbol + "U" : "";
	}

	@Override
	public Currency getCurrency() {
		return this;
	}

	public String getSymbol() {
		return name();
	}

	public String getCurrencyCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public boolean isForex() {
		return forex;
	}

	/**
	 * Both USD and FX_USD count, so callers need not check the forex flag.
	 */
	public boolean isUsd(){
		return this == USD || this == FX_USD;
	}

	// for forex - symbol + 'U'; for tos currencies - empty string
	public String getUnrealizedSymbol() {
		return unrealizedSymbol;
	}

	/**
	 * The symbol is the Enumerable name, so this is a name lookup such as "US$" or "EUR$FX".
	 */
	public static Currency findBySymbol(String symbol) {
		return findByName(Currency.class, symbol);
	}

	public static Currency findBySymbol(String symbol, @Nullable Currency def_currency) {
		return findByName(Currency.class, symbol, def_currency);
	}
	
	/**
	 * Only the index for the requested kind is searched: ("CAD", false) gives CAD, ("CAD", true)
	 * gives FX_CAD, and a code missing from that index gives defCurrency.
	 */
	public static Currency findByCurrencyCode(String code, boolean forex, Currency defCurrency) {
		Currency currency = forex ? FX_VALUES_BY_CODE.getByKey(code) : TOS_VALUES_BY_CODE.getByKey(code);
		return currency != null ? currency : defCurrency;
	}

	/**
	 * Only forex currencies are indexed here, so the empty unrealized symbol of non-forex
	 * currencies never matches one of them; "GBP$FXU" gives FX_GBP.
	 */
	public static Currency findByUnrealizedSymbol(String symbol, Currency defCurrency) {
		Currency currency = FX_VALUES_BY_UNREALIZED_SYMBOL.getByKey(symbol);
		return currency != null ? currency : defCurrency;
	}

	/**
	 * Any symbol SymbolUtil does not accept as forex returns USD. Otherwise the characters at
	 * indexes 4 to 6 are read as a forex currency code, and an unlisted code gives UNKNOWN.
	 */
	public static Currency findByForexSymbol(String symbol) {
		if (!SymbolUtil.isForexSymbol(symbol)) {
			return USD;
		}
		return findByCurrencyCode(symbol.substring(4,7), true, UNKNOWN);
	}

	private final static IndexedSet<String, Currency> TOS_VALUES_BY_CODE;
	private final static IndexedSet<String, Currency> FX_VALUES_BY_CODE;
	private final static IndexedSet<String, Currency> FX_VALUES_BY_UNREALIZED_SYMBOL;
	
	/**
	 * The key is the currency code; readResolve makes a deserialized indexer resolve to the shared
	 * CODE_INDEXER instance.
	 */
	private final static class CodeIndexer extends Indexer<String, Currency> implements Serializable {
		private static final long serialVersionUID = -4751307439423729286L;

		@Override
		public String getObjectKey(Currency value) {
			return value.getCurrencyCode();
		}

		private Object readResolve() {
			return CODE_INDEXER;
		}
	}

	/**
	 * The key is the unrealized symbol; readResolve likewise resolves to the shared
	 * UNREALIZED_SYMBOL_INDEXER.
	 */
	private final static class UnrealizedSymbolIndexer extends Indexer<String, Currency> implements Serializable {
		private static final long serialVersionUID = -3297317981043286207L;

		@Override
		public String getObjectKey(Currency value) {
			return value.getUnrealizedSymbol();
		}

		private Object readResolve() {
			return UNREALIZED_SYMBOL_INDEXER;
		}
	}
}
