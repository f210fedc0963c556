/*
 * Text input sizes: side gaps, gap before a right-side icon, height and a boxed width, with
 * rounding fixed to none by default.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicTextInputSizeScheme;

public interface TextInputSizeScheme extends RoundingSizeScheme {
    float getLeftGap();
    float getRightGap();
    float getTextRightIconGap();
    float getHeight();
    Float getWidth();

    /**
     * Text inputs are unrounded unless an implementation overrides this.
     */
    @Override
    default Rounding getRounding() {
        return Rounding.NONE;
    }

    static BasicTextInputSizeScheme.Builder builder() {
        return new BasicTextInputSizeScheme.Builder();
    }
}
