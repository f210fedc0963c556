/*
 * Returns null for all three queries: the editor scheme, the arrow button scheme and the arrow
 * button gap. Any caller that uses this implementation must handle null from each of them.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;

/**
 * Combo box size scheme.
 */
public class ComboBoxSizeSchemeImpl implements ComboBoxSizeScheme {

    @Override
    public TextInputSizeScheme getEditorSizeScheme() {
        return null;
    }

    @Override
    public ButtonSizeScheme getArrowButtonSizeScheme() {
        return null;
    }

    @Override
    public Float getArrowButtonGap() {
        return null;
    }
}
