// Stand-in for the chart engine (com.fenvetro.toschart): plain dialog parts.
package com.fenvetro.toschart.laf;

import com.fenvetro.toschart.widgets.DialogFooterBuilder;
import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Makes content panels in the dialog background; footers and section headers come from the host
 * program's subclass, this one has none.
 */
public class DefaultDialogComponentFactory implements DialogComponentFactory {
    private final DialogLookAndFeel dialogLookAndFeel;
    private final FontSizeConverter fontSizeConverter;

    public DefaultDialogComponentFactory(DialogLookAndFeel dialogLookAndFeel, FontSizeConverter fontSizeConverter) {
        this.dialogLookAndFeel = dialogLookAndFeel;
        this.fontSizeConverter = fontSizeConverter;
    }

    @Override
    public DialogFooterBuilder createDialogFooterBuilder() {
        return null;
    }

    @Override
    public JPanel createDialogContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(dialogLookAndFeel.getBackgroundColor());
        return panel;
    }

    @Override
    public DialogSectionHeaderBuilder createSectionHeaderBuilder() {
        return null;
    }

    public DialogLookAndFeel getDialogLookAndFeel() {
        return dialogLookAndFeel;
    }

    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }
}
