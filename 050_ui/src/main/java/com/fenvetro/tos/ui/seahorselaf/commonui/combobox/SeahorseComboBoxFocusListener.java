package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * {@link FocusListener} that, when focus moves to a {@link JTable} while no component owns focus,
 * delays focus lost delivery and passes it on only if the combo box has not regained focus
 * and still has this listener installed.
 */
class SeahorseComboBoxFocusListener implements FocusListener {
    private final FocusListener focusListener;
    private final JComboBox<?> comboBox;

    public SeahorseComboBoxFocusListener(FocusListener focusListener, JComboBox<?> comboBox) {
        this.focusListener = focusListener;
        this.comboBox = comboBox;
    }

    @Override
    public void focusGained(FocusEvent e) {
        focusListener.focusGained(e);
    }

    @Override
    public void focusLost(final FocusEvent e) {
        // When focus goes to a JTable while no component owns focus, the focus lost event is
        // delayed to a later pass of the event queue.
        if(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == null && e.getOppositeComponent() instanceof JTable) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The delayed event is delivered only if the combo box has not regained focus
                    // meanwhile and this wrapper is still among its focus listeners. If it was
                    // uninstalled in between, the event is dropped.
                    if (!comboBox.isFocusOwner()) {
                        for (FocusListener fl : comboBox.getFocusListeners()) {
                            if (fl == SeahorseComboBoxFocusListener.this) {
                                focusListener.focusLost(e);
                                break;
                            }
                        }
                    }
                }
            });
        } else {
            focusListener.focusLost(e);
        }
    }

}
