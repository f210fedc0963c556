/*
 * Builds and shows a small non-modal dialog confirming that a link was copied. The top row holds a
 * bold link label with a bold " copied to clipboard" label; the row below holds a hint naming the
 * paste shortcut for the current OS. The dialog carries an okay icon and is placed under the
 * window header of the given context. The localized strings and size constants are declared below
 * the method but are static, so they are initialized before any call can run.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class CopyLinkActionInformer {
    /**
     * Resource name of the SVG icon shown in the dialog.
     */
    @NonNls private static final String ICON_OKAY = "icon_okay";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private CopyLinkActionInformer() {}

    public static void showLinkInfo(ContextDescriptor cd, String url) {
        Component header = DialogBuilder.windowHeader(cd);
        // Stacks the two message rows vertically, with LINE_SPACING between them.
        JPanel message = UIName.set(new JPanel(new SeahorseVerticalLineLayout(LINE_SPACING)), "CopyLinkActionInformer.1");

        JPanel linkCopiedPanel = UIName.set(new JPanel(new BorderLayout()), "CopyLinkActionInformer.2");
        // Only the top inset is non-zero, which moves the link row down from the top of the
        // message.
        linkCopiedPanel.setBorder(new SeahorseEmptyBorder(LINK_PANEL_TOP_BORDER, 0, 0, 0));
        // The label shows the localized LINK text, and the copied url is passed to it along with
        // that text.
        CustomLabel linkLabel = UIName.set(new URLLinkLabel(LINK, url), "CopyLinkActionInformer.3");
        linkLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        linkCopiedPanel.add(linkLabel, BorderLayout.WEST);
        linkCopiedPanel.add(Box.createHorizontalGlue());
        // Added without a constraint, this label takes the BorderLayout centre, to the right of
        // the link label at the west.
        CustomLabel copiedToClipBoard = new CustomLabel(COPIED_TO_CLIP_BOARD);
        copiedToClipBoard.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        linkCopiedPanel.add(copiedToClipBoard);
        message.add(linkCopiedPanel);

        // Picks Cmd+V on macOS and Ctrl+V elsewhere; the choice fills the %s in PASTE_MESSAGE, for
        // example "Use Cmd+V to paste it anywhere."
        String cmdOrCtrl = OsFeatureChecker.isMac() ? CMD_V : CTRL_V;
        JPanel pastePanel = UIName.set(new JPanel(new BorderLayout()), "CopyLinkActionInformer.4");
        JLabel pasteLabel = UIName.set(new JLabel(String.format(PASTE_MESSAGE, cmdOrCtrl)), "CopyLinkActionInformer.5");
        pastePanel.add(pasteLabel, BorderLayout.WEST);
        message.add(pastePanel);

        // overrideModality(false) keeps the dialog from blocking the rest of the window, and
        // placeUnder positions it below the context's header.
        DialogBuilder.createDialog(DialogBuilder.DialogType.PLAIN, message)
            .overrideModality(false)
            .icon(new SeahorseSVGIcon(new SVGGetter(ICON_OKAY), ICON_SIZE, ICON_SIZE))
            .placeUnder(header)
            .show(null);
    }

    /**
     * Localized strings with English fallbacks; COPIED_TO_CLIP_BOARD starts with a space because
     * it is shown directly after the link label.
     */
    private static final String LINK =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.CopyLinkActionInformer.Link", "Link");
    private static final String COPIED_TO_CLIP_BOARD = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.actions.CopyLinkActionInformer.CopiedToClipBoard", " copied to clipboard");
    private static final String CMD_V =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.CopyLinkActionInformer.MacCmdV", "Cmd+V");
    private static final String CTRL_V =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.CopyLinkActionInformer.WinCtrlV", "Ctrl+V");

    private static final String PASTE_MESSAGE = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.actions.CopyLinkActionInformer.PasteMessage", "Use %s to paste it anywhere.");

    /**
     * Spacing and size values passed to the layout, border and icon; ICON_SIZE is used for both
     * the width and the height, so the icon is square.
     */
    private static final float LINE_SPACING = 0.2f;
    private static final float LINK_PANEL_TOP_BORDER = 0.5f;
    private static final float ICON_SIZE = 4.0f;
}
