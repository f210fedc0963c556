package com.fenvetro.drawings.sync.migration;

import com.fenvetro.toschart.drawings.model.DrawingSet;

import java.util.Collections;
import java.util.Set;

/**
 * What migrating a chart's old drawings gave: the drawing sets that now hold them.
 */
public class MigrationResult {
    private final Set<DrawingSet> drawingSets;

    MigrationResult(Set<DrawingSet> drawingSets) {
        this.drawingSets = drawingSets;
    }

    /**
     * The result of a migration that failed: no drawing sets.
     */
    public static MigrationResult error() {
        return new MigrationResult(Collections.emptySet());
    }

    public Set<DrawingSet> getDrawingSets() {
        return drawingSets;
    }
}
