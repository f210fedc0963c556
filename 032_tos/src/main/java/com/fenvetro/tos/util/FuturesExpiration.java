package com.fenvetro.tos.util;

import com.fenvetro.util.Timing;

import java.time.LocalDate;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Represents futures expiration date.
 */
public class FuturesExpiration {

	/**
	 * Marks a missing month or year digit; this value is neither a digit nor a month code.
	 */
	private static final char UNDEFINED = (char) 0xFFFF;

	private static final int YEAR_BASE = 2010;

	private static final char[] MONTH_FUTURES_CODES =
		new char[]{'F', 'G', 'H', 'J', 'K', 'M', 'N', 'Q', 'U', 'V', 'X', 'Z'};

	/**
	 * Indexed by character. A value of -1 means "not a month code"; otherwise the value is the
	 * 0-based month, from 'F' = 0 through 'Z' = 11.
	 */
	private static final int[] FUTURES_MONTH_CODES = new int[128];
	static {
		Arrays.fill(FUTURES_MONTH_CODES, -1);
		FUTURES_MONTH_CODES['F'] = 0;
		FUTURES_MONTH_CODES['G'] = 1;
		FUTURES_MONTH_CODES['H'] = 2;
		FUTURES_MONTH_CODES['J'] = 3;
		FUTURES_MONTH_CODES['K'] = 4;
		FUTURES_MONTH_CODES['M'] = 5;
		FUTURES_MONTH_CODES['N'] = 6;
		FUTURES_MONTH_CODES['Q'] = 7;
		FUTURES_MONTH_CODES['U'] = 8;
		FUTURES_MONTH_CODES['V'] = 9;
		FUTURES_MONTH_CODES['X'] = 10;
		FUTURES_MONTH_CODES['Z'] = 11;
	}

	/**
	 * Instance representing unparseable or unknown futures expiration.
	 */
	public static final FuturesExpiration UNPARSABLE = new FuturesExpiration(UNDEFINED, UNDEFINED, UNDEFINED);

	private final char m;

	private final char y1;

	private final char y2;

	// false when the first year digit was not given and had to be computed
	private final boolean isYY;

	private FuturesExpiration(char m, char y1, char y2) {
		this(m, y1, y2, null);
	}

	private FuturesExpiration(char m, char y1, char y2, @Nullable LocalDate localDate) {
		this.m = m;
		// When only one year digit is given, the decade digit is derived from the transition date,
		// or from TradingTime.today() when that date is null.
		if (y1 == UNDEFINED && m != UNDEFINED) {
			this.y1 = Character.forDigit(getSecondDigit(FUTURES_MONTH_CODES[m], Character.digit(y2, 10), localDate), 10);
			isYY = false;
		} else {
			this.y1 = y1;
			isYY = true;
		}
		this.y2 = y2;
	}

	/**
	 * Picks the decade for a single year digit relative to the transition date. With a transition
	 * in June 2024 (month 6): digit 6 gives 2026 and returns 2. Digit 3 with 'Z' (11) gives 2023,
	 * and since 11 - 6 < 11 it moves to 2033, returning 3. Digit 4 with 'F' (0) gives 2024, and
	 * since 6 - 0 > 1 it moves to 2034, returning 3.
	 */
	private static int getSecondDigit(int month, int yearDigit, @Nullable LocalDate transitionDate) {
		// Character.digit yields -1 for a non-digit, which is rejected here.
		if (yearDigit < 0 || yearDigit > 9) {
			throw new IllegalArgumentException("Digit must be between 0 and 9");
		}
		final int transitionYear;
		final int transitionMonth;
		if (transitionDate == null) {
			Timing.Day today = TradingTime.today();
			transitionYear = today.yearNumber();
			transitionMonth = today.monthNumber();
		} else {
			transitionYear = transitionDate.getYear();
			transitionMonth = transitionDate.getMonth().getValue();
		}
		int currentYearDigit = transitionYear % 10;
		int diff = yearDigit - currentYearDigit;
		int year = transitionYear + diff;
		// Can be precisely:
		// 1) diff > -9 && diff < -1: any month is before transition
		// 2) (diff == -1 || diff == -9) && month - transitionMonth < 11: explicitly before transition date
		// 3) diff == 0 && transitionMonth - month > 1: explicitly before transition date
		if ((diff > -9 && diff < -1) || ((diff == -1 || diff == -9) && (month - transitionMonth < 11)) ||
				(diff == 0 && transitionMonth - month > 1)) {
			year += 10;
		}
		return (year % 100) / 10;
	}

	/**
	 * Returns expiration year.
	 * @return expiration year.
	 */
	public int getYear() {
		if (this == UNPARSABLE)
			return -1;
		// Years are read as 2000..2099.
		return 2000 + Character.digit(y1, 10) * 10 + Character.digit(y2, 10);
	}

	/**
	 * Returns expiration month.
	 * @return expiration month.
	 */
	public int getMonth() {
		if (this == UNPARSABLE)
			return -1;
		return getMonth(m);
	}

	/**
	 * Encodes expiration date as monotonically increasing value.
	 * Note, that some dates may be not encoded, so this class validates date only partially.
	 * @return encoded date or -1 if this date is not valid.
	 */
	public int encode() {
		if (this == UNPARSABLE)
			return -1;
		// Counts months from January of YEAR_BASE. For example "H24" gives 12 * 14 + 2 = 170.
		return 12 * (getYear() - YEAR_BASE) + getMonth();
	}

	public String toString() {
		return this.toExpirationString();
	}

	public String toExpirationString() {
		if (this == UNPARSABLE) return "";
		return "" + m + y1 + y2;
	}

	public static int getMonth(char monthCode) {
		return getMonth(monthCode, -1);
	}

	public static int getMonth(char monthCode, int defaultMonthNumber) {
		// Codes below 128 return the table value, so a non-month code there gives -1 rather than
		// the default.
		if (monthCode < FUTURES_MONTH_CODES.length) {
			return FUTURES_MONTH_CODES[monthCode];
		}
		return defaultMonthNumber;
	}

	public static char getMonthCode(int calendarMonth) {
		// An out-of-range month gives char 0, which is not a month code, so a string built from it
		// parses as UNPARSABLE.
		return calendarMonth < 0 || calendarMonth >= MONTH_FUTURES_CODES.length ? ((char) 0) :
			MONTH_FUTURES_CODES[calendarMonth];
	}

	/**
	 * Drop expiration date from future symbol, if present.
	 * Expiration date is either last three characters or last two characters of the symbol
	 * (for symbols with length more than 3).
	 * If the futures is continuous futures ends with ":..." for example: findit:cur
	 * @param futures - futures symbol to drop expiration date from.
	 * @return futures symbol without expiration date.
	 */
	public static String dropExpiration(String futures) {
		if (futures == null)
			return futures;
		int colonIndex = futures.indexOf(':');
		if (colonIndex > -1 && colonIndex < 3)
			return futures; // it is not future or it is an invalid futures code;
		int n = futures.length();
		int futuresEnd = colonIndex > 0 ? colonIndex : n;
		int expLength = getExpirationStringLength(futures);

		// Anything after the colon is kept. For example "/ABH24" gives "/AB" and "/ABH24:X" gives
		// "/AB:X".
		if (n > 3 && expLength > 1) {
			if (colonIndex > 0) {
				return futures.substring(0, futuresEnd - expLength) + futures.substring(colonIndex);
			}
			return futures.substring(0, futuresEnd - expLength);
		}
		return futures;
	}

	/**
	 * Decode encoded expiration date.
	 * @param encoded - the expiration date encoded by method <code>encode</code>.
	 * @return the expiration date
	 * @see #encode()
	 */
	public static FuturesExpiration decode(int encoded) {
		if (encoded == -1)
			return UNPARSABLE;
		// Reverses encode: 170 gives month 170 % 12 = 2 ('H') and year (14 + 2010) % 100 = 24,
		// i.e. "H24". When the last two year digits are below 10, the string carries only one
		// digit, so the decade is derived again from today.
		char month = getMonthCode(encoded % 12);
		int year = (encoded / 12 + YEAR_BASE) % 100;
		return fromExpirationString("" + month + year);
	}

	/**
	 * Method fromExpirationString interprets expiration string and
	 * return appropriate FuturesExpiration. If the string cannot be
	 * interpreted for any reason then return UNPARSABLE.
	 * @param exp Expiration string.
	 * @return FuturesExpiration object or UNPARSABLE.
	 */
	public static FuturesExpiration fromExpirationString(String exp) {
		return fromExpirationString(exp, null);
	}

	public static FuturesExpiration fromExpirationString(String expString, @Nullable LocalDate localDate) {
		if (expString == null)
			return UNPARSABLE;

		int n = expString.length();
		int expLength = getExpirationStringLength(expString);

		// The three-character form carries both year digits. The two-character form leaves the
		// decade UNDEFINED for the constructor to derive.
		if (expLength == 3) {
			return new FuturesExpiration(expString.charAt(n - 3), expString.charAt(n - 2), expString.charAt(n - 1),
				localDate);
		} else if (expLength == 2) {
			return new FuturesExpiration(expString.charAt(n - 2), UNDEFINED, expString.charAt(n - 1), localDate);
		}
		return UNPARSABLE;
	}

	/**
	 * Method fromFutures just extracts FuturesExpiration from
	 * futures symbol argument by fromExpirationString() and returns it.
	 * @param futures Futures symbol to interpret.
	 * @return FuturesExpiration object or UNPARSABLE.
	 */
	public static FuturesExpiration fromFutures(String futures) {
		return fromFutures(futures, null);
	}

	public static FuturesExpiration fromFutures(String futures, @Nullable LocalDate localDate) {
		futures = prepareFuturesSymbol(futures);
		if (futures == null)
			return UNPARSABLE;

		return fromExpirationString(futures, localDate);
	}

	/**
	 * Check that futures symbol fit necessary criterion, and if false - return null.
	 * Mainly that it is not empty, is a futures symbol and has length of at least 4.
	 * @param symbol - symbol to check
	 * @return symbol without namespace or null, if criterion doesn't fit.
	 */
	private static String prepareFuturesSymbol(String symbol) {
		if (symbol == null || symbol.isEmpty())
			return null;
		symbol = BasicSymbolUtil.dropNamespace(symbol);
		if (!SymbolUtil.isFuturesSymbol(symbol) || symbol.length() < 4)
			return null;
		return symbol;
	}

	/**
	 * Method fromFuturesAndExpiration just extracts FuturesExpiration from
	 * futures symbol argument by fromExpirationString() and returns it, but
	 * only if the year of exp differs by one from expirationYear.
	 * Returns, in that case, the exp but with the year changed to match the expirationYear.
	 * In any other case (year differs by more than 1, unparsable input, non-futures
	 * symbol, ...), just returns UNPARSABLE or the parsed exp symbol without modifications.
	 * @param futures Futures symbol to interpret.
	 * @param expirationYear Integer four digit year to match the futures expiration year.
	 * @return FuturesExpiration object or UNPARSABLE.
	 */
	public static FuturesExpiration fromFuturesAndExpiration(String futures, int expirationYear) {
		futures = prepareFuturesSymbol(futures);
		if (futures == null)
			return UNPARSABLE;

		FuturesExpiration expiration = fromExpirationString(futures);
		if (!expiration.isYearParsed())
			return expiration;

		String yearYY = toNotNullString(expiration.y1) + toNotNullString(expiration.y2);
		int year = alignYear(expirationYear, yearYY);
		char y1 = year < 10 ? UNDEFINED : Character.forDigit(year / 10 % 10, 10);
		char y2 = Character.forDigit(year % 10, 10);
		return new FuturesExpiration(expiration.m, y1, y2);
	}

	private boolean isYearParsed() {
		return this != UNPARSABLE && (y1 != UNDEFINED || y2 != UNDEFINED);
	}

	private static String toNotNullString(char c) {
		return c == UNDEFINED ? "" : String.valueOf(c);
	}

	/**
	 * Only last digits are compared. With expirationYear 2024, a symbol year ending in 5 gives
	 * 2025, one ending in 3 gives 2023, and anything else gives 2024.
	 */
	private static int alignYear(int expirationYear, String symbolYearString) {
		int symbolYear = Integer.parseInt(symbolYearString);
		if (symbolYear % 10 == (expirationYear + 1) % 10) {
			return expirationYear + 1;
		} else if ((symbolYear + 1) % 10 == expirationYear % 10) {
			return expirationYear - 1;
		}
		return expirationYear;
	}

	/**
	 * Method fromYearAndMonth creates new FuturesExpiration from given
	 * year and month. Both arguments should be compatible with required
	 * month or year in calendar. Otherwise it can lead to run time exception
	 * or bad behaviour of resulted expiration.
	 * @param year expiration's year.
	 * @param month expiration's month 0-based.
	 * @return Created FuturesExpiration.
	 */
	public static FuturesExpiration fromYearAndMonth(int year, int month) {
		return fromExpirationString("" + getMonthCode(month) + (year % 100));
	}

	private static boolean isYearChar(char c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isMonthChar(char c) {
		// The bounds check comes first so characters at or above 128 never index past the table.
		return c < FUTURES_MONTH_CODES.length && FUTURES_MONTH_CODES[c] >= 0;
	}

	/**
	 * Only text before a colon at index > 0 is examined, and the three-character form is tried
	 * first. For example "/ABH24" gives 3, "/ABH4" gives 2, and anything else gives 0.
	 */
	private static int getExpirationStringLength(String futures) {
		int n = futures.length();
		int colon = futures.indexOf(':');
		if (colon > 0)
			n = colon;
		if (n >= 3 && isYearChar(futures.charAt(n - 1)) && isYearChar(futures.charAt(n - 2)) &&
				isMonthChar(futures.charAt(n - 3))) {
			return 3;
		} else if (n >= 2 && isYearChar(futures.charAt(n - 1)) && isMonthChar(futures.charAt(n - 2))) {
			return 2;
		} else {
			return 0;
		}
	}
}
