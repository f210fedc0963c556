/*
 * Supplies the non-null icon and text that IconComboBoxRenderer shows for one entry.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.combobox;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Item for {@link IconComboBox}.
 */
public interface IconComboBoxItem {

    @NotNull Icon getIcon();

    @NotNull String getText();

}
