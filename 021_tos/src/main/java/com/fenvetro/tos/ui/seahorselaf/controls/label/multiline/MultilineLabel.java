package com.fenvetro.tos.ui.seahorselaf.controls.label.multiline;

import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

/**
 * The class represents label that can contain more than one line.
 * What does it do basically? It sets the same font and colors with the label with
 * {@link MultilineLabelUtil#makeTextAreaLookAsLabel}.
 */
public class MultilineLabel extends CustomTextArea {

    public MultilineLabel() {
        this("");
    }

    public MultilineLabel(String text) {
        this(text, false);
    }

    public MultilineLabel(boolean selectable) {
        this("", selectable);
    }

    /**
     * All constructors end here; text defaults to "" and selectable to false.
     */
    public MultilineLabel(String text, boolean selectable) {
        super(text);
        MultilineLabelUtil.makeTextAreaLookAsLabel(this, selectable);
        setComponentColorSchemeGetter(SeahorseLabelDefaults.COLOR_SCHEME_GETTER);
    }

    public void setComponentColorSchemeGetter(ResourceGetter<ComponentColorScheme> resourceGetter) {
        // The given getter is wrapped for a text input, so callers pass a plain label scheme
        // getter, such as the one the constructor uses.
        setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(resourceGetter));
    }
}
