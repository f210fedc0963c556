/*
 * Button sizes: side gaps, an optional fixed width and height, border thickness, whether focus
 * background is clipped, and the icon-to-text gap, with rounding inherited.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicButtonSizeScheme;

import org.jetbrains.annotations.Nullable;

public interface ButtonSizeScheme extends RoundingSizeScheme {
    float getButtonLeftGap();
    float getButtonRightGap();
    @Nullable Float getButtonWidth();
    @Nullable Float getButtonHeight();
    /**
     * Implementations that do not override this get a thickness of 0.1; the basic builder starts
     * from the same value.
     */
    default float getBorderThickness() {
        return 0.1f;
    }
    boolean isClipFocusBackground();
    float getIconTextGap();

    static BasicButtonSizeScheme.Builder builder() {
        return new BasicButtonSizeScheme.Builder();
    }
}
