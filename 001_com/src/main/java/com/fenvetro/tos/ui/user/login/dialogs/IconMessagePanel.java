/*
 * Builds a panel with an icon-font glyph in a left column and HTML-converted message text in the
 * centre. The private constructor is reached only through createErrorPanel, which picks the error
 * glyph and a dark/bright colour key pair for the icon. It also applies the error colour and size
 * scheme getters to the panel. Callers fill in the message afterwards through setText.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPanelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelUtil;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabMultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class IconMessagePanel extends CustomPanel {
    private static final IconFontCharacter ERROR_ICON_CHARACTER = IconFontCharacter.SCHWAB_LOGIN_ERROR;
    /**
     * Top inset of the text pane, in the same font-size units as the Spacing values used elsewhere
     * here.
     */
    private static final float TEXT_TOP_INSET = 1.8f;

    public static IconMessagePanel createErrorPanel() {
        IconMessagePanel panel = new IconMessagePanel(ColorKey.D_157, ColorKey.B_223, ERROR_ICON_CHARACTER);
        panel.setColorSchemeGetter(SchwabPanelDefaults.ERROR_COLOR_GETTER);
        panel.setSizeSchemeGetter(SchwabPanelDefaults.ERROR_SIZE_GETTER);
        return panel;
    }

    private final JTextPane textPane;

    private IconMessagePanel(ColorKey darkColorKey, ColorKey brightColorKey, IconFontCharacter iconCharacter) {
        super(new BorderLayout());

        Icon credentialsErrorIcon = SeahorseIconsCache.getIcon(iconCharacter, SchwabButtonDefaults.MESSAGE_ICON_CHAR_FONT_SETTINGS);
        // The raw cast lets the label resource getter be passed where a ComponentColorScheme
        // getter is expected.
        ResourceGetter<ComponentColorScheme> iconColorSchemeGetter = (ResourceGetter) new SimpleForegroundLabelResourceGetter(darkColorKey, brightColorKey);

        // The icon goes in the west region, so the message text takes the remaining width in the
        // centre.
        add(createIconPanel(credentialsErrorIcon, iconColorSchemeGetter), BorderLayout.WEST);

        textPane = createTextPane();
        add(textPane, BorderLayout.CENTER);
    }

    /**
     * Each call replaces the previous message; the plain text is converted to HTML first so the
     * pane renders it as a multiline label.
     */
    public void setText(String messageText) {
        textPane.setText(MultilineLabelUtil.convertToHtml(messageText));
    }

    private static JPanel createIconPanel(Icon icon, ResourceGetter<ComponentColorScheme> colorScheme) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new SeahorseEmptyBorder(Spacing.SMALL.fs(), Spacing.MEDIUM.fs()));

        CustomLabel iconLabel = new CustomLabel(icon);
        iconLabel.setColorSchemeGetter(colorScheme);
        // Placing the icon in the NORTH region of its own BorderLayout panel keeps it at the top
        // of the column instead of stretched or centred vertically.
        panel.add(iconLabel, BorderLayout.NORTH);

        return panel;
    }

    private static JTextPane createTextPane() {
        JTextPane textPane = new SchwabMultilineLabelPane();
        textPane.setBorder(new SeahorseEmptyBorder(TEXT_TOP_INSET, 0, Spacing.MEDIUM.fs(), Spacing.MEDIUM.fs()));

        return textPane;
    }
}
