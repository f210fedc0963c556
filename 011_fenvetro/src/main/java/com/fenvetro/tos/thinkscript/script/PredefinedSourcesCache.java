package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.studies.SamePackageWithStudies;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the set of predefined scripts.
 */
public class PredefinedSourcesCache {
    /**
     * Cache of the predefined scripts.
     */
    private static final Map<String, String> PRE_DEFINED_SOURCES = new ConcurrentHashMap<>();

    /**
     * Sources of studies added for unit tests.
     */
    public static Map<String, String> junitTestingSources = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private PredefinedSourcesCache() {
        // Nothing
    }

    /**
     * @param studyName which is looking for.
     * @return the source code or {@code null} if not found.
     */
    public static String getPreDefinedSourceByName(String studyName) {
        // Only found bodies are cached, so a name with no body is searched again on every call.
        if (!PRE_DEFINED_SOURCES.containsKey(studyName)) {
            String body = ScriptUtils.findBodyByName(studyName, SamePackageWithStudies.class);

            if (body == null) {
                return null; // don't add to cache invalid studies
            }

            // Check and put are separate steps, so concurrent callers may both search for the same
            // name and the later put is kept.
            PRE_DEFINED_SOURCES.put(studyName, body);
        }
        return PRE_DEFINED_SOURCES.get(studyName);
    }

    /**
     * @param studyName which is looking for.
     * @return the result of searching
     */
    public static boolean hasPreDefinedStudy(String studyName) {
        // A successful check also fills the cache for this name.
        return getPreDefinedSourceByName(studyName) != null;
    }
}
