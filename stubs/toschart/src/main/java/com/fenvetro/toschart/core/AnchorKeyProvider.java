// Stand-in for the chart engine (com.fenvetro.toschart): which series of a bar the bubbles of a
// chart are anchored to.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.model.item.DoubleKey;

@FunctionalInterface
public interface AnchorKeyProvider {
    DoubleKey getAnchorKey();
}
