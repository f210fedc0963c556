package com.fenvetro.tos.ui.user.util.selection;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.util.SimpleProperty;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Pop-up menu providing multi-state selection correspondent to the given model.
 *
 * While the menu is visible its items follow the model's state. At the same time
 * when a menu item state changes the corresponding model item becomes updated.
 * Item labels are provided by a {@link LabelBuilder} implementation.
 *
 * @param <T> selection item type
 * @see MultiSelectionModel
 * @see LabelBuilder
 */
public class MultiSelectionPopupMenu<T> extends JPopupMenu {

    private final MultiSelectionModel<T> model;
    /**
     * Callbacks that push model state into the menu items; they are attached to the model only
     * while the menu is shown.
     */
    private final List<SelectionChangedListener> modelListeners = new ArrayList<>();

    public MultiSelectionPopupMenu(MultiSelectionModel<T> model, LabelBuilder<T> labelBuilder, boolean showAllItem) {
        this.model = model;
        // Layout: the optional All item and a separator, then one item per model element in model
        // order.
        if(showAllItem) {
            add(buildAllItem(labelBuilder));
            addSeparator();
        }
        model.getElements().forEach(element -> add(buildMenuItem(element, labelBuilder)));
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Adding with fire refreshes every item before the menu appears, so selection
                // changes made while it was hidden are shown.
                modelListeners.forEach(model::addAndFireSelectionChangeListener);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Removing on hide leaves no refresh listener of a hidden or discarded menu on the
                // model.
                modelListeners.forEach(model::removeSelectionChangeListener);
            }

            // Cancelling needs no extra step, because listener removal is tied to the menu
            // becoming invisible.
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }


    /**
     * Builds popup item related to the state of all selected/not selected.
     *
     * @param builder model state builder to be used together with a controlled model
     * @return an instance of created menu item
     */
    protected JMenuItem buildAllItem(LabelBuilder<T> builder) {
        JCheckBoxMenuItem menuItem = UIName.set(new JCheckBoxMenuItem(builder.getAll()), "MultiSelectionPopupMenu.1");
        menuItem.addActionListener(ae -> {
            model.setAllSelected(menuItem.isSelected());
            // Repaint so the element check boxes redraw after all of them change at once.
            repaint();
        });
        // Toggling a single element can change the All state, so this refresh keeps its check mark
        // current while the menu is open.
        modelListeners.add(() -> menuItem.setSelected(model.isAllSelected()));
        return menuItem;
    }

    /**
     * Builds popup item for setting appropriate selection state of the model associated with the item.
     *
     * @param item    selection item associated with the item
     * @param builder model state builder to be used together with a controlled model
     * @return an instance of created menu item
     */
    protected JMenuItem buildMenuItem(T item, LabelBuilder<T> builder) {
        JCheckBoxMenuItem menuItem = UIName.set(new JCheckBoxMenuItem(builder.getLabel(item)), "MultiSelectionPopupMenu.2");
        final SimpleProperty<Boolean> property = MultiSelectionModelUtils.buttonSelectionProperty(menuItem);
        // The check box drives the property, and listenTo connects that property to this item's
        // selection in the model.
        model.listenTo(property, item);
        // Refresh writes the model's state into the property, which in turn updates the check box.
        modelListeners.add(() -> property.setValue(model.isSelected(item)));
        return menuItem;
    }

}
