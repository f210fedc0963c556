/*
 * Static helpers that convert rating provider sets to and from comma-separated strings. A null or
 * empty value stands for all providers of the given platform.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.alerts.RatingChange;
import com.fenvetro.tos.enums.PlatformDcType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

public class RatingChangeAlertUtils {
	
	private RatingChangeAlertUtils() { }
	
	public static Set<RatingChange.Provider> resolveRatingProviders(String providers, PlatformDcType platform) {
		if (providers == null || providers.isEmpty()) {
			return getAllProvidersForPlatform(platform);
		}
		// Each token must match a constant name exactly, with no trimming. For example, "B,A"
		// yields {A, B}, while an unknown name makes valueOf throw IllegalArgumentException.
		return Arrays.stream(providers.split(","))
				.map(RatingChange.Provider::valueOf)
				.collect(Collectors.toSet());
	}

	public static String convertRatingProvidersToDescriptionString(String providers, PlatformDcType platform) {
		if (providers == null || providers.isEmpty()) {
			return getAllProvidersStringForPlatform(platform);
		}
		// Sorting is done on display names, not constant names, so the order can differ from that
		// of convertRatingProvidersToString.
		return RatingChangeAlertUtils.resolveRatingProviders(providers, platform)
				.stream()
				.map(RatingChange.Provider::getName)
				.sorted()
				.collect(Collectors.joining(","));
	}

	public static String convertRatingProvidersToString(Set<RatingChange.Provider> providers, PlatformDcType platform) {
		if (providers == null || providers.isEmpty()) {
			return getAllProvidersStringForPlatform(platform);
		}
		// Constant names are sorted before joining, so equal sets always give the same string: {B,
		// A} becomes "A,B".
		return providers.stream()
				.map(Enum::name)
				.sorted()
				.collect(Collectors.joining(","));
	}
	
	public static boolean isAllSources(Set<RatingChange.Provider> sources, PlatformDcType platform) {
		Set<RatingChange.Provider> allProviders = getAllProvidersForPlatform(platform);
		// sources must not be null. The size check stops a proper subset of the platform's
		// providers from counting as all of them.
		return allProviders.containsAll(sources) && sources.size() == allProviders.size();
	}

	private static Set<RatingChange.Provider> getAllProvidersForPlatform(PlatformDcType platform) {
		return EnumSet.copyOf(RatingChange.Provider.values(platform));
	}

	private static String getAllProvidersStringForPlatform(PlatformDcType platform) {
		return convertRatingProvidersToString(getAllProvidersForPlatform(platform), platform);
	}
}
