/*
 * Builds hint labels: both methods wrap the text in a CustomLabel that uses one shared static
 * color-scheme getter, so every hint gets the same foreground colors. createHint also registers a
 * component name through UIName, while createSmallHint skips that step and switches the label to
 * the small font settings instead.
 */
package com.fenvetro.tos.ui.user.plaf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import javax.swing.JComponent;

public final class TosComponentFactory {
    private static final ResourceGetter<ComponentColorScheme> HINT_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_112, ColorKey.B_207);

    /**
     * Private constructor, since the class only offers static methods.
     */
    private TosComponentFactory() {
    }

    public static JComponent createHint(String text) {
        CustomLabel label = UIName.set(new CustomLabel(text), "TosComponentFactory.1");
        label.setColorSchemeGetter(HINT_COLOR_GETTER);
        return label;
    }

    public static JComponent createSmallHint(String text) {
        CustomLabel label = new CustomLabel(text);
        label.setColorSchemeGetter(HINT_COLOR_GETTER);
        label.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        return label;
    }

}
