/*
 * Shows a wrapping, localized note about where a shared item's link appears. When the share-dialog
 * model reports the dialog shown, it asks the profile task to request the user profile.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class HowToSharePanel extends JPanel {

    public HowToSharePanel(final ContextDescriptor cd, final ShareConfigDialogModel model, final MyTradeProfileTask requestProfileTask) {
        super(new BorderLayout());

        // Line and word wrap make the note follow the panel width. Placed in NORTH, the area gets
        // its preferred height.
        final JTextArea whereToShareTextArea = UIName.set(new JTextArea(HOW_TO_SHARE), "HowToSharePanel.1");
        whereToShareTextArea.setLineWrap(true);
        whereToShareTextArea.setWrapStyleWord(true);
        whereToShareTextArea.setBorder(new SeahorseEmptyBorder(0, 0, 0.8f, 0));
        add(whereToShareTextArea, BorderLayout.NORTH);

        // The method reference is bound to requestProfileTask here. requestProfile() ignores calls
        // while an earlier request is still pending.
        model.addDialogShownListener(requestProfileTask::requestProfile);
    }

    /**
     * Because the field is static, it is initialised when the class loads, before any constructor
     * runs, even though it is declared after the constructor.
     */
    private static final String HOW_TO_SHARE = LocalizerHook.getString_u("userbase.sharedconfiguration.HowToSharePanel.HowToShare",
            "A public link for this item will be generated in Shared items.\n" +
            "Items recently shared on thinkorswim at TD Ameritrade will be available the following day on thinkorswim at Schwab.\n" +
            "Previously shared items however should be immediately available.");

}
