/*
 * Shows a spinner's floating up/down buttons and turns presses on them into clicks on the spinner
 * UI's own next and previous buttons, repeating while the button is held. A left press on an
 * enabled popup button starts a Swing timer and steps the value once at once. The timer keeps
 * stepping until the button is released, is no longer pressed, or the mouse leaves it. When a
 * table UI has been set, each step is wrapped in setIntermediateChange(true) and
 * setIntermediateChange(false) calls on it. A soft hide is skipped while the mouse is still over
 * the popup or the spinner.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SpinnerUpDownPopupPanel extends UpDownPopupPanel {

    /**
     * Spinner UI whose nextButton and prevButton receive the forwarded clicks.
     */
    SeahorseSpinnerUI ui;

    /**
     * Stays null unless setTableUI is called, and then updateValue skips the intermediate-change
     * calls.
     */
    SeahorseTableUI tableUI;

    SpinnerUpDownPopupPanel(SeahorseSpinnerUI ui, int gap, int outerSpinnerBorder, JPanel upDownButtonsPanel) {
        // The spinner becomes the owner, so hover checks and root pane lookups in the base class
        // use it.
        super(ui.getSpinner(), gap, outerSpinnerBorder, upDownButtonsPanel);
        this.ui = ui;
    }

    @Override
    protected AbstractArrowButtonHandler createHandler() {
        return new ArrowButtonHandler();
    }

    private void incrementValue() {
        // doClick with a press time of zero fires the button's action without holding it pressed,
        // and a synthetic release is then dispatched to it.
        ui.nextButton.doClick(0);
        sendMouseReleased(ui.nextButton);
    }

    private void decrementValue() {
        ui.prevButton.doClick(0);
        sendMouseReleased(ui.prevButton);
    }

    private void sendMouseReleased(Component c) {
        c.dispatchEvent(new MouseEvent(ui.nextButton, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 0, 0, 0, false));
    }

    @Override void hidePopup(boolean hard) {
        // A hard hide always goes through, but a soft one only happens when neither the popup nor
        // the spinner is under the mouse.
        if (hard || !checkHover()) {
            super.hidePopup(hard);
        }
    }

    public void setTableUI(SeahorseTableUI ui) {
        tableUI = ui;
    }

    private class ArrowButtonHandler extends AbstractArrowButtonHandler {

        final Timer autoRepeatTimer;
        AbstractButton arrowButton;

        public ArrowButtonHandler() {
            // The timer calls back into actionPerformed on this handler, first after 300 ms and
            // then every 200 ms.
            autoRepeatTimer = new Timer(200, this);
            autoRepeatTimer.setInitialDelay(300);
        }

        private void updateValue() {
            if (tableUI != null) {
                tableUI.setIntermediateChange(true);
            }
            if (arrowButton != null) {
                // Any pressed button other than incrementButton counts as a decrement.
                if (arrowButton == incrementButton) {
                    incrementValue();
                } else {
                    decrementValue();
                }
            }
            if (tableUI != null) {
                tableUI.setIntermediateChange(false);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == autoRepeatTimer) {
                // stopTimer(true) clears arrowButton, so the updateValue call that follows makes
                // no step once the button has been released.
                if (arrowButton == null || (!arrowButton.getModel().isPressed() && autoRepeatTimer.isRunning())) {
                    stopTimer(true);
                }
                updateValue();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e) && e.getComponent().isEnabled()) {
                // The cast relies on the handler being registered only on the two arrow buttons in
                // createContent.
                arrowButton = (AbstractButton) e.getComponent();
                autoRepeatTimer.start();
                updateValue();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            stopTimer(true);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            if (e.getSource() == arrowButton) {
                // Re-entering the held button resumes repeating, but entering it while it is not
                // pressed stops and resets it.
                if (!autoRepeatTimer.isRunning() && arrowButton.getModel().isPressed()) {
                    autoRepeatTimer.start();
                } else {
                    stopTimer(true);
                }
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Leaving only pauses the timer and keeps arrowButton, so mouseEntered can resume
            // repeating on the same button.
            stopTimer(false);
        }

        protected void stopTimer(boolean reset) {
            autoRepeatTimer.stop();
            if (reset && arrowButton != null) {
                resetButton(arrowButton);
                arrowButton = null;
            }
        }
    }
}
