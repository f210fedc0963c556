/*
 * Builds a compact single-row notice saying the current account cannot trade: an icon-font
 * character followed by an HTML label with links, placed left-aligned in a horizontal line layout.
 * The wording comes from the public one-line templates of the full non-tradable empty-state panel,
 * so both panels share the same localized text. Both public constructors lead into the private
 * one. They differ only in how the LinkClickListener that receives link clicks is created.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos.panel;

import com.fenvetro.tos.ui.controls.emptystate.MultilineLabelWithLink;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.placeholder.LinkClickListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.user.actaccnt.AccountViewType;
import com.fenvetro.tos.ui.user.util.html.HtmlColorGetter;

import java.awt.Color;

import javax.swing.event.HyperlinkListener;

public class OneLineEmptyStatePanel extends CustomPanel {

    /**
     * Used for both the top and bottom border insets; the right inset is zero.
     */
    private static final float V_INSET = 0.2F;

    private static final SimpleComponentResourceGetter ONE_LINE_PANEL_COLOR_SCHEME = new SimpleComponentResourceGetter(
            ColorKey.D_TEXT_AND_VALUES, ColorKey.D_160, ColorKey.B_TEXT_AND_VALUES, ColorKey.B_247);

    private static final ResourceGetter<String> ONE_LINE_TEXT_COLOR_SCHEME =
            new HtmlColorGetter(ColorKey.D_TEXT_AND_VALUES, ColorKey.B_TEXT_AND_VALUES);

    private static final ResourceGetter<Color> ONE_LINE_ICON_COLOR_SCHEME =
            new SimpleColorGetter(ColorKey.D_137, ColorKey.B_229);

    /**
     * Links are handled by a listener built only from the context; use the other public
     * constructor to pass an accountLinkAction.
     */
    public OneLineEmptyStatePanel(ContextDescriptor cd) {
        this(cd, new LinkClickListener(cd));
    }

    public OneLineEmptyStatePanel(ContextDescriptor cd, Runnable accountLinkAction) {
        this(cd, new LinkClickListener(cd, accountLinkAction));
    }

    /**
     * Private, so callers can supply the listener only through the two public forms. The listener
     * is attached to the label, not to the panel.
     */
    private OneLineEmptyStatePanel(ContextDescriptor cd, HyperlinkListener hyperlinkListener) {
        super(new SeahorseHorizontalLineLayout(0.5F, HorizontalAlign.LEFT));
        setBorder(new SeahorseEmptyBorder(V_INSET, 0.5F, V_INSET, 0));
        // Added first, so the icon sits to the left of the text in the horizontal layout.
        add(new CustomLabel(new SeahorseColoredCharacterIcon(IconFontCharacter.URGENT_MESSAGE, ONE_LINE_ICON_COLOR_SCHEME)));
        MultilineLabelWithLink label = new MultilineLabelWithLink();
        label.setTextColorSchemeGetter(ONE_LINE_TEXT_COLOR_SCHEME);
        // In admin-desk view the plain template has only %1$s, so one argument is enough and the
        // account phrase stays plain text. Otherwise both %1$s and %2$s are filled, so the second
        // href becomes ACCOUNT_LINK. A localized template that asked for %2$s while given one
        // argument would make String.format throw.
        String htmlText = AccountViewType.get(cd).isAdminDesk()
                ? String.format(SchwabNonTradableEmptyStatePanel.ONE_LINE_PLAIN_TEXT, "TLC_LINK")
                : String.format(SchwabNonTradableEmptyStatePanel.ONE_LINE_TEXT, "TLC_LINK", "ACCOUNT_LINK");
        label.setHtmlText(htmlText);
        label.addLinkListener(hyperlinkListener);
        add(label);
        setColorSchemeGetter(ONE_LINE_PANEL_COLOR_SCHEME);
    }

}
