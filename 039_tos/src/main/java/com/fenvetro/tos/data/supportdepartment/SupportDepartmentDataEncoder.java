/*
 * Turns a map from support department to text into one string of the form DEPT=data;DEPT=data, and
 * turns that string back into a map, logging each result. Any '=' inside the data is written as
 * #eql#, so decode can split each item on its one remaining '='.
 */
package com.fenvetro.tos.data.supportdepartment;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.enums.SupportDepartment;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SupportDepartmentDataEncoder {
	private final static String VALUES_SEPARATOR = "=";// separator between department and data
	private final static String ITEMS_SEPARATOR = ";"; // separator between department&data tuples
	private final static String CONVERTED_SEPARATOR = "#eql#";// replacing of VALUES_SEPARATORs inside the item data
	private final static Pattern VALUES_PATTERN = Pattern.compile(VALUES_SEPARATOR);
	private final static Pattern ITEMS_PATTERN = Pattern.compile(ITEMS_SEPARATOR);
	private final static Pattern CONVERTED_PATTERN = Pattern.compile(CONVERTED_SEPARATOR);

	private static final Logging log = Logging.getLogging(SupportDepartmentDataEncoder.class);

	private SupportDepartmentDataEncoder() {
	}

	/**
	 * Keys are written with their toString, which for these enums is the constant name and matches
	 * the id that parseString expects. For example, {TOS="a=b", SG=""} gives "TOS=a#eql#b;SG=".
	 */
	public static String encode(Map<SupportDepartment, String> map) {
		final StringBuilder sb = new StringBuilder();
		for (Map.Entry<SupportDepartment, String> entry : map.entrySet()) {
			if (sb.length() > 0)
				sb.append(ITEMS_SEPARATOR);
			sb.append(entry.getKey());
			sb.append(VALUES_SEPARATOR);
			String str = VALUES_PATTERN.matcher(entry.getValue()).replaceAll(CONVERTED_SEPARATOR);
			sb.append(str);
		}
		String result = sb.toString();
		log.info("Encoded String: " + result);
		return result;
	}

	public static Map<SupportDepartment, String> decode(String encodedString) {
		// A null or blank input decodes to an empty map rather than to null.
		encodedString = encodedString != null ? encodedString.trim() : "";
		Map<SupportDepartment, String> result = new EnumMap<>(SupportDepartment.class);
		if (!encodedString.isEmpty()) {
			String[] encodedItems = ITEMS_PATTERN.split(encodedString);
			for (String encodedData : encodedItems) {
				final String[] encodedItem = VALUES_PATTERN.split(encodedData);
				// An item with two '=' signs, or a bare "=" that splits to nothing, makes the
				// whole result null rather than a partial map.
				if (encodedItem.length == 0 || encodedItem.length > 2) {
					log.error("Cannot decode encodedData value: " + encodedData);
					return null;
				}
				// split drops trailing empty strings, so "SG=" yields just ["SG"] and maps SG to
				// an empty string.
				if (encodedItem.length == 1) {
					// An unknown department id makes parseString throw EnumerableNotFoundException
					// out of decode.
					result.put(SupportDepartment.parseString(encodedItem[0]), "");
				} else {
					String str = CONVERTED_PATTERN.matcher(encodedItem[1]).replaceAll(VALUES_SEPARATOR);
					result.put(SupportDepartment.parseString(encodedItem[0]), str);
				}
			}
		}
		log.info("Decoded items count: " + result.size());
		return result;
	}
}
