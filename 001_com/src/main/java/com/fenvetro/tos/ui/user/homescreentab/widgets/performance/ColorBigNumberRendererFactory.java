/*
 * Renderers for big-number cells whose value pairs display text with a flag. The text is shown as
 * usual, and on each update the label's colour scheme switches to an alternate scheme when the
 * flag is true.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.performance;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultMultiValueRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleValueRenderer;
import com.fenvetro.util.Pair;

class ColorBigNumberRendererFactory
    extends DefaultBigNumberRendererFactory<String, Pair<String, Boolean>> {

    /**
     * Colour scheme used when a value's flag is set.
     */
    private static final ResourceGetter<ComponentColorScheme> OVERFLOW_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_137, ColorKey.B_229);

    ColorBigNumberRendererFactory() {
        // String keys pass through unchanged; the second argument is left null.
        super(t -> t, null);
    }

    @Override
    public BigNumberRenderer<Pair<String, Boolean>> createSingleValueRenderer() {
        // The label shows only the text half of the pair.
        return new DefaultSingleValueRenderer<Pair<String, Boolean>>(v -> v.first) {
            @Override
            public void update(Pair<String, Boolean> value) {

                super.update(value);
                // Runs after the base update, and again on every update, so a value whose flag
                // clears goes back to FOREGROUND_GETTER; the flag must be non-null to unbox.
                label.setColorSchemeGetter(value.second ? OVERFLOW_GETTER : FOREGROUND_GETTER);
            }
        };
    }

    @Override
    public BigNumberRenderer<Pair<String, Boolean>> createMultiValueRenderer() {
        // Same flag-driven colouring as the single-value renderer.
        return new DefaultMultiValueRenderer<Pair<String, Boolean>>(v -> v.first) {
            @Override
            public void update(Pair<String, Boolean> value) {
                super.update(value);
                label.setColorSchemeGetter(value.second ? OVERFLOW_GETTER : FOREGROUND_GETTER);
            }
        };
    }
}
