package com.fenvetro.tos.ui.user.util.selection;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;

/**
 * Combo box containing multiple selection tick boxes for changing selected
 * items.
 * <p>
 * The label on the combo box is by default composed of the selected items'
 * labels, separated with a localized separator.
 * To change the label, use {@link #setLabelBuilder(LabelBuilder)} with an
 * instance of a custom implemented class.
 *
 * @param <T> selection item type
 */
public class TMultiSelectionComboBox<T> extends DropDownButton {

    private final MultiSelectionModel<T> model;
    private LabelBuilder<T> labelBuilder = new DefaultLabelBuilder<>();
    private boolean showAllItem;

    /**
     * Constructs a combo box with items corresponding to given array.
     *
     * @param items array of items in the popup
     */
    public TMultiSelectionComboBox(T... items) {
        // Arrays.asList wraps the array without copying it and yields a fixed-size list.
        this(Arrays.asList(items));
    }

    /**
     * Constructs a combo box with items corresponding to given list.
     *
     * @param items list of items in the popup
     */
    public TMultiSelectionComboBox(List<T> items) {
        model = new MultiSelectionModel<>(items);
        // Registered once and fired immediately, so the button text is set before first display
        // and follows every later selection change.
        model.addAndFireSelectionChangeListener(this::updateText);
        // The model outlives every menu, so rebuilding the menu keeps the current selection.
        updatePopupMenu();
    }

    /**
     * Returns the model's current set of selected items.
     *
     * @return a set of selected items
     */
    public Set<T> getSelectedItems() {
        return model.getSelectedItems();
    }

    /**
     * Changes the model's set of selected items to the specified set.
     *
     * @param selectedItems new set of items to be selected.
     */
    public void setSelectedItems(Set<T> selectedItems) {
        model.setSelectedItems(selectedItems);
    }

    /**
     * Resets the model's selection.
     */
    public void reset() {
        model.reset();
    }

    /**
     * Change for item labels builder to the specified one.
     *
     * @param labelBuilder new builder
     */
    public void setLabelBuilder(LabelBuilder<T> labelBuilder) {
        // The popup and the button text are both rebuilt here with this builder.
        this.labelBuilder = labelBuilder;
        updateText();
        updatePopupMenu();
    }

    /**
     * Returns model's label builder that is used for generating
     * popup's text from its state.
     *
     * @return label builders' instance.
     */
    public LabelBuilder<T> getLabelBuilder() {
        return labelBuilder;
    }

    /**
     * Sets whether "All" item should be included in menu items. The menu
     * is rebuilt afterwards.
     *
     * @param showAllItem new value
     */
    public void setShowAllItem(boolean showAllItem) {
        this.showAllItem = showAllItem;
        // Each rebuild creates a new menu and discards the old one. A hidden menu holds no refresh
        // listeners on the model.
        updatePopupMenu();
    }

    /**
     * Returns whether "All" item is a part of menu items.
     *
     * @return whether "All" should be shown
     */
    public boolean getShowAllItem() {
        return showAllItem;
    }

    private void updateText() {
        setText(labelBuilder.getDescription(model));
    }

    private void updatePopupMenu() {
        setPopupMenu(UIName.set(new MultiSelectionPopupMenu<>(model, labelBuilder, showAllItem), "TMultiSelectionComboBox.1"));
    }
}
