/*
 * Stores and edits the user's custom subgroup ordering, which is kept as one string user property.
 * The string holds entries made of an escaped name, a value delimiter, a position and an end
 * delimiter. createConfiguration builds that string from a map, parseOrderConfiguration reads it
 * back into a map, renameSubgroup rewrites one name in place, and resetGroupOrdering clears the
 * per-subgroup positions and restores the property's default.
 */
package com.fenvetro.tos.ui.user.centrals.positionsgroups;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.props.PositionsSubgroupProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.PositionsSubgroupProperties;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SubgroupsOrderingManager {

    private SubgroupsOrderingManager() {}

    /**
     * Entries appear in the map's iteration order, and every entry, including the last, ends with
     * END_DELIM. getUpdatedConfiguration depends on this delimiter to find any entry after the
     * first.
     */
    public static String createConfiguration(final Map<String, Integer> namesToPositions) {
        final StringBuilder sb = new StringBuilder();

        for (final Map.Entry<String, Integer> entry : namesToPositions.entrySet()) {
            final CharSequence name = StringConfigurationHelper.escape(entry.getKey());
            final int position = entry.getValue();
            sb.append(name).append(StringConfigurationHelper.VALUE_DELIM).append(position).append(StringConfigurationHelper.END_DELIM);
        }

        return sb.toString();
    }

    public static Map<String, Integer> parseOrderConfiguration(final ContextDescriptor cd) {
        final String configuration = UserProperties.get(cd, UserProperty.SUBGROUPS_CUSTOM_ORDERING);

        // An unset property yields an immutable empty map, so callers must not add to the result
        // in that case.
        if (configuration == null) {
            return Collections.emptyMap();
        }

        final Map<String, Integer> result = new HashMap<>();
        final Collection<String[]> orderConfigurations = StringConfigurationHelper.unescape(configuration);

        for (final String[] parameters : orderConfigurations) {
            // Unescaped groups with other than two parts are skipped. A position that fails to
            // parse, such as "x", becomes Integer.MIN_VALUE, and a repeated name keeps its last
            // position.
            if (parameters.length == 2) {
                final String name = parameters[0];
                Integer position;

                try {
                    position = Integer.valueOf(parameters[1]);
                } catch (final Exception ignored) {
                    position = Integer.MIN_VALUE;
                }

                result.put(name, position);
            }
        }

        return result;
    }

    public static void renameSubgroup(final ContextDescriptor cd, final String currentName, final String newName) {
        final String currentConfiguration = UserProperties.get(cd, UserProperty.SUBGROUPS_CUSTOM_ORDERING);
        // With no stored ordering there is nothing to rename, and the property is left unset.
        if (currentConfiguration == null) {
            return;
        }
        final String updatedConfiguration = getUpdatedConfiguration(currentName, newName, currentConfiguration);

        UserProperties.set(cd, UserProperty.SUBGROUPS_CUSTOM_ORDERING, updatedConfiguration);
    }

    private static String getUpdatedConfiguration(final String currentName, final String newName, final String currentConfiguration) {
        // The first entry has no END_DELIM before it, so it is matched with startsWith and
        // replaced once. The name is quoted so regex characters in it stay literal, and a hit here
        // returns without touching later entries.
        if (currentConfiguration.startsWith(StringConfigurationHelper.escape(currentName) + StringConfigurationHelper.VALUE_DELIM)) {
            return currentConfiguration.replaceFirst(Pattern.quote(StringConfigurationHelper.escape(currentName).toString()),
                    Matcher.quoteReplacement(StringConfigurationHelper.escape(newName).toString()));
        }

        // Later entries are matched together with their surrounding delimiters, so an entry whose
        // name only starts with the old name is left unchanged.
        return currentConfiguration.replace(StringConfigurationHelper.END_DELIM +
                        StringConfigurationHelper.escape(currentName) + StringConfigurationHelper.VALUE_DELIM,
                StringConfigurationHelper.END_DELIM +
                        StringConfigurationHelper.escape(newName) + StringConfigurationHelper.VALUE_DELIM);
    }

    public static void resetGroupOrdering(final ContextDescriptor cd, final List<PositionsSubgroup> positionsSubgroups) {
        // Each subgroup maps to its key with CUSTOM_ORDER_POSITION set to Integer.MIN_VALUE. Two
        // subgroups that give equal keys make Collectors.toMap throw IllegalStateException.
        final Map<PositionsSubgroupKey, Map<String, String>> propertiesMap = positionsSubgroups.stream()
                .collect(Collectors.toMap(PositionsSubgroupKey::new, key -> {
                    final Map<String, String> properties = new HashMap<>();
                    PositionsSubgroupProperty.CUSTOM_ORDER_POSITION.setValue(properties, Integer.MIN_VALUE);
                    return properties;
                }));

        // The store is skipped for an empty list, but the ordering property below is reset either
        // way.
        if (!propertiesMap.isEmpty()) {
            PositionsSubgroupProperties.KEY.addAll(cd, propertiesMap);
        }

        UserProperties.set(cd, UserProperty.SUBGROUPS_CUSTOM_ORDERING, UserProperty.SUBGROUPS_CUSTOM_ORDERING.getDefValue());
    }
}
