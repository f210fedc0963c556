/*
 * Lists exchanges, each with a display id, a one-character code and flags for whether it is an
 * option and a stock market location. Static sets derive the option exchanges from the flag and
 * fix the routable and listed exchanges by hand. A MIC table resolves market identifier codes to
 * exchanges. find tries the id first and the MIC second, and findByCharCode picks an exchange by
 * char code together with the option or stock flag.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.permissions.account.QuoteSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Represents an exchange.
 * <p/>
 * Each exchange has a one-character code, used by
 * {@link #findByCharCode(char, boolean, Exchange)} to identify the actual {@link Exchange}
 * constant, and may also be found by its id or MIC via {@link #find(String)}.
 */
@UsedByNGA
public enum Exchange implements KeyId<String> {

	/**
	 * Arguments are id, char code, option flag and stock flag. Char codes repeat, for example 'P'
	 * for PSE and ARCA, 'C' for CBOE and ISLAND, 'W' for CBOE_STOCK and C2, so a char code alone
	 * does not identify an exchange.
	 */
	BEST("BEST", '\0', false, false),
	CBOE("CBOE", 'C', true, false), // Option market location
	PHLX("PHLX", 'X', true, true),  // Option market location
	PSE ("PSE", 'P', false, false),
	AMEX("AMEX", 'A', true, true),  // Option market location
	ISE ("ISE", 'I', true, false),  // Option market location
	ISE_GEMINI ("ISE GEMINI", 'H', false, false),
	BOX ("BOX", 'B', true, true),   // Option market location
	MIAX("MIAX", '?', false, false),
	NYSE("NYSE", 'N', true, true),  // Stock/Option market location
	ARCA("ARCA", 'P', false, true), // Stock market location
	BRUT("BRUT", '?', false, false),
	BTRADE("BTRADE", '?', false, false),
	INSTINET("INSTINET", '?', false, false),
	ISLAND("ISLAND", 'C', false, true),
	SUPERSOES("SUPERSOES", '?', false, false),
	NSX("NSX", '?', false, false),
	CHX ("CHX", 'M', false, true),
	NASDAQ_OMDF ("NASDAQ OMDF", 'D', false, true),
	@Deprecated NASDAQ_NMS ("NASDAQ NMS", '?', false, false),         // legacy
	NASDAQ ("NASDAQ", 'Q', true, true),
	NASDAQ_SMALL_CAP ("NASDAQ SC", 'S', false, true),   // SmallCap
	NASDAQ_INTERMARKET ("NASDAQ INT", 'T', false, true),// Intermarket
	NASDAQ_OPTION_MARKET ("NASDAQ OM", '?', false, false),
	NASDAQ_BX("NASDAQ BX", '?', false, false),
	OTCBB("OTCBB", 'U', false, true),
	BEST_COMBO("BEST COMBO", '?', false, false),
	CBOE_STOCK("CBOE STOCK", 'W', false, true),
	GLOBEX("GLOBEX", '?', false, false),
	NYMEX("NYMEX", '?', false, false),
	OTC_OTHER("OTC OTHER", 'V', false, true),
	CME("CME", '?', false, false),
	CBOT("CBOT", '?', false, false),
	ECBOT("ECBOT", '?', false, false),
	ICE("ICE", '?', false, false),
	ICE_EU("ICE EU", '?', false, false),
	CFE("CFE", '?', false, false),
	COMEX("COMEX", '?', false, false),
	MGEX("MGEX", '?', false, false),
	KCBT("KCBT", '?', false, false),
	XOCH("XOCH", '?', false, false),
	LIFFE("LIFFE", '?', false, false),
	IEX("IEX", '?', false, true),
	BATS("BATS", 'Z', true, true),
	BYX("BYX", 'Y', false, true),
	EDGA("EDGA", 'J', false, true),
	EDGX("EDGX", 'K', false, true),
	MEMX("MEMX", '?', true, true),
	C2("C2", 'W', true, false),
	XPAR("XPAR", '?', false, false),//Euronext Paris
	FTSE("FTSE", '?', false, false),
	XDBX("XDBX", '?', false, false),
	XTKS("XTKS", '?', false, false),
	HSI("HSI", '?', false, false),
	XBRU("XBRU", '?', false, false),//Euronext Brussels
	XAMS("XAMS", '?', false, false),//Euronext Amsterdam
	XLIS("XLIS", '?', false, false),//Euronext Lisbon
	FRED("FRED", '?', false, false),
	XDUB("XDUB", '?', false, false),//Euronext Dublin
	XFRA("XFRA", '?', false, false),//Deutsche Boerse
	XOSL("XOSL", '?', false, false);//Euronext Oslo

	/**
	 * Built from the option flag, so changing a constant's flag changes this set too.
	 */
	public static final Set<Exchange> OPTION_VALUES;
	static {
		OPTION_VALUES = Collections.unmodifiableSet(Stream.of(Exchange.values())
				.filter(Exchange::isOption).collect(Collectors.toSet()));
	}

	/**
	 * This set is listed by hand and does not depend on the flags; for example BRUT is routable
	 * although both of its flags are false.
	 */
	public static final Set<Exchange> ROUTABLE_VALUES;
	static {
		ROUTABLE_VALUES = Collections.unmodifiableSet(EnumSet.of(
				BEST,
				CBOE, PHLX, PSE, AMEX, ISE, BOX, NYSE, ARCA, BRUT, BTRADE, INSTINET, ISLAND, SUPERSOES, NSX,
				GLOBEX, NYMEX, CME, CBOT, ECBOT,
				C2));
	}

	/**
	 * Several MICs can map to one exchange, for example XPHL and XPHO both give PHLX, and XNAS and
	 * XNDQ both give NASDAQ.
	 */
	private static final Map<String, Exchange> MIC_TO_EXCHANGE;
	static {
		MIC_TO_EXCHANGE = initMicExchangeMapping();
	}

	private static Map<String, Exchange> initMicExchangeMapping() {
		Map<String, Exchange> result = new HashMap<>(Exchange.values().length);
		result.put("XCBO", CBOE);
		result.put("XPHL", PHLX);
		result.put("XPHO", PHLX);
		result.put("XASE", AMEX);
		result.put("XISE", ISE);
		result.put("XISX", ISE);
		result.put("XBOX", BOX);
		result.put("XNYS", NYSE);
		result.put("XBRT", BRUT);
		result.put("ICRO", INSTINET);
		result.put("BLTD", BTRADE);
		result.put("ICEL", ISLAND);
		result.put("XCHI", CHX);
		result.put("XNMS", NASDAQ_NMS);
		result.put("XNAS", NASDAQ);
		result.put("XNDQ", NASDAQ);
		result.put("XNIM", NASDAQ_INTERMARKET);
		result.put("XOTC", OTCBB);
		result.put("CBSX", CBOE_STOCK);
		result.put("GLBX", GLOBEX);
		result.put("XNYM", NYMEX);
		result.put("OOTC", OTC_OTHER);
		result.put("FCME", CME);
		result.put("XCME", CME);
		result.put("XCBT", CBOT);
		result.put("IEPA", ICE);
		result.put("ICE", ICE);
		result.put("ICEU", ICE_EU);
		result.put("IFEU", ICE_EU);
		result.put("XCBF", CFE);
		result.put("XPSE", PSE);
		result.put("XCEC", COMEX);
		result.put("XMGE", MGEX);
		result.put("XKBT", KCBT);
		result.put("XOCH", XOCH);
		result.put("IEXG", IEX);
		result.put("BATO", BATS);
		result.put("EDGA", EDGA);
		result.put("EDGX", EDGX);
		result.put("MEMX", MEMX);
		result.put("MXOP", MEMX);
		result.put("C2OX", C2);
		result.put("LIFFE", LIFFE);
		result.put("XPAR", XPAR);
		result.put("FTSE", FTSE);
		result.put("XDBX", XDBX);
		result.put("XTKS", XTKS);
		result.put("HSI", HSI);
		result.put("XBRU", XBRU);
		result.put("XAMS", XAMS);
		result.put("XLIS", XLIS);
		result.put("ARCX", ARCA);
		result.put("FRED", FRED);
		result.put("XDUB", XDUB);
		result.put("XFRA", XFRA);
		result.put("XOSL", XOSL);
		return result;
	}

	public static final List<String> WELL_KNOWN_MICS;
	static {
		WELL_KNOWN_MICS = initWellKnownMics();
	}

	/**
	 * This initializer must stay below the MIC_TO_EXCHANGE initializer, since it copies that map's
	 * keys; the copy is sorted alphabetically and read-only.
	 */
	private static List<String> initWellKnownMics() {
		List<String> mics = new ArrayList<>(MIC_TO_EXCHANGE.keySet());
		Collections.sort(mics);
		return Collections.unmodifiableList(mics);
	}


	private final String id;

	private final transient char charCode;
	private final transient boolean isOption;
	private final transient boolean isStock;

	Exchange(String id, char charCode, boolean isOption, boolean isStock) {
		this.id = id;
		this.charCode = charCode;
		this.isOption = isOption;
		this.isStock = isStock;
	}

	public char charCode() {
		return charCode;
	}

	public boolean isOption() {
		return isOption;
	}

	public boolean isStock() {
		return isStock;
	}
	
	/**
	 * A fixed set of six exchanges, unrelated to the stock and option flags.
	 */
	private static final Set<Exchange> LISTED = Collections.unmodifiableSet(
			EnumSet.of(CBOE, PHLX, PSE, AMEX, ISE, NYSE));
	
	public boolean isListed() {
		return LISTED.contains(this);
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Returns the id, which may contain a space, such as "ISE GEMINI" for ISE_GEMINI, so
	 * valueOf(toString()) can fail; use find for the reverse lookup.
	 */
	@Override
	public String toString() {
		return getId();
	}

	/**
	 * Ids are checked before MICs, so "EDGA" matches the EDGA id directly while "XNAS" falls
	 * through to the MIC table and gives NASDAQ. A name that matches neither throws
	 * EnumerableNotFoundException.
	 */
	public static Exchange find(String name) {
		for (Exchange e : Exchange.values())
			if (e.id.equals(name))
				return e;
		Exchange result = findByMic(name);
		if (result == null) {
			throw new EnumerableNotFoundException(Exchange.class, name);
		}
		return result;
	}

	/**
	 * Same lookup order as find(String), but returns defExchange instead of throwing.
	 */
	public static Exchange find(String name, Exchange defExchange) {
		for (Exchange e : Exchange.values())
			if (e.id.equals(name))
				return e;
		Exchange result = findByMic(name);
		return result == null ? defExchange : result;
	}

	/**
	 * The first match in declaration order wins, and the flag selects between shared codes: 'C'
	 * with isOption true gives CBOE, with false gives ISLAND; 'P' with false gives ARCA, while 'P'
	 * with true matches nothing and gives defExchange.
	 */
	public static Exchange findByCharCode(char charCode, boolean isOption, Exchange defExchange) {
		return Arrays.stream(Exchange.values())
			.filter(exchange -> exchange.charCode == charCode &&
				(isOption ? exchange.isOption : exchange.isStock))
			.findFirst().orElse(defExchange);
	}

	public static Exchange findByMic(String mic) {
		return MIC_TO_EXCHANGE.get(mic);
	}
	
	/**
	 * Only eight exchanges have their own quote source; every other constant, including NASDAQ
	 * variants such as NASDAQ_SMALL_CAP, gives OTHER.
	 */
	public QuoteSource getQuoteSource() {
		if (this == AMEX)
			return QuoteSource.AMEX;
		if (this == NASDAQ)
			return QuoteSource.NASDAQ;
		if (this == NYSE)
			return QuoteSource.NYSE;
		if (this == CME)
			return QuoteSource.CME;
		if (this == ICE)
			return QuoteSource.ICE;
		if (this == LIFFE)
			return QuoteSource.LIFFE;
		if (this == ICE_EU)
			return QuoteSource.ICE_EU;
		if (this == CFE)
			return QuoteSource.CFE;
		return QuoteSource.OTHER;
	}

	/**
	 * Holds 27 entries, 'A' through 'Z' followed by '\0'.
	 */
	public static final char[] EXCHANGE_CHARS;

	static {
		EXCHANGE_CHARS = new char[27];
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			EXCHANGE_CHARS[i++] = c;
		}
		EXCHANGE_CHARS[i] = '\0';

	}

	/**
	 * Accepts exactly the characters in EXCHANGE_CHARS, so '?' is rejected even though many
	 * constants use it as their char code.
	 */
	public static boolean contains(char c) {
		return  (c >= 'A' && c <= 'Z') || (c == '\0');
	}
}
