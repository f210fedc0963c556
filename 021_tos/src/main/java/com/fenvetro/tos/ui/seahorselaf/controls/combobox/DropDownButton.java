package com.fenvetro.tos.ui.seahorselaf.controls.combobox;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;

import java.util.function.Supplier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPopupMenu;
import javax.swing.MutableComboBoxModel;
import javax.swing.plaf.basic.ComboPopup;

import org.jetbrains.annotations.Nullable;

/**
 * Drop down button that based on combo box.
 * To make correct of working with it, a popup menu or a popup menu factory must be set. See {@link CustomizedDropDown}
 * for more information.
 *
 */
public class DropDownButton extends CustomComboBox<String> implements CustomizedDropDown {

    private JPopupMenu popupMenu;
    private Supplier<JPopupMenu> popupMenuFactory;

    public DropDownButton() {
        this(null);
    }

    /**
     * The model is set before the text, because setText casts it to DefaultComboBoxModel. updateUI
     * runs after both are in place.
     */
    public DropDownButton(String text) {
        setModel(new DefaultComboBoxModel<>());
        setText(text);
        updateUI();
    }

    /**
     * Set text to combox box.
     *
     * @param text text
     */
    public void setText(String text) {
        ((DefaultComboBoxModel) getModel()).removeAllElements();
        ((MutableComboBoxModel) getModel()).addElement(text);
        // The model holds exactly this one item, and selecting index 0 makes it the displayed
        // text.
        setSelectedIndex(0);
    }

    /**
     * Get text inside combobox
     *
     * @return text
     */
    public String getText() {
        // Returns an empty string when nothing is selected.
        return getSelectedItem() != null ? (String) getSelectedItem() : "";
    }

    /**
     * Final, so the popup always comes from the CustomizedDropDown default, bound to this combo.
     */
    @Override
    public final ComboPopup createPopupMenu() {
        return createPopupMenu(this);
    }

    @Override
    @Nullable
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    @Override
    @Nullable
    public Supplier<JPopupMenu> getPopupMenuFactory() {
        return popupMenuFactory;
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    public void setPopupMenuFactory(Supplier<JPopupMenu> popupMenuFactory) {
        this.popupMenuFactory = popupMenuFactory;
    }
}
