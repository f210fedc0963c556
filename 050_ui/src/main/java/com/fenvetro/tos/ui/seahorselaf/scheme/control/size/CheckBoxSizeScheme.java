/*
 * Gaps on both sides of a check box and between its icon and text, plus a builder for the basic
 * implementation.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicCheckBoxSizeScheme;

public interface CheckBoxSizeScheme {
    float getLeftGap();
    float getRightGap();
    float getIconTextGap();

    static BasicCheckBoxSizeScheme.Builder builder() {
        return new BasicCheckBoxSizeScheme.Builder();
    }
}
