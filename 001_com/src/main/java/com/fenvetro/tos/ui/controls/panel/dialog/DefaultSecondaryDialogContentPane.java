/*
 * Wraps a given component in a SecondaryDialogContentPane, with an optional title for the header
 * and optional callbacks run when OK or Cancel is pressed.
 */
package com.fenvetro.tos.ui.controls.panel.dialog;

import java.awt.Component;

public class DefaultSecondaryDialogContentPane extends SecondaryDialogContentPane {

    private final String title;
    private final Component contentPanel;

    public DefaultSecondaryDialogContentPane(Component contentPanel, Runnable okListener, Runnable cancelListener) {
        // A null title makes createHeader return null, so no header is shown.
        this(null, contentPanel, okListener, cancelListener);
    }

    public DefaultSecondaryDialogContentPane(
            String title, Component contentPanel, Runnable okListener, Runnable cancelListener
    ) {
        this.title = title;
        this.contentPanel = contentPanel;
        // Fields are set before createContent because it reads them, and listeners are attached
        // after it because the buttons only exist then.
        createContent();
        if (okListener != null) {
            getOkButton().addActionListener(e -> okListener.run());
        }
        if (cancelListener != null) {
            getCancelButton().addActionListener(e -> cancelListener.run());
        }
    }

    @Override
    protected Component createContentPanel() {
        return contentPanel;
    }

    @Override
    protected String getTitle() {
        return title;
    }
}
