package com.fenvetro.tos.ui.controls.popup.list;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.TriangleOrientation;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Class for configuring panels containing common containers with items.
 *
 */
public abstract class ContainerSectionsConfigPanel<T extends Component> extends AbstractSectionsConfigPanel<T> {

    protected final Container fixedModel;
    protected final Container flexibleModel;

    /**
     * @param button - button, the clicking on which calls this panel
     * @param triangleOrientation - The arrow of the menu in this orientation.
     * @param fixedModel - a list of items that will appear in the menu as permanently visible and cannot be dragged
     * @param flexibleModel - list of flexible menu items
     */
    protected ContainerSectionsConfigPanel(ContextDescriptor cd, JComponent parent, JComponent button,
                                           TriangleOrientation triangleOrientation, Container fixedModel,
                                           Container flexibleModel)
    {
        super(cd, parent, button, triangleOrientation);
        this.fixedModel = fixedModel;
        this.flexibleModel = flexibleModel;
    }

    @Override
    protected void draggingFinished(AbstractSectionsConfigItem<T> droppedItem) {
        // The dropped item's position in the draggable section becomes its index in flexibleModel.
        // Container.add moves a component that already has a parent, so model order follows menu
        // order. An item not found in the draggable section leaves the model unchanged.
        for (int i = 0; i < draggableItemsPanel.getComponentCount(); i++) {
            if (draggableItemsPanel.getComponent(i) == droppedItem) {
                flexibleModel.add(getComponent(droppedItem), i);
                break;
            }
        }
    }

    @Override
    protected void addMenuItems() {
        // Fixed items come first. The separator always ends up in the fixed section, even when
        // there are no fixed items.
        for (Component fixedComponent : fixedModel.getComponents()) {
            AbstractSectionsConfigItem<T> item = createItem(true, fixedComponent);
            undraggableItemsPanel.add(item, ITEM_LAYOUT_CONSTRAINT);
        }
        undraggableItemsPanel.add(separatorComponent, SEPARATOR_CONSTRAINT);

        // Flexible items are only added when the model has some.
        if (flexibleModel.getComponentCount() == 0) {
            // hide the separator if there are no flexible items to choose from
            separatorComponent.setVisible(false);
        } else {
            for (Component flexibleComponent : flexibleModel.getComponents()) {
                AbstractSectionsConfigItem<T> item = createItem(false, flexibleComponent);
                draggableItemsPanel.add(item, ITEM_LAYOUT_CONSTRAINT);
            }
        }

        // update cached preferred size
        draggableItemsPanel.validate();
        undraggableItemsPanel.validate();

        // add the fixed section only if it is not empty
        if (undraggableItemsPanel.getComponentCount() > 0) {
            add(undraggableItemsPanel);
        }
        add(draggableItemsPanel);
    }

    /**
     * fixed is true for items from fixedModel and false for items from flexibleModel.
     */
    protected abstract AbstractSectionsConfigItem<T> createItem(boolean fixed,
                                                                     Component component);

    /**
     * The item's source is returned as T with no cast, by way of the model's type.
     */
    protected T getComponent(AbstractSectionsConfigItem<T> item) {
        return item.getModel().getSource();
    }
}
