/*
 * Keeps a process-wide map from column name to complexity type, with a compact
 * "name:shortName,name:shortName" text form that can be produced from the map and parsed back into
 * it. UNDEFINED is never stored; a lookup of an unknown name returns it instead.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ColumnComplexityCache {
    private final static Map<String, ComplexityType> COLUMN_COMPLEXITY = new ConcurrentHashMap<>();
    private static final String COLON = ":";
    private static final String COMMA = ",";
    private static final Logging log = Logging.getLogging(ColumnComplexityCache.class);

    private ColumnComplexityCache() {
    }

    public static void cacheColumnComplexity(String name, ComplexityType type) {
        if (type == ComplexityType.UNDEFINED) {
            return;
        }
        // Caching the same name again replaces its earlier type.
        COLUMN_COMPLEXITY.put(name, type);
    }

    public static ComplexityType getColumnComplexity(String name) {
        return COLUMN_COMPLEXITY.getOrDefault(name, ComplexityType.UNDEFINED);
    }

    public static String getColumnsWithComplexity() {
        // Entries follow ConcurrentHashMap iteration order, not insertion order; an empty map
        // yields "".
        return COLUMN_COMPLEXITY.entrySet().stream()
            .map(e -> e.getKey() + COLON + e.getValue().getShortName())
            .collect(Collectors.joining(COMMA));
    }

    public static void populateColumnsComplexity(String columnList) {
        if (columnList.isEmpty()) {
            return;
        }
        try {
            // For example, "a:X,b:Y" splits into ["a","X"] and ["b","Y"], and each pair is cached
            // through its short name. A piece without a colon, such as "a", makes props[1] throw;
            // pairs before it stay cached and the rest are skipped.
            Arrays.stream(columnList.split(COMMA))
                .map(cols -> cols.split(COLON))
                .forEach(props -> cacheColumnComplexity(props[0], ComplexityType.findByShortName(props[1])));
        } catch (ArrayIndexOutOfBoundsException e) {
            log.error("Incorrect complexity column string" + e);
        }
    }

    public static void clearColumnsComplexity() {
        if (!COLUMN_COMPLEXITY.isEmpty()) {
            COLUMN_COMPLEXITY.clear();
        }
    }
}
