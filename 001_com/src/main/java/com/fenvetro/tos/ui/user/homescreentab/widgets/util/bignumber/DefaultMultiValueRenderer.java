/*
 * Renders a value in the multi view as a single-line label in big bold font with its own
 * foreground colors, built on the label from LabelBigNumberRenderer. The text comes from the
 * formatter passed in.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.util.function.Function;

public class DefaultMultiValueRenderer<V> extends LabelBigNumberRenderer<V> {
    public static final ResourceGetter<ComponentColorScheme> FOREGROUND_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);

    /**
     * Shared by every instance and public, so other code can match the value font.
     */
    public static final FontSettings FONT_SETTINGS = new FontSettings(FontSize.BIG, FontStyle.BOLD);

    public DefaultMultiValueRenderer(Function<V, String> formatter) {
        super(formatter);
    }

    @Override
    protected CustomLabel createLabel() {
        // The base label is renamed, then given the font and color scheme, before being returned
        // to the base class for use.
        CustomLabel valueLabel = UIName.set(super.createLabel(), "DefaultMultiValueRenderer.1");

        valueLabel.setFontSettings(FONT_SETTINGS);
        valueLabel.setColorSchemeGetter(FOREGROUND_GETTER);
        return valueLabel;
    }
}
