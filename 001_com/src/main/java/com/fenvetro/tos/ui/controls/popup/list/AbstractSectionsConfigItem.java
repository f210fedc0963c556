/*
 * Base panel for one row of the sections config panel, tying the row to its item model and to the
 * owning panel so that a removal updates both.
 */
package com.fenvetro.tos.ui.controls.popup.list;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

/**
 * This scheme-aware panel serves as an item in the sections config panel.
 *
 */
public abstract class AbstractSectionsConfigItem<T> extends CustomPanel {

    private final PopupMenuItemModel<T> model;
    private final AbstractSectionsConfigPanel<T> parent;

    protected AbstractSectionsConfigItem(AbstractSectionsConfigPanel<T> parent, PopupMenuItemModel<T> model) {
        if (parent == null) {
            throw new IllegalArgumentException("parent cannot be null");
        }
        if (model == null) {
            throw new IllegalArgumentException("model cannot be null");
        }
        this.parent = parent;
        this.model = model;
    }

    /**
     * Detaches the row from the owning panel first, which hides the separator when no draggable
     * rows remain and re-lays out, then tells the model to remove its element.
     */
    protected void removeItem() {
        parent.removeItem(this);
        model.remove();
    }

    public PopupMenuItemModel<T> getModel() {
        return model;
    }

    public abstract void setSelected(boolean selected);
}
