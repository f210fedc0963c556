/*
 * Wraps a ready-made component as the content of a DialogContentPane; the field is assigned before
 * createContent, which reads it.
 */
package com.fenvetro.tos.ui.controls.panel.dialog;

import java.awt.Component;

public class DefaultDialogContentPane extends DialogContentPane {
    private final Component contentPanel;

    public DefaultDialogContentPane(Component contentPanel) {
        this.contentPanel = contentPanel;
        createContent();
    }

    @Override
    protected Component createContentPanel() {
        return contentPanel;
    }
}
