// Stand-in for the chart engine (com.fenvetro.toschart): the descriptions of thinkScript studies.
package com.fenvetro.toschart.thinkscript.description;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThinkscriptDescriptionStorage {
    private final Map<String, String> descriptions = new ConcurrentHashMap<>();

    /**
     * The description of the study, or null when none is kept.
     */
    public String getDescription(String studyName) {
        return descriptions.get(studyName);
    }

    public void putDescription(String studyName, String description) {
        descriptions.put(studyName, description);
    }
}
