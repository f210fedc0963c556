/*
 * An immutable set of enabled NgOmsFeatureFlag values; any flag not in the set reads as disabled,
 * and ALL_DISABLED contains none.
 */
package com.fenvetro.tos.data.features;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

public class GridFeatures implements Serializable {
    private static final long serialVersionUID = 9075027371464403729L;
    public static final GridFeatures ALL_DISABLED = new GridFeatures(EnumSet.noneOf(NgOmsFeatureFlag.class));

    private final EnumSet<NgOmsFeatureFlag> enabled;

    /**
     * The caller's set is copied, so later edits to it have no effect here; a null set fails at
     * isEmpty.
     */
    public GridFeatures(Set<NgOmsFeatureFlag> enabled) {
       // EnumSet.copyOf rejects an empty collection that is not an EnumSet
       this.enabled = enabled.isEmpty() ? EnumSet.noneOf(NgOmsFeatureFlag.class) : EnumSet.copyOf(enabled);
    }

    public boolean isEnabled(NgOmsFeatureFlag feature) {
        return enabled.contains(feature);
    }
}
