/*
 * Shows a block of text in a multiline label that fills the panel inside a scroll pane, which
 * scrolls vertically only.
 */
package com.fenvetro.tos.ui.user.gadgets.games;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;

public class ExplanationPopupPanel extends CustomPanel {

    public ExplanationPopupPanel(String text) {
        MultilineLabel explanationArea = set(new MultilineLabel(), "ExplanationPopupPanel.1");
        explanationArea.setText(text);
        // Putting the caret at offset 0 after setText keeps the scroll view at the start of the
        // text.
        explanationArea.setCaretPosition(0);
        setLayout(new BorderLayout());
        final JScrollPane sp = set(new JScrollPane(explanationArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "ExplanationPopupPanel.2");
        add(sp, BorderLayout.CENTER);
    }
}
