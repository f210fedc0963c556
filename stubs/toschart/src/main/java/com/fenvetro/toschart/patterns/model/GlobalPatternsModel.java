// Stand-in for the chart engine (com.fenvetro.toschart): the pattern settings shared by all charts.
package com.fenvetro.toschart.patterns.model;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pattern settings that every chart shares, with the listeners told when they change. The
 * listeners are not part of the stored settings.
 */
public class GlobalPatternsModel {
    /**
     * The model each classic pattern starts from: the default search settings, drawn the plain
     * way.
     */
    public static final Map<ClassicPatternName, ClassicPatternStorableModel> DEFAULT_MODELS = createDefaultModels();

    private final transient List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Told when the shared pattern settings change.
     */
    public interface Listener {
        void modelChanged(GlobalPatternsModel model);
    }

    private static Map<ClassicPatternName, ClassicPatternStorableModel> createDefaultModels() {
        Map<ClassicPatternName, ClassicPatternStorableModel> models = new EnumMap<>(ClassicPatternName.class);
        for (ClassicPatternName name : ClassicPatternName.values()) {
            models.put(name, new ClassicPatternStorableModel(name, new PatternParametersBuilder().build(),
                new PatternDisplayParameters()));
        }
        return Collections.unmodifiableMap(models);
    }
}
