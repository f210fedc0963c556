/*
 * Renders a single big value as a bold label with a foreground color scheme and a hand cursor, and
 * lets AutoFontForLabel choose between two font sizes derived from the look and feel's big font
 * size. The superclass constructor builds the label through the createLabel override, and text
 * arrives through the inherited update method.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.autofont.AutoFontForLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;

import java.awt.Cursor;
import java.util.function.Function;

public class DefaultSingleValueRenderer<V> extends LabelBigNumberRenderer<V> {
    public static final ResourceGetter<ComponentColorScheme> FOREGROUND_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);

    /**
     * Static fields initialize in declaration order, so both sizes must be declared before
     * FONT_SIZES and DEFAULT_FONT_SETTINGS, which would otherwise capture null.
     */
    public static final FontSize DEFAULT_FONT_SIZE = bigFontSizeMultipliedBy(2F);
    public static final FontSize SMALL_FONT_SIZE = bigFontSizeMultipliedBy(1.6F);
    /**
     * Ordered with the smallest size first, then the default size.
     */
    public static final FontSize[] FONT_SIZES = new FontSize[] { SMALL_FONT_SIZE, DEFAULT_FONT_SIZE };
    public static final FontSettings DEFAULT_FONT_SETTINGS = new FontSettings(DEFAULT_FONT_SIZE, FontStyle.BOLD);

    public DefaultSingleValueRenderer(Function<V, String> formatter) {
        super(formatter);
    }

    /**
     * The returned FontSize has a base of zero and computes its scale on every call from
     * FontSize.BIG under the current schemes, so it follows scale changes. For example, if BIG
     * scales to 12, the default size gives 24 and the small one 19.2.
     */
    private static FontSize bigFontSizeMultipliedBy(float multiplier) {
        return new FontSize(0) {
            @Override
            public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
                return multiplier * FontSize.BIG.scale(scaleScheme, sizeScheme);
            }
        };
    }

    @Override
    protected CustomLabel createLabel() {
        // The LabelBigNumberRenderer constructor calls this before this class's instance fields
        // are set, so it may use only static state, as it does here.
        CustomLabel label = UIName.set(super.createLabel(), "DefaultSingleValueRenderer.1");
        new AutoFontForLabel(label, FONT_SIZES);
        label.setColorSchemeGetter(FOREGROUND_GETTER);
        label.setFontSettings(DEFAULT_FONT_SETTINGS);
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return label;
    }
}
