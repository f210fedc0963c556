/*
 * Rewrites each match of a pattern through a caller-supplied converter and copies the text between
 * matches unchanged. parseLinks applies this to "[label|http...]" markup, where group 1 is the
 * label and group 2 runs from "http" up to the closing bracket.
 */
package com.fenvetro.tos.ui.user.util.html;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlGenerator {

	/**
	 * A label cannot contain '[', '|' or ']'.
	 */
	private static final Pattern LINK_PATTERN = Pattern.compile("\\[([^\\[|\\]]+)\\|(http[^]]+)]");

	private HtmlGenerator() {
	}

	public static String parse(String source, Pattern pattern, Function<Matcher, String> converter) {
		if (source == null || source.isEmpty()) {
			// A null or empty source gives an empty string, and the converter is never called.
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Matcher matcher = pattern.matcher(source);
		int lastProcessedIndex = 0;
		while (matcher.find()) {
			sb.append(source, lastProcessedIndex, matcher.start());
			sb.append(converter.apply(matcher));
			lastProcessedIndex = matcher.end();
		}
		sb.append(source.substring(lastProcessedIndex));
		return sb.toString();
	}

	public static String parseLinks(String source, Function<Matcher, String> converter) {
		return parse(source, LINK_PATTERN, converter);
	}
}
