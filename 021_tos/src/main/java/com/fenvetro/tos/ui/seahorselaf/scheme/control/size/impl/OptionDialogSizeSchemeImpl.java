/*
 * Groups the sizes for an option dialog. It returns a fixed border thickness and hands back the
 * option pane and shadow border schemes it was built with. The dialog's layout values are split
 * across three objects, and callers reach the nested ones through the two getters.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionDialogSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;

/**
 * Sample {@link OptionDialogSizeScheme} implementation.
 */
public class OptionDialogSizeSchemeImpl implements OptionDialogSizeScheme {
    /**
     * Set once in the constructor and never reassigned, so every call to the getter returns this
     * same instance.
     */
    private final OptionPaneSizeScheme optionPaneSizeScheme;
    private final ShadowBorderSizeScheme shadowBorderSizeScheme;

    /**
     * Neither argument is checked. A null passed here comes straight back from the matching
     * getter.
     */
    public OptionDialogSizeSchemeImpl(OptionPaneSizeScheme optionPaneSizeScheme, ShadowBorderSizeScheme shadowBorderSizeScheme) {
        this.optionPaneSizeScheme = optionPaneSizeScheme;
        this.shadowBorderSizeScheme = shadowBorderSizeScheme;
    }

    /**
     * Only the border thickness is fixed in this class; the other two values come from the
     * injected schemes.
     */
    @Override
    public float getBorderThickness() {
        return 0.1f;
    }

    @Override
    public ShadowBorderSizeScheme getShadowSizeScheme() {
        return shadowBorderSizeScheme;
    }

    @Override
    public OptionPaneSizeScheme getOptionPaneSizeScheme() {
        return optionPaneSizeScheme;
    }

}
