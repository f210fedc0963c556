package com.fenvetro.tos.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility for mapping of symbol data feed codes to exchange names.
 *
 * <p>This class provides mapping of single char data feed codes (for all possible {@code char}
 * values) into human-readable exchange names that correspond to symbol-specific resolution.
 * This class shall be used to display exchange name in a context of symbol or markets.
 * Users of this class have three methods to use:
 * {@link #getOptionExchangeName(char) getOptionExchangeName},
 * {@link #getStockExchangeName(char) getStockExchangeName}, and
 * {@link #getExchangeName(String,char) getExchangeName} methods.
 * Application developers must ensure that {@code getExchangeName}
 * uses correct exchange name mapping function to properly interpret
 * data feed codes, because the same data feed codes from different domains
 * (e.g. OPTION vs STOCK) are interpreted differently, but are applicable
 * for both domains.</p>
 *
 * <p>This class loads its configuration from
 * {@link java.util.Properties java properties} file
 * {@code exchanges.properties}
 * that has to be published along with {@code .class} files.</p>
 *
 * <p>The exchanges properties file entries look like this:</p>
 *
 * <pre>
 * opt.&lt;code&gt;=&lt;name&gt;
 * cs.&lt;code&gt;=&lt;name&gt;
 * </pre>
 *
 * <p>The text after {@code .} is a 1-character symbol data feed exchange code
 * ({@code A}..{@code Z}) from OPTION ({@code opt}) or STOCK ({@code cs}) domain.
 * The text after {@code =} is a human-readable exchange name. A short name
 * is preferable. These names are presented to the user.</p>
 */
public class Exchanges {

	private static final String BEST = "BEST";

	private static final String OPT = "opt";
	private static final String CS = "cs";

	private static final String[] OPTION;
	private static final String[] STOCK;

	static {
		// Load properties from file
		Properties props = new Properties();
		try {
			// The resource is looked up relative to this class's package, and an I/O failure while
			// loading aborts class initialization.
			InputStream in = Exchanges.class.getResourceAsStream("exchanges.properties");
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}

		// Build arrays
		OPTION = init(props, OPT);
		// Each domain gets its own table built from its own key prefix.
		STOCK = init(props, CS);
	}

	/**
	 * Private constructor,
	 * prevents object construction.
	 */
	private Exchanges() {
	}

	/**
	 * Builds a 128-entry table indexed by code. Index 0 reads "BEST" and every other code defaults
	 * to its own character. Only 'A'..'Z' can be overridden by "<type>.<code>" keys, so keys for
	 * any other code are ignored.
	 */
	private static String[] init(Properties props, String type) {
		// Initialize arrays with defaults
		String[] ex = new String[128];
		ex[0] = BEST;
		for (int i = 1; i < ex.length; i++)
			ex[i] = String.valueOf((char)i);

		// Fill arrays with values from properties
		for (char exchange = 'A'; exchange <= 'Z'; exchange++) {
			String name = props.getProperty(type + "." +  exchange);
			if (name != null)
				ex[exchange] = name;
		}

		return ex;
	}

	/**
	 * Codes at or above 128 fall outside the table and, like unconfigured codes, map to their own
	 * character.
	 */
	private static String get(char exchange, String[] ex) {
		return exchange < ex.length ? ex[exchange] : String.valueOf(exchange);
	}

	/**
	 * Returns human-readable exchange name for OPTION domain symbol data feed code.
	 * @param exchange OPTION domain symbol data feed code
	 * @return Human-readable exchange name
	 */
	public static String getOptionExchangeName(char exchange) {
		return get(exchange, OPTION);
	}

	/**
	 * Returns human-readable exchange name for STOCK domain symbol data feed code.
	 * @param exchange STOCK domain symbol data feed code
	 * @return Human-readable exchange name
	 */
	public static String getStockExchangeName(char exchange) {
		return get(exchange, STOCK);
	}

	/**
	 * Returns human-readable exchange name for symbol data feed code,
	 * resolved in OPTION domain for option symbols and in STOCK domain otherwise.
	 * @param symbol the symbol
	 * @param exchange symbol data feed code
	 * @return Human-readable exchange name resolved by exchange code and symbol
	 */
	public static String getExchangeName(String symbol, char exchange) {
		// The same code can name different exchanges in the two domains, so the table is picked by
		// whether the symbol is an option symbol.
		return get(exchange, SymbolUtil.isOptionSymbol(symbol) ? OPTION : STOCK);
	}
}
