/*
 * Panel sizing adds nothing beyond rounding and its optional arc multipliers, and supplies a
 * builder.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicPanelSizeScheme;

public interface PanelSizeScheme extends RoundingSizeScheme {
    static BasicPanelSizeScheme.Builder builder() {
        return new BasicPanelSizeScheme.Builder();
    }
}
