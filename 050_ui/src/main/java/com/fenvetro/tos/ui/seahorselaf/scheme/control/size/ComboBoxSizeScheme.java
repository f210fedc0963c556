/*
 * Combo box sizes made of an optional editor text input scheme, an optional arrow button scheme
 * and an optional gap beside the arrow button.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BasicComboBoxSizeScheme;

import org.jetbrains.annotations.Nullable;

public interface ComboBoxSizeScheme {
    @Nullable TextInputSizeScheme getEditorSizeScheme();
    @Nullable ButtonSizeScheme getArrowButtonSizeScheme();
    @Nullable Float getArrowButtonGap();

    static BasicComboBoxSizeScheme.Builder builder() {
        return new BasicComboBoxSizeScheme.Builder();
    }
}
