/*
 * Base for filter controls that pair the inherited checkbox with a drop-down button whose popup
 * menu each subclass supplies through getPopupMenu. The button shows selectedText while the
 * checkbox is selected and allText otherwise. Item listeners built from ComboboxItemListener
 * update the subclass's selection, keep the checkbox or the button text in step, and then notify
 * the control's action listeners.
 */
package com.fenvetro.tos.ui.user.controls.filter;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Base class for filter controls with a checkbox and a drop-down button.
 * ActionListeners are fired on item events of the drop-down menu.
 */
public abstract class AbstractComboboxFilterControl extends AbstractFilterControl {
    protected DropDownButton combobox;
    protected String selectedText;
    protected final String allText;

    protected AbstractComboboxFilterControl(String title, String selectedText, String allText) {
        super(title);
        this.selectedText = selectedText;
        this.allText = allText;
    }

    @Override
    protected void createControls() {
        // Runs from createContent after createCheckbox, so the checkbox already exists when
        // initControls reads it to set the button text.
        combobox = createCombobox();
    }

    public JComponent getCombobox() {
        return combobox;
    }

    @Override
    protected void initControls() {
        updateSelectorText();
    }

    protected void updateSelectorText() {
        combobox.setText(checkbox.isSelected() ? selectedText : allText);
    }

    protected DropDownButton createCombobox() {
        DropDownButton dropDownButton = UIName.set(new DropDownButton(), "AbstractComboboxFilterControl.1");
        // The button receives a factory method rather than a finished menu.
        dropDownButton.setPopupMenuFactory(this::getPopupMenu);
        return dropDownButton;
    }

    protected abstract JPopupMenu getPopupMenu();

    public abstract class ComboboxItemListener<E> implements ItemListener {
        private final E item;

        protected ComboboxItemListener(E item) {
            this.item = item;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // A null item stands for the "all" entry. For a real item, deselection removes it,
            // selection adds it, and the checkbox is turned on. For the null entry,
            // setAllItemsSelected gets true when the entry is deselected and false when it is
            // selected, and the button text is refreshed.
            if (item != null) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    removeSelectedItem(item);
                } else {
                    addSelectedItem(item);
                }
                checkbox.setSelected(true);
            } else {
                setAllItemsSelected(e.getStateChange() != ItemEvent.SELECTED);
                updateSelectorText();
            }

            // Runs in both branches, after the state is updated, so listeners see the new
            // selection.
            fireActionListeners();
        }

        protected abstract void addSelectedItem(E item);

        protected abstract void removeSelectedItem(E item);

        protected abstract void setAllItemsSelected(boolean selected);
    }
}
