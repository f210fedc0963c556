package com.fenvetro.tos.ui.user.tables;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;

/**
 * Allows to retrieve information from columnList strings.
 */
public class ColumnListHelper {

    /**
     * Fixed settings written after "<arrow>"; any stored arrow settings are replaced by this.
     */
    @NonNls private static final String ARROW_COLUMN_SUFFIX = ":9:F:F";

    private ColumnListHelper() {
    }

    /**
     * Converts string with a comma-delimited list of columns into List.
     * @param columnList string with comma-delimited list of columns
     * @return List of child columnList names in comma-delimited columnList
     */
    public static List<String> parseColumns(String columnList) {
        List<String> result = new ArrayList<>();
        // Empty tokens are skipped: "A,,B" gives [A, B], and an empty string gives an empty list.
        StringTokenizer st = new StringTokenizer(columnList, ",", false);
        while (st.hasMoreElements()) {
            String column = st.nextToken();
            result.add(column);
        }

        return result;
    }

    /**
     * Returns list of EntityColumns from TOS columnList. Only those columns
     * which are defined in the specified map are returned.
     * @param columnList TOS format columnList
     * @param tosEntityColumnMap map of TosEntityColumns
     * @return columnList of parsed columns
     * @param <T> type parameter
     */
    public static <T> List<TosEntityColumn<T>> parseColumns(String columnList,
        Map<String, TosEntityColumn<T>> tosEntityColumnMap) {

        List<TosEntityColumn<T>> columns = new ArrayList<>();
        for (String column : parseColumns(columnList)) {
            // Only the name before the first colon is looked up: "LAST:80" looks up "LAST". Names
            // not in the map are dropped.
            int colon_index = column.indexOf(':');
            if (colon_index != -1) {
                column = column.substring(0, colon_index);
            }
            TosEntityColumn<T> entity_column = tosEntityColumnMap.get(column);
            if (entity_column != null) {
                columns.add(entity_column);
            }
        }
        return columns;
    }

    /**
     * Returns list of comma separated GuiNames from columns iterator.
     * @param columns collection of EntityColumns
     * @return list containing GuiNames
     * @param <T> type parameter
     */
    public static <T> String fetchGuiNames(Iterable<TosEntityColumn<T>> columns) {
        StringBuilder result = new StringBuilder();

        for (TosEntityColumn<T> column : columns) {
            // A blank gui name adds no text, yet the next name still gets a separator once the
            // result is non-empty.
            if (result.length() > 0) {
                result.append(", ");
            }
            String guiName = column.getGuiName().trim();
            if (!guiName.isEmpty())
                result.append(guiName);
        }

        return result.toString();
    }

    /**
     * Gets column list string in TOS format, cleans it, and gives it BACK in TOS format.
     * @param columnList column list string in TOS format
     * @param tosEntityColumnMap map of TosEntityColumns
     * @param <T> type parameter
     * @return filtered column list
     */
    public static <T> String trimWrongEntityColumnsLegacy(String columnList,
        Map<String, TosEntityColumn<T>> tosEntityColumnMap) {

        List<TosEntityColumn<T>> columns = parseColumns(columnList, tosEntityColumnMap);

        StringBuilder sb = new StringBuilder();
        for (TosEntityColumn<T> column : columns) {
            if (sb.length() > 0)
                sb.append(',');

            // Settings after ':' are dropped. Example: "A:80,<arrow>:3" becomes "A,<arrow>:9:F:F"
            // when both names are in the map.
            sb.append(column.getName());

            if ("<arrow>".equals(column.getName()))
                sb.append(ARROW_COLUMN_SUFFIX);
        }
        return sb.toString();
    }

    /**
     * Gets column list string in TOS format, cleans it, and gives it BACK in TOS format in NEW format.
     * @param columnList column list string in TOS format
     * @param tosEntityColumnMap map of TosEntityColumns
     * @param <T> type parameter
     * @return filtered column list
     */
    public static <T> String trimWrongEntityColumns(String columnList,
            Map<String, TosEntityColumn<T>> tosEntityColumnMap)
    {
        List<String> columns = parseColumns(columnList);
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            int pos = column.indexOf(':');
            String name = pos != -1 ? column.substring(0, pos) : column;
            // Unknown names are kept only with these two prefixes; kept entries stay verbatim,
            // settings included.
            if (tosEntityColumnMap.get(name) == null) {
                // TODO: avoid hard code
                if (!name.startsWith("THINKSCRIPT_PREDEFINED_") &&
                    !name.startsWith("CONFIGURABLE_FUNDAMENTAL_"))
                    continue;
            }

            if (sb.length() > 0)
                sb.append(',');
            // Only the arrow entry has its settings replaced.
            if ("<arrow>".equals(name)) {
                sb.append("<arrow>");
                sb.append(ARROW_COLUMN_SUFFIX);
            } else {
                sb.append(column);
            }
        }
        return sb.toString();
    }

}
