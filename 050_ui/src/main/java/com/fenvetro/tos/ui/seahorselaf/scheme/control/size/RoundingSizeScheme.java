/*
 * Rounding style plus optional border and focus arc multipliers, both absent unless an
 * implementation supplies them.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.Rounding;

import org.jetbrains.annotations.Nullable;

public interface RoundingSizeScheme {

    Rounding getRounding();
    /**
     * Null means no multiplier is given; callers must handle that case.
     */
    default @Nullable Float getBorderArcMultiplier() {
        return null;
    }
    default @Nullable Float getFocusArcMultiplier() {
        return null;
    }
}
