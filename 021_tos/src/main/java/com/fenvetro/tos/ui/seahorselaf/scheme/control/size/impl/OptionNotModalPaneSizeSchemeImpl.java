package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

/**
 * Sample {@link OptionPaneSizeScheme} implementation for not modal {@link javax.swing.JOptionPane}.
 */
public class OptionNotModalPaneSizeSchemeImpl extends OptionPaneSizeSchemeImpl {

    /**
     * Only the minimal height changes, from the inherited 12 to 8.
     */
    @Override
    public float getMinimalHeight() {
        return 8f;
    }

}
