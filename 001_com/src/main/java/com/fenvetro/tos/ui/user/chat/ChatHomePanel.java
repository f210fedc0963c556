/*
 * Builds a fixed welcome page for the chat area: a bold, localized title line above a localized
 * multi-line text. The text label is wrapped through ViewWithTrailingIconFactory with the context
 * descriptor and placed in a scroll pane. Both parts share one GridBagConstraints object and each
 * takes a whole row, and only the scroll pane is given vertical weight.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ChatHomePanel extends JPanel {
    public ChatHomePanel(ContextDescriptor cd) {
        super(new EnhancedGridBagLayout());
        // UIName.set returns the component it was given, so the labels and the scroll pane are
        // named and assigned in one step.
        CustomLabel titleLabel = UIName.set(new CustomLabel(TITLE), "ChatHomePanel.1");
        titleLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        MultilineLabel textLabel = UIName.set(new MultilineLabel(TEXT), "ChatHomePanel.2");
        // The text never scrolls sideways; a vertical scrollbar appears only when the text is
        // taller than the pane.
        JScrollPane sp = UIName.set(
            new JScrollPane(ViewWithTrailingIconFactory.wrap(cd, textLabel), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
                "ChatHomePanel.3");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // These insets apply to both rows: a 40-pixel left indent and a 20-pixel gap above each.
        gbc.insets.left = 40;
        gbc.insets.right = 2;
        gbc.insets.top = 20;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL; 
        add(titleLabel, gbc);
        // The title was added with weighty still 0 and horizontal fill only. From this point the
        // scroll pane takes the remaining height and fills in both directions.
        gbc.weighty = 1; 
        gbc.fill = GridBagConstraints.BOTH;
        add(sp, gbc);
    }

    /**
     * These static texts are resolved when the class loads, before any constructor runs, even
     * though they are declared after the constructor.
     */
    private static final String TITLE = LocalizerHook.getString_u("userbase.chat.ChatHomePanel.Title",
        "Welcome to thinkorswim's live support and chat system");
    private static final String TEXT = LocalizerHook.getString_u("userbase.chat.ChatHomePanel.Text",
            "Please select the Live Support tab to chat privately with a thinkorswim representative. " +
            "For support outside of these hours, you may email support@helpdesk.example" + "\n\n" +
            "Please select the Chat Rooms tab to talk directly with other users." + "\n\n" +
            "Please select Audio Settings tab to check your audio devices and adjust audio settings.");
}
