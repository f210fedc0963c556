/*
 * Static helpers that convert news-source sets to and from a comma-separated string. Null or empty
 * input means every source in both directions.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.data.NewsSources;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

public class NewsAlertUtils {

	private NewsAlertUtils() {
	}

	/**
	 * ALL_SOURCES_STRING must stay declared below this field, because static initializers run in
	 * textual order.
	 */
	private static final Set<NewsSource> ALL_SOURCES = EnumSet.allOf(NewsSources.class)
			.stream()
			.map(NewsSources::getSource)
			.collect(Collectors.toSet());

	private static final String ALL_SOURCES_STRING = convertNewsSourcesToString(ALL_SOURCES);

	public static Set<NewsSource> resolveNewsSources(String sources) {
		if (sources == null || sources.isEmpty()) {
			return ALL_SOURCES;
		}
		// Each token must match a NewsSource constant name exactly, or valueOf throws
		// IllegalArgumentException. Duplicate tokens collapse into one set entry.
		return Arrays.stream(sources.split(","))
				.map(NewsSource::valueOf)
				.collect(Collectors.toSet());
	}

	public static String convertNewsSourcesToString(Set<NewsSource> sources) {
		if (sources == null || sources.isEmpty()) {
			return ALL_SOURCES_STRING;
		} else {
			StringBuilder builder = new StringBuilder();
			for (NewsSource source : sources) {
				// Names follow the set's iteration order; the trailing comma is removed below.
				builder.append(source).append(",");
			}
			if (builder.length() > 0) {
				builder.deleteCharAt(builder.length() - 1);
			}
			return builder.toString();
		}
	}

	public static boolean isAllSources(Set<NewsSource> sources) {
		// True only for the exact full set; an empty set returns false here even though the
		// conversions treat it as all sources.
		return ALL_SOURCES.equals(sources);
	}

}
