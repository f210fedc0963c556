/*
 * Turns subgroup-to-acceptor-to-columns maps into one string and back, and edits that string in
 * place when a subgroup is renamed or removed. Each subgroup entry is written as the escaped name,
 * VALUE_DELIM, the acceptor list, then ";end;". Inside the list, each acceptor is its name, ':',
 * its escaped columns and END_DELIM. Separate helpers convert subgroup keys to and from
 * "subgroupId#accountId" strings, so key-based maps can be stored with string keys.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.columns;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.ui.user.util.StringConfigurationHelper;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Converts map with subgroup names as keys and two-level map with strings as values ((subgroup name, (acceptor name, columns name)))
 * to string and back. Subgroup names and columns are escaped before joining.
 */
public class SubgroupsColumnsEncoder {

    /**
     * Ends every subgroup entry, including the last one, so the encoded text always finishes with
     * it when the map is not empty.
     */
    @NonNls
    private static final String FINAL_DELIMITER = ";end;";

    private static final char TITLE_DELIMITER = ':';
    private static final String POSITION_DELIMITER = "#";

    private static final Pattern FINAL_DELIMETER_PATTERN = Pattern.compile(FINAL_DELIMITER);
    private static final Pattern POSITION_DELIMITER_PATTERN = Pattern.compile(POSITION_DELIMITER);

    private SubgroupsColumnsEncoder() {
    }

    public static String encode(SubgroupsToColumnsMap<String> map) {
        StringBuilder sb = new StringBuilder();
        // Entries come out in keySet order. The rename and removal methods depend on whether a
        // name is the first entry, which has no ";end;" before it.
        for (String subgroupName : map.keySet()) {
            CharSequence name = StringConfigurationHelper.escape(subgroupName);
            AcceptorsNamesToColumnsMap columns = map.getColumnsForSubgroup(subgroupName);
            String encodedColumns = encodeColumnsForSubgroup(columns);
            sb.append(name)
                .append(StringConfigurationHelper.VALUE_DELIM)
                .append(encodedColumns)
                .append(FINAL_DELIMITER);
        }
        return sb.toString();
    }

    /**
     * Encodes all key-value pairs of 'acceptorToColumns'
     * The value is escaped before joining with its key
     * This method can be easily reverted
     *
     * @param acceptorsToColumns columns configuration
     * @return encoded columns
     */
    public static String encodeColumnsForSubgroup(AcceptorsNamesToColumnsMap acceptorsToColumns) {
        if (acceptorsToColumns == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String acceptorName : acceptorsToColumns.keySet()) {
            // Only the columns are escaped; the acceptor name is appended as it is.
            CharSequence columns = StringConfigurationHelper.escape(acceptorsToColumns.get(acceptorName));
            sb.append(acceptorName)
                .append(TITLE_DELIMITER)
                .append(columns)
                .append(StringConfigurationHelper.END_DELIM);
        }
        return sb.toString();
    }

    /**
     * Reverts string encoded in 'encode' method
     *
     * @param encodedOverrides string to be reverted
     * @return subgroups to columns map
     */
    public static SubgroupsNamesToColumnsMap decode(String encodedOverrides) {
        // Null or empty input gives an empty map, never null, so callers can call putAll on the
        // result directly.
        if (encodedOverrides == null || encodedOverrides.isEmpty()) {
            return new SubgroupsNamesToColumnsMap();
        }
        SubgroupsNamesToColumnsMap result = new SubgroupsNamesToColumnsMap();
        // Pattern.split drops trailing empty strings, so "a;end;b;end;" splits into just "a" and
        // "b", with no empty last piece.
        String[] groups = FINAL_DELIMETER_PATTERN.split(encodedOverrides);
        for (String group : groups) {
            String[] groupTokensDecoded = StringConfigurationHelper.unescapeTokenBeforeChar(group, TITLE_DELIMITER);
            // A single malformed entry discards the whole result. For example, one bad entry among
            // ten yields an empty map.
            if (groupTokensDecoded.length != 2) {
                return new SubgroupsNamesToColumnsMap();
            }
            String subgroupName = groupTokensDecoded[0];
            AcceptorsNamesToColumnsMap overrides = decodeColumnsForSubgroup(groupTokensDecoded[1]);
            result.putColumnsForSubgroup(subgroupName, overrides);
        }
        return result;
    }

    public static AcceptorsNamesToColumnsMap decodeColumnsForSubgroup(String encodedOverrides) {
        AcceptorsNamesToColumnsMap result = new AcceptorsNamesToColumnsMap();
        Collection<String[]> groups = StringConfigurationHelper.unescape(encodedOverrides);
        for (String[] group : groups) {
            // Unlike decode, bad acceptor entries are skipped one by one: any without exactly two
            // parts, or with an empty acceptor name, is dropped and the rest are kept.
            if (group.length != 2 || group[0].isEmpty()) {
                continue;
            }
            result.putColumns(group[0], group[1]);
        }
        return result;
    }

    public static String encodePositionSubgroupKey(PositionsSubgroupKey key) {
        // For example, subgroup 12 and account 7 encode to "12#7".
        return key.getSubgroupId() + POSITION_DELIMITER + key.getAccountId();
    }

    public static PositionsSubgroupKey decodePositionSubgroupKey(String encodedKey) {
        String[] ids = POSITION_DELIMITER_PATTERN.split(encodedKey);
        // Text without '#' splits into a single element, so ids[1] throws; non-numeric parts make
        // parseInt throw NumberFormatException.
        return new PositionsSubgroupKey(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]));
    }

    public static SubgroupsToColumnsMap<String> convertFromKeysToColumnsMap(SubgroupsKeysToColumnsMap propMap) {
        // Keys subgroups by the same encoded "id#account" string used for the entries copied
        // below, so lookups by subgroup find them.
        SubgroupsToColumnsMap<String> result = new SubgroupsToColumnsMap<String>() {

            @Override
            protected String getKey(PositionsSubgroup subgroup) {
                return encodePositionSubgroupKey(new PositionsSubgroupKey(subgroup));
            }
        };

        for (Map.Entry<PositionsSubgroupKey, AcceptorsNamesToColumnsMap> kv : propMap.entrySet()) {
            result.put(encodePositionSubgroupKey(kv.getKey()), kv.getValue());
        }

        return result;
    }

    public static SubgroupsKeysToColumnsMap convertToKeysToColumnsMap(SubgroupsToColumnsMap<String> encodedPropMap) {
        SubgroupsKeysToColumnsMap result = new SubgroupsKeysToColumnsMap();
        for (Map.Entry<String, AcceptorsNamesToColumnsMap> kv : encodedPropMap.entrySet()) {
            result.put(decodePositionSubgroupKey(kv.getKey()), kv.getValue());
        }
        return result;
    }

    public static String onSubgroupRenamed(String encodedCurrentColumns, String currentName, String newName) {
        if (encodedCurrentColumns == null) {
            return null;
        }
        // The first entry has no ";end;" before it, so it is matched as a prefix. Later entries
        // are matched only after ";end;", so renaming "B" leaves an entry named "AB" untouched.
        String currentPrefix = StringConfigurationHelper.escape(currentName) + StringConfigurationHelper.VALUE_DELIM;
        if (encodedCurrentColumns.startsWith(currentPrefix)) {
            return StringConfigurationHelper.escape(newName) + StringConfigurationHelper.VALUE_DELIM
                + encodedCurrentColumns.substring(currentPrefix.length());
        }
        // replace rewrites every occurrence of the delimited old name, not just the first one.
        return encodedCurrentColumns.replace(
            FINAL_DELIMITER + StringConfigurationHelper.escape(currentName) + StringConfigurationHelper.VALUE_DELIM,
            FINAL_DELIMITER + StringConfigurationHelper.escape(newName) + StringConfigurationHelper.VALUE_DELIM
        );
    }

    public static String onSubgroupRemoved(String encodedCurrentColumns, String subgroupName) {
        if (encodedCurrentColumns == null) {
            return null;
        }
        CharSequence encodedSubgroupName = StringConfigurationHelper.escape(subgroupName);
        // Writing D for VALUE_DELIM, the first entry is found by "name D" at the start of the
        // text, and any other entry by ";end;name D".
        boolean subgroupIsFirst = encodedCurrentColumns.startsWith(encodedSubgroupName + StringConfigurationHelper.VALUE_DELIM);
        String mask = subgroupIsFirst ? encodedSubgroupName + StringConfigurationHelper.VALUE_DELIM : FINAL_DELIMITER + encodedSubgroupName + StringConfigurationHelper.VALUE_DELIM;
        // indexOf removes only the first matching entry.
        int index1 = encodedCurrentColumns.indexOf(mask);
        if (index1 == -1) {
            return encodedCurrentColumns;
        }
        String fromRemovedGroupToEnd = encodedCurrentColumns.substring(index1 + mask.length());
        // Finds the removed entry's own terminating ";end;", which ends every entry that encode
        // writes.
        int index2 = fromRemovedGroupToEnd.indexOf(FINAL_DELIMITER);
        // the delimiter that ends the preceding group is part of the mask and must be kept
        int keepUpTo = subgroupIsFirst ? index1 : index1 + FINAL_DELIMITER.length();
        // For example, removing B from "A D x;end;B D y;end;" keeps "A D x;end;", then skips
        // "y;end;", and returns "A D x;end;". Removing A instead cuts at index 0 and returns "B D
        // y;end;".
        return encodedCurrentColumns.substring(0, keepUpTo)
            + fromRemovedGroupToEnd.substring(index2 + FINAL_DELIMITER.length());
    }
}
