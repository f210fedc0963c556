/*
 * Themed, bordered panel that lays out a warning-triangle icon before a GlobalMessagesComponent in
 * one row. It is visible only while it has a message. setMessage with text passes the text to the
 * message component and shows the panel; with null it only hides the panel, leaving the old text
 * in the component. The icon sits in its own panel whose preferred height grows to the message's
 * height, so the icon column spans the whole message.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.user.chat.supporthours.GlobalMessagesComponent;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a chat warning message next to a warning icon.
 */
public class ChatWarningPanel extends CustomPanel {

    private static final float MIN_HEIGHT = 1.9f;
    private static final ResourceGetter<ComponentColorScheme> COLOR_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_131, ColorKey.B_215);
    private static final ResourceGetter<Color> BORDER_COLOR_GETTER =
            new SimpleOpacityColorGetter(ColorKey.D_130, 1f, ColorKey.B_215, 1f);
    private static final ResourceGetter<LayoutSizeScheme> ICON_LABEL_SIZE_GETTER =
            new SimpleLayoutSizeSchemeGetter(null, 1.6999999f);
    /**
     * One icon instance shared by all panels, with colors supplied through a color getter.
     */
    private static final Icon WARNING_ICON = new SeahorseColoredCharacterIcon(IconFontCharacter.WARNING_TRIANGLE,
            new SimpleColorGetter(ColorKey.D_113, ColorKey.B_226));

    /**
     * Used by both initContent and the icon panel's size override. Field initializers run before
     * the constructor body, so it exists when initContent runs.
     */
    private final GlobalMessagesComponent messageComponent = UIName.set(new GlobalMessagesComponent(), "ChatWarningPanel.1");

    /**
     * Starts hidden until setMessage receives non-null text.
     */
    public ChatWarningPanel() {
        initContent();
        setVisible(false);
    }

    private static CustomLabel createIconLabel() {
        CustomLabel label = new CustomLabel(WARNING_ICON);
        label.setLayoutSizeSchemeGetter(ICON_LABEL_SIZE_GETTER);
        return label;
    }

    private CustomPanel createIconPanel() {
        // Top-left alignment keeps the icon at the top when this panel is stretched taller than
        // the icon.
        CustomPanel panel = new CustomPanel(new VerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT)) {
            @Override
            public Dimension getPreferredSize() {
                // With an icon height of 20 and a message height of 45 the result is 45; with a
                // message height of 10 it stays 20, so it never shrinks below the icon.
                int messageHeight = messageComponent.getPreferredSize().height;
                Dimension preferredSize = super.getPreferredSize();
                if (preferredSize.height < messageHeight) {
                    preferredSize.height = messageHeight;
                }
                return preferredSize;
            }
        };
        panel.add(UIName.set(createIconLabel(), "ChatWarningPanel.2"));
        return panel;
    }

    /**
     * The icon panel is added before the message component, so it comes first in the
     * leading-aligned row.
     */
    private void initContent() {
        setColorSchemeGetter(COLOR_GETTER);
        setBorder(new SeahorseLineBorder(0.1f, BORDER_COLOR_GETTER));
        setLayout(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEADING, false, true, 0.5f, 0f));
        add(UIName.set(createIconPanel(), "ChatWarningPanel.3"));
        add(messageComponent);
    }

    /**
     * An empty string is not null, so it shows the panel with empty text.
     */
    public void setMessage(@Nullable String message) {
        if (message != null) {
            messageComponent.setMessage(message);
            setVisible(true);
        } else {
            setVisible(false);
        }
    }
}
