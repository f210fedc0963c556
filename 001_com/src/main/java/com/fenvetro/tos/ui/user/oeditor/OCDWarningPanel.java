/*
 * Builds a left-aligned row with a warning icon followed by an HTML text pane, both styled with
 * the urgent popup colour scheme. The caller's text is wrapped in html tags, so it may contain
 * HTML such as links. Links get their own colour scheme, and hyperlink events go to an
 * OpenUrlHyperlinkListener.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.OpenUrlHyperlinkListener;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.PopupMessageLAF;

import java.awt.FlowLayout;

import javax.swing.Icon;

public class OCDWarningPanel extends CustomPanel {
    private static final ResourceGetter<? extends ComponentColorScheme> LINK_COLOR_SCHEME =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_148, ColorKey.B_282);

    private static final Icon RISKY_WARNING_ICON =
        SeahorseIconsCache.getIcon(IconFontCharacter.WARNING_ROUND);

    public OCDWarningPanel(String warningText) {
        // Zero horizontal and vertical gaps place the icon and the text flush against each other
        // and the panel edges.
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setColorSchemeGetter(PopupMessageLAF.URGENT_SCHEME_GETTER);

        CustomLabel iconLabel = new CustomLabel(RISKY_WARNING_ICON);
        iconLabel.setColorSchemeGetter(PopupMessageLAF.URGENT_SCHEME_GETTER);
        add(iconLabel);

        // warningText is inserted as is, so it is read as markup; plain text containing < or &
        // would be interpreted as HTML.
        String labelText = String.format("<html>%s</html>", warningText);
        MultilineLabelPane textPane = new MultilineLabelPane("text/html", labelText);
        // The text pane takes label-like text colours derived from the urgent scheme, so it
        // matches the icon and the panel.
        textPane.setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(PopupMessageLAF.URGENT_SCHEME_GETTER));
        textPane.setLinkColor(LINK_COLOR_SCHEME);
        textPane.addHyperlinkListener(new OpenUrlHyperlinkListener());
        add(textPane);
    }
}
