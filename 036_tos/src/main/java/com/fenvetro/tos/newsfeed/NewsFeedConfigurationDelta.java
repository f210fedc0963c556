/*
 * Describes a change to the news feed source configurations as added configurations, modified
 * configurations, deleted source ids and newly loaded icons keyed by integer. One constructor
 * derives the first three parts by matching old and new configurations on getSourceId, with no
 * icons. The other takes all four parts directly and first rejects icons that are null or empty.
 * The collection parts are exposed as read-only views.
 */
package com.fenvetro.tos.newsfeed;

import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Delta in configuration of News Feed sources.
 */
public class NewsFeedConfigurationDelta implements Serializable {

	private static final long serialVersionUID = 2254610047142644970L;

	private final Collection<NewsFeedSourceConfiguration> added;
	private final Collection<NewsFeedSourceConfiguration> modified;
	private final Collection<Integer> deletedIds;
	private final Map<Integer, byte[]> newlyLoadedIcons;

	public NewsFeedConfigurationDelta(Collection<NewsFeedSourceConfiguration> oldConfigurations,
			Collection<NewsFeedSourceConfiguration> newConfigurations) {

		// Example: old ids {1, 2, 3} and new ids {2, 3, 4}, where only 3 changed, give added [4],
		// modified [3] and deletedIds [1]. Each helper builds its own id map, so duplicate source
		// ids within either input make Collectors.toMap throw IllegalStateException.
		this.added = Collections.unmodifiableCollection(getAdded(oldConfigurations, newConfigurations));
		this.modified = Collections.unmodifiableCollection(getUpdated(oldConfigurations, newConfigurations));
		this.deletedIds = Collections.unmodifiableCollection(getRemoved(oldConfigurations, newConfigurations));
		this.newlyLoadedIcons = Collections.emptyMap();
	}

	public NewsFeedConfigurationDelta(
			Collection<NewsFeedSourceConfiguration> added,
			Collection<NewsFeedSourceConfiguration> modified,
			Collection<Integer> deletedIds,
			Map<Integer, byte[]> newlyLoadedIcons)
	{
		// Validation runs before any field is set, so an invalid icon map fails construction and
		// leaves no instance behind.
		validateNotNullValues(newlyLoadedIcons);

		// Collections.unmodifiableCollection wraps without copying, so later changes to the
		// caller's collections still show through these views. The icon map is stored without any
		// wrapper.
		this.added = Collections.unmodifiableCollection(added);
		this.modified = Collections.unmodifiableCollection(modified);
		this.deletedIds = Collections.unmodifiableCollection(deletedIds);
		this.newlyLoadedIcons = newlyLoadedIcons;
	}

	private static void validateNotNullValues(Map<Integer, byte[]> icons) {
		// ArrayUtils.isEmpty is true for both null and zero-length arrays. Every failing key is
		// gathered, so one exception lists them all, for example "Null or empty images for source
		// ids: 5, 9". An empty map passes.
		String invalidIds = icons.entrySet().stream()
				.filter(e -> ArrayUtils.isEmpty(e.getValue()))
				.map(e -> String.valueOf(e.getKey()))
				.collect(Collectors.joining(", "));

		if (!invalidIds.isEmpty()) {
			throw new IllegalArgumentException("Null or empty images for source ids: " + invalidIds);
		}
	}

	public Collection<NewsFeedSourceConfiguration> getAdded() {
		return added;
	}

	public Collection<NewsFeedSourceConfiguration> getModified() {
		return modified;
	}

	public Collection<Integer> getDeletedIds() {
		return deletedIds;
	}

	public Map<Integer, byte[]> getNewlyLoadedIcons() {
		return newlyLoadedIcons;
	}

	private static Collection<NewsFeedSourceConfiguration> getAdded(Collection<NewsFeedSourceConfiguration> oldConfigs,
			Collection<NewsFeedSourceConfiguration> newConfigs) {

		Map<Integer, NewsFeedSourceConfiguration> oldMap = oldConfigs.stream()
				.collect(Collectors.toMap(NewsFeedSourceConfiguration::getSourceId, Function.identity()));

		// A new configuration counts as added only when its source id is absent from the old map;
		// the contents of the configuration are not compared.
		return newConfigs.stream()
				.filter(newConf -> !oldMap.containsKey(newConf.getSourceId()))
				.collect(Collectors.toList());
	}

	private static Collection<Integer> getRemoved(Collection<NewsFeedSourceConfiguration> oldConfigs,
			Collection<NewsFeedSourceConfiguration> newConfigs) {

		Map<Integer, NewsFeedSourceConfiguration> newMap = newConfigs.stream()
				.collect(Collectors.toMap(NewsFeedSourceConfiguration::getSourceId, Function.identity()));

		// Only ids are returned, taken from old configurations whose source id is missing from the
		// new map.
		return oldConfigs.stream()
				.filter(newConf -> !newMap.containsKey(newConf.getSourceId()))
				.map(NewsFeedSourceConfiguration::getSourceId)
				.collect(Collectors.toList());
	}

	private static Collection<NewsFeedSourceConfiguration> getUpdated(Collection<NewsFeedSourceConfiguration> oldConfigs,
			Collection<NewsFeedSourceConfiguration> newConfigs) {

		Map<Integer, NewsFeedSourceConfiguration> oldMap = oldConfigs.stream()
				.collect(Collectors.toMap(NewsFeedSourceConfiguration::getSourceId, Function.identity()));

		// A configuration counts as modified when its id exists in both inputs and isSimilar
		// reports false against the old one. Entries that are similar are left out.
		return newConfigs.stream()
				.filter(newConf -> oldMap.containsKey(newConf.getSourceId()) &&
						!newConf.isSimilar(oldMap.get(newConf.getSourceId())))
				.collect(Collectors.toList());
	}

}
