/*
 * Default placeholder that pairs the standard animated logo with a centered label and offers two
 * ways to set its text, which differ only in the label's color getter.
 */
package com.fenvetro.tos.ui.controls.placeholder;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

public class DefaultPlaceholderComponent extends BasePlaceholderComponent<PlaceholderIcon, PlaceholderLabel> {
    public DefaultPlaceholderComponent() {
        super(UIName.set(new PlaceholderIcon(), "DefaultPlaceholderComponent.1"),
                UIName.set(new PlaceholderLabel(), "DefaultPlaceholderComponent.2"));
    }

    public void setRegularText(String regularText) {
        getTextComponent().setColorSchemeGetter(PlaceholderHelper.DEFAULT_COLOR_SCHEME_GETTER);
        getTextComponent().setText(regularText);
    }

    public void setErrorText(String errorText) {
        // Each setter replaces both the getter and the text, so whichever setter was called last
        // decides how the label looks.
        getTextComponent().setColorSchemeGetter(PlaceholderHelper.ERROR_COLOR_SCHEME_GETTER);
        getTextComponent().setText(errorText);
    }
}
