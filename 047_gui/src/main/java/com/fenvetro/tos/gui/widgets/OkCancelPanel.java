package com.fenvetro.tos.gui.widgets;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * The OK / (Apply) / Cancel buttons of a dialog. OK tells the handler and closes the window, Apply
 * tells the handler and keeps it open, Cancel and Escape close it without telling the handler.
 */
public class OkCancelPanel {

    public static final String OK = LocalizerHook.getString_u("gui.widgets.OkCancelPanel.OK", "OK");
    public static final String CANCEL = LocalizerHook.getString_u("gui.widgets.OkCancelPanel.Cancel", "Cancel");
    public static final String APPLY = LocalizerHook.getString_u("gui.widgets.OkCancelPanel.Apply", "Apply");

    /**
     * The buttons made for a window and the panel holding them.
     */
    public static class State {
        public final JPanel panel;
        public final JButton okButton;
        /**
         * Null unless the panel was made with Apply.
         */
        public final JButton applyButton;
        public final JButton cancelButton;

        State(JPanel panel, JButton okButton, JButton applyButton, JButton cancelButton) {
            this.panel = panel;
            this.okButton = okButton;
            this.applyButton = applyButton;
            this.cancelButton = cancelButton;
        }

        /**
         * Enables or disables OK (and Apply).
         */
        public void setEnabled(boolean enabled) {
            okButton.setEnabled(enabled);
            if (applyButton != null)
                applyButton.setEnabled(enabled);
        }

        public boolean isOkEnabled() {
            return okButton.isEnabled();
        }
    }

    private OkCancelPanel() {
    }

    /**
     * Makes OK and Cancel buttons for the window.
     */
    public static JPanel create(Window window, OkButtonHandler handler) {
        return create(window, new JButton(OK), handler, false).panel;
    }

    /**
     * Makes the buttons for the window around the given OK button. OK becomes the window's default
     * button. The handler may be null.
     */
    public static State create(Window window, JButton okButton, OkButtonHandler handler, boolean withApply) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        JButton applyButton = withApply ? new JButton(APPLY) : null;
        JButton cancelButton = new JButton(CANCEL);

        okButton.addActionListener(e -> {
            if (handler != null)
                handler.handleOkButton();
            window.dispose();
        });
        panel.add(okButton);
        if (applyButton != null) {
            applyButton.addActionListener(e -> {
                if (handler != null)
                    handler.handleOkButton();
            });
            panel.add(applyButton);
        }
        cancelButton.addActionListener(e -> window.dispose());
        panel.add(cancelButton);

        if (window instanceof RootPaneContainer) {
            RootPaneContainer container = (RootPaneContainer) window;
            container.getRootPane().setDefaultButton(okButton);
            container.getRootPane().registerKeyboardAction(e -> window.dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        return new State(panel, okButton, applyButton, cancelButton);
    }
}
