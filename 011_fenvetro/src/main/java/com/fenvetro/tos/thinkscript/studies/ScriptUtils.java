package com.fenvetro.tos.thinkscript.studies;

import com.fenvetro.util.CloseableUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

public class ScriptUtils {

    @NonNls public static final String STUDY_SUFFIX = "Study";
    @NonNls public static final String STRATEGY_SUFFIX = "Strategy";
    @NonNls private static final String SERIALIZED_FILE_SUFFIX = ".data";
    @NonNls private static final String INDEX_TS = "index.ts";

    /**
     * Internal map containing mapping between class and the content of the index file with
     * names of all studies and strategies that are defined in SAME PACKAGE WITH CLASS
     */
    private static final Map<Class<?>, String> INDEX_CACHE = new HashMap<>();

    @NonNls private static final String DEFAULT_STUDY_BODY = "plot Data = close;";
    @NonNls private static final String DEFAULT_STRATEGY_BODY = "addOrder(OrderType.BUY_AUTO, no);";

    private ScriptUtils() {}

    public static String getFileContent(final Class<?> baseClass/* in the same package*/, final String fileName) {
        // The file name is resolved relative to baseClass's package. A missing resource or a read
        // error yields null rather than an exception.
        InputStream in = baseClass.getResourceAsStream(fileName);
        if (in == null)
            return null;
        // Decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder body = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line endings are normalized to '\n', and trim then removes surrounding blank
                // lines and spaces.
                body.append(line).append('\n');
            }
            return body.toString().trim();
        } catch (IOException e) {
            return null;
        } finally {
            CloseableUtil.close(reader);
        }
    }

    public static String getIndexFile(Class<?> samePackageClass) {
        // Each class is read once and then served from the map. A missing index file is not
        // cached, so later calls try again.
        if (INDEX_CACHE.containsKey(samePackageClass)) return INDEX_CACHE.get(samePackageClass);
        final String result = getFileContent(samePackageClass, INDEX_TS);
        if (result == null) throw new IllegalStateException("index not found for " + samePackageClass);
        INDEX_CACHE.put(samePackageClass, result);
        return result;
    }

    /**
     * @param entity - name of the study or strategy
     * @param samePackageClass - getFileContent will search for files in the same java package as the specified class
     * @return null if such study or strategy is not available for this class
     */
    public static String findBodyByName(String entity, final Class<?> samePackageClass /* in the same package */) {
        // For example, entity "ADX" is looked up as "ADXStudy.ts". Only names that appear in the
        // index text are loaded from resources.
        final String name = entity + STUDY_SUFFIX + ".ts";
        final String indexFileContent = getIndexFile(samePackageClass);
        if (!indexFileContent.contains(name))
            return null;
        return getFileContent(samePackageClass, name);
    }

    /**
     * Lists names of all scripts listed in the index file
     */
    public static List<String> listTSfiles(final Class<?> baseClass /* in the same package */) {
        final String dirListing = getIndexFile(baseClass);
        // Captures the word characters before "Study.ts". For example, "ADXStudy.ts" in the
        // listing yields "ADX".
        final Pattern p = Pattern.compile("(\\w*)" + STUDY_SUFFIX + "\\.ts");
        final List<String> result = new ArrayList<>();
        for (Matcher m = p.matcher(dirListing); m.find(); ) {
            final int start = m.start(1);
            final int end = m.end(1);
            result.add(dirListing.substring(start, end));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * @return default study body
     */
    public static String getDefaultStudyBody() {
        return DEFAULT_STUDY_BODY;
    }

    /**
     * @return default strategy body
     */
    public static String getDefaultStrategyBody() {
        return DEFAULT_STRATEGY_BODY;
    }

    /**
     * Shortcut for listTSfiles(SamePackageWithStudies.class)
     */
    public static List<String> listPreDefinedStudies() {
        return listTSfiles(SamePackageWithStudies.class);
    }

    /**
     * @param shortName short name of the closed-source study
     */
    public static String getClosedSourceDataFileName(String shortName) {
        return shortName + STUDY_SUFFIX + SERIALIZED_FILE_SUFFIX;
    }

    /**
     * For example, "a.b.ADXStudy" gives "ADX" and "a.b.MyStrategy" gives "My". A name without
     * either suffix gives null.
     */
    public static String className2EntityName(String fullClassName) {
        int sepIndex = fullClassName.lastIndexOf('.');
        String className = sepIndex == -1 ? fullClassName : fullClassName.substring(sepIndex + 1);

        int indexStudy = getIndex(className, STUDY_SUFFIX);
        if (indexStudy != -1)
            return className.substring(0, indexStudy);
        int indexStrategy = getIndex(className, STRATEGY_SUFFIX);
        if (indexStrategy != -1)
            return className.substring(0, indexStrategy);
        return null;
    }

    /**
     * The suffix must end the name and must not be the whole name. So "Study" alone returns -1, as
     * does "StudyX".
     */
    private static int getIndex(String className, String suffix) {
        int index = className.lastIndexOf(suffix);
        if (index != className.length() - suffix.length() || index == 0)
            index = -1;
        return index;
    }

}
