/*
 * Drives drag-to-reorder for the items in menuPanel.draggableItemsPanel. A left-button press on an
 * item puts a floating SectionsConfigDraggableItem over it on the root pane's layered pane. Each
 * drag moves that copy, clamped vertically to the items panel, and swaps the pressed item with
 * whichever item lies under the copy's vertical middle. A release, or any new press, removes the
 * copy, unmarks the item and hands it to menuPanel.draggingFinished. finishDragging clears
 * selectedItem and draggableComponent; mousePressedPosition keeps its last value, so mouseDragged
 * relies on draggableComponent being null to ignore stray drags.
 */
package com.fenvetro.tos.ui.controls.popup.list;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

class SectionsConfigPanelMouseListener<T> extends MouseAdapter {
    /**
     * Non-null only between a press that started a drag and the finishDragging call that ends it.
     */
    SectionsConfigDraggableItem draggableComponent;

    private final AbstractSectionsConfigPanel<T> menuPanel;
    /**
     * Resolved lazily and cached; stays null while menuPanel is not inside a root pane, and no
     * drag can start then.
     */
    private JLayeredPane layeredPane;

    /**
     * Offset taken from GlobalMouseTracker for the pressed item and subtracted from the pointer in
     * mouseDragged, so the copy keeps its grab point.
     */
    private Point mousePressedPosition;
    private AbstractSectionsConfigItem<T> selectedItem;
    /**
     * Origin of the pressed item in layered-pane coordinates; its x stays fixed for the hit test
     * in swapElements.
     */
    private Point selectedItemLocation;

    SectionsConfigPanelMouseListener(AbstractSectionsConfigPanel<T> menuPanel) {
        this.menuPanel = menuPanel;
        // May leave layeredPane null if the panel is not yet in a window; mousePressed retries.
        initLayeredPane();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Ends any drag still open, for example when a release was never delivered, before
        // deciding whether this press starts a new one.
        finishDragging();
        if (e.getButton() != MouseEvent.BUTTON1)
            return;
        // Only a press whose point, read in menuPanel coordinates, falls on draggableItemsPanel
        // can start a drag.
        if (menuPanel.getComponentAt(e.getPoint()) != menuPanel.draggableItemsPanel) {
            return;
        }

        Point pointAtItemsPanel = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), menuPanel.draggableItemsPanel);
        Component componentAt = menuPanel.draggableItemsPanel.getComponentAt(pointAtItemsPanel);
        if (!(componentAt instanceof AbstractSectionsConfigItem))
            return;

        // Retried here because the panel may have been attached to a window after construction.
        initLayeredPane();
        if (layeredPane == null)
            return;

        mousePressedPosition = GlobalMouseTracker.getMousePosition(componentAt);
        selectedItem = (AbstractSectionsConfigItem<T>) componentAt;
        draggableComponent = UIName.set(new SectionsConfigDraggableItem(selectedItem.getModel().getMenuName()), "SectionsConfigPanelMouseListener.1");
        selectedItemLocation = SwingUtilities.convertPoint(
                selectedItem.getParent(),
                selectedItem.getLocation(),
                layeredPane);
        draggableComponent.setRealSize(
                selectedItem.getWidth(),
                selectedItem.getHeight());
        // The copy starts exactly over the original item, at the item's size.
        draggableComponent.setRealLocation(selectedItemLocation);

        // place the dragged copy one layer above the menu panel
        int layer = JLayeredPane.getLayer(menuPanel);
        layeredPane.add(draggableComponent, Integer.valueOf(layer + 1));
        // finishDragging reverses this mark.
        selectedItem.setSelected(true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        finishDragging();
    }

    /**
     * Does nothing unless a drag is active. The fields are cleared before draggingFinished runs,
     * so a call back into finishDragging from that callback finds no drag and returns.
     */
    void finishDragging() {
        if (selectedItem == null || draggableComponent == null) {
            return;
        }
        draggableComponent.setVisible(false);
        layeredPane.remove(draggableComponent);
        selectedItem.setSelected(false);
        AbstractSectionsConfigItem<T> selectedItemCopy = selectedItem;
        selectedItem = null;
        draggableComponent = null;
        menuPanel.draggingFinished(selectedItemCopy);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (draggableComponent == null || mousePressedPosition == null)
            return;
        Point pointOnLayeredPane = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), layeredPane);
        Point limitOnLayeredPane = SwingUtilities.convertPoint(e.getComponent(), menuPanel.draggableItemsPanel.getLocation(), layeredPane);
        // Clamps the pointer to the items panel's vertical span, then subtracts the grab offset.
        // For a panel top at 100, height 200, pointer y 350 and offset 12: min(350, 300) = 300,
        // max(300, 100) = 300, so y = 288. x is not clamped.
        int y = Math.min(pointOnLayeredPane.y, limitOnLayeredPane.y + menuPanel.draggableItemsPanel.getHeight());
        y = Math.max(y, limitOnLayeredPane.y) - mousePressedPosition.y;
        int x = pointOnLayeredPane.x - mousePressedPosition.x;
        draggableComponent.setLocation(x, y);
        // Reorders on every move, so the list follows the copy while it is dragged.
        swapElements();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    private void initLayeredPane() {
        if (layeredPane != null)
            return;
        JRootPane rootPane = SwingUtilities.getRootPane(menuPanel);
        layeredPane = rootPane != null ? rootPane.getLayeredPane() : null;
    }

    private void swapElements() {
        // Half the item height puts the hit point at the copy's vertical middle. A swap therefore
        // happens once the copy's centre crosses into a neighbour. The fixed x ignores sideways
        // drift.
        int shift = selectedItem.getHeight() / 2;
        Point pointOnItemsPanel = SwingUtilities.convertPoint(
                layeredPane,
                new Point(
                        selectedItemLocation.x,
                        draggableComponent.getRealLocation().y + shift),
                menuPanel.draggableItemsPanel);
        // In a gap the hit is the items panel itself, which is not among its own children, so the
        // swap finds no index and does nothing; outside the panel getComponentAt gives null, which
        // is also ignored.
        swapElements(menuPanel.draggableItemsPanel, selectedItem, (JComponent) menuPanel.draggableItemsPanel.getComponentAt(pointOnItemsPanel));
    }

    /**
     * Finds both children's indices in one pass and exchanges them by re-adding each at the
     * other's index.
     */
    private static void swapElements(JPanel container, JComponent c1, JComponent c2) {
        if (c1 == null || c2 == null)
            return;
        if (c1.equals(c2))
            return;

        int index1 = -1;
        int index2 = -1;
        Component[] components = container.getComponents();
        for (int i = 0, componentsLength = components.length; i < componentsLength; i++) {
            Component component = components[i];
            if (component == null) {
                continue;
            }
            if (c1.equals(component)) {
                index1 = i;
            }
            if (c2.equals(component)) {
                index2 = i;
            }
        }

        if (index1 < 0 || index2 < 0)
            return;

        // Container.add first removes a child that is already present, then inserts it. Tracing
        // [A, c1, X, c2] with index1 = 1 and index2 = 3: adding c1 at 3 gives [A, X, c2, c1], then
        // adding c2 at 1 gives [A, c2, X, c1]. The layout constraint string is re-applied on each
        // re-add.
        container.add(c1, "growx, h pref!", index2);
        container.add(c2, "growx, h pref!", index1);
        // Lays the new order out at once, so the next hit test in mouseDragged sees the swapped
        // positions.
        container.validate();
    }
}
