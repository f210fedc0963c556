package com.fenvetro.tos.ui.user.util.selection;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Selected item listener.
 * This class simplifies listening component and notifies listener if this component selection changes.
 */
public class SelectedItemListener implements ItemListener {

    private final Listener listener;

    public SelectedItemListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Events with any other id are ignored, so only real state changes reach the listener.
        if (e.getID() != ItemEvent.ITEM_STATE_CHANGED)
            return;

        // DESELECTED and any other state value are reported as false.
        listener.selectionChanged(e.getStateChange() == ItemEvent.SELECTED);
    }

    public interface Listener {
        public void selectionChanged(boolean selected);
    }
}
