/*
 * Builds a panel that shows a read-only share link with a copy button. The link comes from a
 * ShareConfigDialogModel: the field is filled with the model's current link at construction, and a
 * link listener refreshes the field and selects its text whenever the model reports a non-null
 * link. The Copy button selects all the text and copies it to the clipboard. MigLayout arranges
 * the panel in three rows: a bold heading with a Ctrl+C hint, the field and button side by side,
 * and a tip line.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Panel that shows a shared link with a button to copy it
 */
public class CopyLinkPanel extends JPanel {
    private static final String COPY_THE_LINK_BELOW =
        LocalizerHook.getString_u("userbase.sharedconfiguration.CopyLinkPanel.CopyTheLinkBelow", "Copy the link below");
    private static final String EMAIL_TIP =
        LocalizerHook.getString_u("userbase.sharedconfiguration.CopyLinkPanel.EmailTip", "and post it wherever you want");
    private static final String COPY =
        LocalizerHook.getString_u("userbase.sharedconfiguration.CopyLinkPanel.Copy", "Copy");
    private static final String CTRL_C =
        LocalizerHook.getString_u("userbase.sharedconfiguration.CopyLinkPanel.CtrlC", "(Ctrl+C)");

    /**
     * The field is non-editable, so its text changes only through the model's link listener or the
     * initial setText.
     */
    private final CustomTextField linkField = UIName.set(new CustomTextField(), "CopyLinkPanel.1");

    /**
     * @param model - model with link
     */
    public CopyLinkPanel(ShareConfigDialogModel model) {
        setLayout(createLayout());
        // A null link from the model leaves the previous text in place; a non-null link replaces
        // it and selects it all for copying.
        model.addLinkListener(() -> {
            String link = model.getLink();
            if (link != null) {
                linkField.setText(link);
                selectText();
            }
        });
        // Add existing link first
        linkField.setText(model.getLink());
        linkField.setColumns(30);
        linkField.setEditable(false);
        linkField.setFontSettings(FontSettings.BIG_FONT_SETTINGS);
        CustomLabel copyLinkLabel = UIName.set(new CustomLabel(COPY_THE_LINK_BELOW), "CopyLinkPanel.2");
        copyLinkLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        JLabel ctrlCLabel = UIName.set(new JLabel(CTRL_C), "CopyLinkPanel.4");
        JPanel copyLabelPanel = UIName.set(new JPanel(new MigLayout("ins 0, gap 0")), "CopyLinkPanel.3");
        copyLabelPanel.add(copyLinkLabel);
        copyLabelPanel.add(ctrlCLabel, "gapleft 3");
        JLabel tipLabel = UIName.set(new JLabel(EMAIL_TIP), "CopyLinkPanel.6");
        // copy() transfers only the selected text, so the whole text is selected first. selectText
        // also requests focus for the field.
        JButton copyButton = UIName.set(new JButton(new AbstractAction(COPY) {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectText();
                linkField.copy();
            }
        }), "CopyLinkPanel.5");
        // "sgy field" puts the field and the button in one vertical size group so they share a
        // height. The heading row and the tip row span both columns.
        add(copyLabelPanel, "wrap, spanx");
        add(linkField, "sgy field");
        add(copyButton, "sgy field, wrap, aligny center");
        add(tipLabel, "spanx");
    }

    /**
     * The row gaps come from ShareConfigDialog.getGap: the full gap sits between the heading and
     * the field row, and half of it (integer division) between the field row and the tip. For
     * example, a gap of 11 gives "[]11[]5[]".
     */
    private MigLayout createLayout() {
        @NonNls
        MigLayout layout =
            new MigLayout("ins " + 0 , "", "[]" + ShareConfigDialog.getGap(this) +
                "[]" + ShareConfigDialog.getGap(this) / 2 + "[]");
        return layout;
    }

    private void selectText() {
        linkField.requestFocus();
        // Selecting from 0 to the text length marks the whole link.
        linkField.setSelectionStart(0);
        linkField.setSelectionEnd(linkField.getText().length());
    }

}
