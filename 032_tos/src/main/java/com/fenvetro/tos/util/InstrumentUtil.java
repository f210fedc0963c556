package com.fenvetro.tos.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>InstrumentUtil</code> contains various utility methods related to
 * instruments.
 */
public class InstrumentUtil {

	public static final String USD_SYMBOL = "US$";

	private static final Pattern POSITIVE_DOUBLE = Pattern.compile("\\d+(\\.\\d*)?");

	private InstrumentUtil() {
	}

	/**
	 * Calculates coerced strike.
	 *
	 * @param strike Strike of the instrument to calculate coerced strike for
	 * @param spc SPC of the instrument to calculate coerced strike for
	 * @param dv DV of the instrument to calculate coerced strike for
	 * @param additional_underlyings String in format taken from re.OptionsData field Additional Underlyings.
	 *                               Could be null to be treated as parsed as empty string
	 * @return Coerced strike.
	 */
	public static double calcCoercedStrike(double strike, double spc, double dv, String additional_underlyings) {
		// A null or empty field gives no cash, and the underlying DV is taken as 1.
		return calcCoercedStrike(strike, spc, dv, 1, getAdditionalCash(additional_underlyings));
	}

	/**
	 * Calculates coerced strike.
	 *
	 * @param strike Strike of the instrument to calculate coerced strike for
	 * @param spc SPC of the instrument to calculate coerced strike for
	 * @param dv DV of the instrument to calculate coerced strike for
	 * @param additional_cash parsed cash of additional underlying
	 * @return Coerced strike
	 */
	public static double calcCoercedStrike(double strike, double spc, double dv,
										   double additional_cash)
	{
		return calcCoercedStrike(strike, spc, dv, 1, additional_cash);
	}

	/**
	 * Calculates coerced strike.
	 *
	 * @param strike Strike of the instrument to calculate coerced strike for
	 * @param spc SPC of the instrument to calculate coerced strike for
	 * @param dv DV of the instrument to calculate coerced strike for
	 * @param underlyingDv DV of the underlying
	 * @param additional_cash parsed cash of additional underlying
	 * @return Coerced strike
	 */
	public static double calcCoercedStrike(double strike, double spc, double dv, double underlyingDv,
										   double additional_cash)
	{
		// For example strike 50, dv 1, cash 10, spc 100 and underlyingDv 1 give (50 - 10) / 100 =
		// 0.4.
		return ((strike * dv - additional_cash) / spc) / underlyingDv;
	}

	/**
	 * Returns map of the additional underlyings except USD cash.
	 *
	 * @param additionalUnderlyings String from the re.OptionData "Additional Underlyings" field.
	 * The underlying-ratio pairs are separated with ';', the symbol and the ratio of a pair are
	 * separated with whitespace. The ratios are contract specific, not spc or dv adjusted.
	 *
	 * @param spc option's spc
	 *
	 * @return Map of the additional underlying symbols to their ratios divided by spc.
	 */
	public static Map<String, Double> decodeAdditionalUnderlying(String additionalUnderlyings, double spc) {
		if (additionalUnderlyings == null || additionalUnderlyings.isEmpty()) {
			return Collections.emptyMap();
		}
		Map<String, Double> addUnds = new HashMap<String, Double>();

		// For example "ABC 50; US$ 10" with spc 100 gives {ABC=0.5}. Segments that are not exactly
		// two whitespace-separated tokens are skipped, as are US$ entries and ratios that are not
		// plain unsigned decimals. A repeated symbol keeps its last ratio.
		String[] keyvalues = additionalUnderlyings.split(";");
		for (String s : keyvalues) {
			s = s.trim();
			String[] keyvalue = s.split("\\s+");
			if (keyvalue.length != 2 || USD_SYMBOL.equals(keyvalue[0])) {
				continue;
			}
			Matcher matcher = POSITIVE_DOUBLE.matcher(keyvalue[1]);
			if (!matcher.matches()) {
				continue;
			}
			double weight = Double.parseDouble(matcher.group(0));
			addUnds.put(keyvalue[0], weight / spc);
		}
		return addUnds;
	}

	/**
	 * Parse Additional Underlying string and extract US$ cash part.
	 * @param additional_underlyings Option's Additional Underlying field.
	 * @return Parsed value of US$ cash part of additional underlying cash.
	 */
	public static double getAdditionalCash(String additional_underlyings) {
		if (additional_underlyings == null || additional_underlyings.isEmpty())
			return 0;
		// Only the first occurrence of "US$" is examined.
		int i = additional_underlyings.indexOf(USD_SYMBOL);
		// must be first or preceded by a blank
		if (i < 0 || i > 0 && additional_underlyings.charAt(i - 1) != ' ')
			return 0;
		// must be followed by a blank
		i += USD_SYMBOL.length();
		if (i >= additional_underlyings.length() || additional_underlyings.charAt(i) != ' ')
			return 0;
		// parse the number -- must be a single decimal number in the rest of the string
		i++;
		int j = additional_underlyings.indexOf(';', i);
		if (j < 0)
			j = additional_underlyings.length();
		// Digits accumulate into num while k counts the digits after the point. "12.50" gives num
		// 1250 and k 100, so the result is 12.5; "12." leaves k at 1 and gives 12. Any other
		// character, including a space before ';', yields 0.
		double num = 0;
		double k = 0;
		while (i < j) {
			char c = additional_underlyings.charAt(i++);
			if (c == '.') {
				if (k > 0) // fail on second decimal point
					return 0;
				k = 1;
				continue;
			}
			if (c < '0' || c > '9') // fail on non-digit
				return 0;
			num = num * 10 + (c - '0');
			k *= 10;
		}
		if (k > 1)
			num /= k;
		return num;
	}
}
