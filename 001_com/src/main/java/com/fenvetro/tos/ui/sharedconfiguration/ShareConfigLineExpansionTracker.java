/*
 * Records which lineage ids are expanded in a set, where an id that is absent counts as collapsed.
 * retainActiveLineages drops ids that are not among the given active ones.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks which lineages are expanded.
 */
public class ShareConfigLineExpansionTracker {
    private final Set<String> lineageIsExpandedSet = new HashSet<>();

    public void retainActiveLineages(Collection<String> activeLineageIds) {
        lineageIsExpandedSet.retainAll(activeLineageIds);
    }

    public boolean isLineageExpanded(String lineageId) {
        return lineageIsExpandedSet.contains(lineageId);
    }

    public void setLineageExpanded(String lineageId, boolean expanded) {
        if (expanded) {
            lineageIsExpandedSet.add(lineageId);
        } else {
            lineageIsExpandedSet.remove(lineageId);
        }
    }
}
