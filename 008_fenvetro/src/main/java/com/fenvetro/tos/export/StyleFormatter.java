/*
 * Formats epoch-millisecond dates with one cached formatter for each DateStyle. The outer map is
 * keyed by a space string, and formatDate always uses the null key.
 */
package com.fenvetro.tos.export;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StyleFormatter {

	private static final HashMap<String, Map<DateStyle, DateStyleFormatter>> nbs_to_formatters = new HashMap<>();

	private static Map<DateStyle, DateStyleFormatter> getFormatters(String nonBreakableSpace) {
		Map<DateStyle, DateStyleFormatter> formatters = nbs_to_formatters.get(nonBreakableSpace);
		if (formatters == null) {
			nbs_to_formatters.put(nonBreakableSpace, formatters = new HashMap<DateStyle, DateStyleFormatter>());
		}
		return formatters;

	}

	@Deprecated
	public static String formatDate(long date, DateStyle style) {
		// Long.MIN_VALUE is treated as "no date" and yields an empty string.
		if (date == Long.MIN_VALUE)
			return "";
		Map<DateStyle, DateStyleFormatter> formatters = getFormatters(null);
		DateStyleFormatter df = formatters.get(style);
		// Each formatter is created on the first request for its style and reused after that, so
		// every later call with that style shares one formatter instance.
		if (df == null) {
			df = style.createDateFormat();
			formatters.put(style, df);
			nbs_to_formatters.put(null, formatters);
		}
		return df.format(new Date(date));
	}

}
