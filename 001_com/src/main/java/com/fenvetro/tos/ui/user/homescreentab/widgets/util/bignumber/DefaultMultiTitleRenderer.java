/*
 * Renders a title in the multi view as a single-line label, taking the label from
 * LabelBigNumberRenderer and giving it a fixed UI name and its own foreground colors. The color
 * getter is public and static, so other code can reuse the same title colors.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.util.function.Function;

public class DefaultMultiTitleRenderer<T> extends LabelBigNumberRenderer<T> {
    public static final ResourceGetter<ComponentColorScheme> TITLE_FOREGROUND_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_203);

    public DefaultMultiTitleRenderer(Function<T, String> formatter) {
        super(formatter);
    }

    @Override
    protected CustomLabel createLabel() {
        // Starts from the base label and then adds the name and colors; the base class uses
        // whatever this method returns.
        CustomLabel titleLabel = UIName.set(super.createLabel(), "DefaultMultiTitleRenderer.1");
        titleLabel.setColorSchemeGetter(TITLE_FOREGROUND_GETTER);
        return titleLabel;
    }
}
