/*
 * Builds the renderers that the big-number panel uses for BPCash values. Text comes from
 * BPCashValue.getText, and the foreground switches to a separate colour getter when a value is
 * flagged negative. The single-value renderer also sets a hand cursor, matching the click action
 * the model offers on every metric. The multi-value renderer only recolours. Titles reach the
 * superclass through an identity function.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultBigNumberRendererFactory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultMultiValueRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleValueRenderer;

import java.awt.Cursor;

class BPCashBigNumberRendererFactory extends DefaultBigNumberRendererFactory<String, BPCashValue> {
    /**
     * Shared by both renderers and chosen only for values whose negative flag is set.
     */
    private static final ResourceGetter<ComponentColorScheme> NEGATIVE_VALUE_FOREGROUND_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_137, ColorKey.B_229);

    public BPCashBigNumberRendererFactory() {
        // Titles are already display strings (metric labels), so they pass through unchanged.
        super(s -> s, null);
    }

    @Override
    public BigNumberRenderer<BPCashValue> createSingleValueRenderer() {
        return new DefaultSingleValueRenderer<BPCashValue>(BPCashValue::getText) {
            @Override
            public void update(BPCashValue value) {
                super.update(value);
                // Recomputed on every update, so a value that turns from negative to positive gets
                // the default foreground back.
                label.setColorSchemeGetter(getValueForeground(value, FOREGROUND_GETTER));
                label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        };
    }

    @Override
    public BigNumberRenderer<BPCashValue> createMultiValueRenderer() {
        return new DefaultMultiValueRenderer<BPCashValue>(BPCashValue::getText) {
            @Override
            public void update(BPCashValue value) {
                super.update(value);
                // Same colour rule as the single-value renderer, but without the hand cursor.
                label.setColorSchemeGetter(getValueForeground(value, FOREGROUND_GETTER));
            }
        };
    }

    private static ResourceGetter<ComponentColorScheme> getValueForeground(BPCashValue value,
            ResourceGetter<ComponentColorScheme> defaultForeground) {
        // A null value falls back to the default foreground. For example, text "(1,250.00)"
        // flagged negative gets the negative getter.
        return value != null && value.isNegative() ? NEGATIVE_VALUE_FOREGROUND_GETTER : defaultForeground;
    }
}
