/*
 * Renders the title in the single view as a multi-line label whose font size is picked from a
 * fixed set by AutoFontForTextArea. It reuses the multi-title foreground color keys and asks for
 * word wrapping. The label comes from MultilineLabelBigNumberRenderer.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.autofont.AutoFontForTextArea;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.util.function.Function;

public class DefaultSingleTitleRenderer<T> extends MultilineLabelBigNumberRenderer<T> {
    public static final ResourceGetter<ComponentColorScheme> FOREGROUND_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_203);

    /**
     * Candidate sizes handed to AutoFontForTextArea, listed from small to big and ending with
     * FontSize(2).
     */
    public static final FontSize[] ALLOWED_FONT_SIZES = new FontSize[] {
        FontSize.SMALL, FontSize.REGULAR, FontSize.BIG, new FontSize(2)
    };

    public DefaultSingleTitleRenderer(Function<T, String> formatter) {
        super(formatter);
    }

    @Override
    protected MultilineLabel createLabel() {
        MultilineLabel label = UIName.set(super.createLabel(), "DefaultSingleTitleRenderer.1");

        // The AutoFontForTextArea is built around the label; the instance is not kept in this
        // class.
        new AutoFontForTextArea(label, ALLOWED_FONT_SIZES);
        label.setComponentColorSchemeGetter(FOREGROUND_GETTER);
        label.setWrapStyleWord(true);
        return label;
    }
}
