/*
 * Builds a confirmation dialog with the text in the middle and an OK/Cancel panel at the bottom,
 * plus a "do not show again" check box when skipping is allowed. After the dialog closes, callers
 * read isOk, which only handleOkButton sets, and isDoNotShowAgain.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.OkButtonHandler;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ConfirmationDialog extends PreconfiguredDialog implements OkButtonHandler {

    private static final String DO_NOT_SHOW_THIS_MESSAGE_AGAIN =
            LocalizerHook.getString_u("userbase.util.ConfirmationDialog.DoNotShowThisMessageAgain",
                    "Do not show this message again");

    private final JCheckBox doNotShowAgainCheckBox = UIName.set(new JCheckBox(DO_NOT_SHOW_THIS_MESSAGE_AGAIN),
            "ConfirmationDialog.2");

    /**
     * False until handleOkButton runs.
     */
    private boolean ok;

    /**
     * When canSkip is false the check box is never added, so isDoNotShowAgain stays false.
     */
    public ConfirmationDialog(Frame owner, String title, String text, boolean canSkip) {
        super(owner, title, true);

        doNotShowAgainCheckBox.setSelected(false);

        // Uses 5-pixel gaps between regions and a 5-pixel empty border on every side.
        JPanel contentPane = UIName.set(new JPanel(new BorderLayout(5, 5)), "ConfirmationDialog.4");
        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        MultilineLabel txtArea = UIName.set(new MultilineLabel(text, true),
                "ConfirmationDialog.1");
        contentPane.add(txtArea, BorderLayout.CENTER);

        JPanel bottomPane = UIName.set(new JPanel(new BorderLayout(5, 0)),
                "ConfirmationDialog.3");
        if (canSkip) {
            bottomPane.add(doNotShowAgainCheckBox, BorderLayout.WEST);
        }
        bottomPane.add(OkCancelPanel.create(this, this), BorderLayout.EAST);
        contentPane.add(bottomPane, BorderLayout.SOUTH);

        setContentPane(contentPane);

        setResizable(false);
    }

    public boolean isDoNotShowAgain() {
        return doNotShowAgainCheckBox.isSelected();
    }

    public boolean isOk() {
        return ok;
    }

    public void handleOkButton() {
        ok = true;
    }
}
