package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.studies.StudiesGroups;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ScriptCollectionImpl implements ScriptCollection {

    /**
     * Maps a name in any case to the spelling first given. A later name differing only in case
     * overwrites the stored spelling.
     */
    private final Map<String, String> name2name = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ScriptCollectionImpl(StudiesGroups sg) {
        // Only the all-studies group is used.
        this(sg.getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME));
    }

    public ScriptCollectionImpl(Collection<String> allStudies) {
        for (String name : allStudies) {
            name2name.put(name, name);
        }
    }

    /**
     * Adds a script with its source for unit tests.
     *
     * @param name   of script
     * @param source body
     */
    public void addJUnitTestingSource(String name, String source) {
        name2name.put(name, name); // do not remove this from test method!
        // The key is lowercased, and lookups in getBody lowercase too.
        PredefinedSourcesCache.junitTestingSources.put(name.toLowerCase(), source);
    }

    @Override
    public String getRealName(String anyCaseName) {
        String name;
        if (!name2name.containsKey(anyCaseName)) {
            name = null; // the source may still be found in the junit-map, if applicable.
        } else {
            name = name2name.get(anyCaseName);
        }
        return name;
    }

    @Override
    public String getBody(String anyCaseName) {
        // Test sources take precedence and are found even for names absent from name2name.
        if (PredefinedSourcesCache.junitTestingSources.containsKey(anyCaseName.toLowerCase())) {
            return PredefinedSourcesCache.junitTestingSources.get(anyCaseName.toLowerCase());
        }
        String realName = getRealName(anyCaseName);
        if (realName == null) {
            return null;
        }
        // Predefined sources are looked up by the stored spelling of the name.
        return PredefinedSourcesCache.getPreDefinedSourceByName(realName);
    }
}
