/*
 * Builds the full-size empty-state view shown when an account cannot trade. It wraps a single
 * EmptyScreenComponent in the center of a BorderLayout. It prepares localized HTML texts in full,
 * one-line and simplified forms, and picks the wording without an account link when the context is
 * in admin-desk view. It hands these texts, a title and two icons to the component's builder. Link
 * clicks go to a LinkClickListener for the same context.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos.panel;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.emptystate.EmptyScreenComponent;
import com.fenvetro.tos.ui.controls.placeholder.LinkClickListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.actaccnt.AccountViewType;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import java.awt.BorderLayout;

public class SchwabNonTradableEmptyStatePanel extends CustomPanel {

    /**
     * Localized strings are looked up by key, with the English text given as the second argument.
     * %1$s and %2$s are href placeholders that String.format fills in later.
     */
    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel.Title",
        "Account Unavailable");
    private static final String TEXT = LocalizerHook.getString_u(
        "userbase.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel.Text",
        "<html><body>This account is not eligible to place trades within thinkorswim.<br/>" +
            "Discover why in <a href=\"%1$s\">Learning Center</a> or <a href=\"%2$s\">select another account.</a></body></html>");
    private static final String PLAIN_TEXT = LocalizerHook.getString_u(
        "userbase.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel.PlainText",
        "<html><body>This account is not eligible to place trades within thinkorswim.<br/>" +
            "Discover why in <a href=\"%1$s\">Learning Center</a> or select another account.</body></html>");
    /**
     * Public so the one-line panel can format the same wording. It differs from TEXT only in using
     * a space where TEXT has a line break.
     */
    public static final String ONE_LINE_TEXT = LocalizerHook.getString_u(
        "userbase.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel.OneLineText",
        "<html><body>This account is not eligible to place trades within thinkorswim. " +
            "Discover why in <a href=\"%1$s\">Learning Center</a> or <a href=\"%2$s\">select another account.</a></body></html>");
    public static final String ONE_LINE_PLAIN_TEXT = LocalizerHook.getString_u(
        "userbase.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel.OneLinePlainText",
        "<html><body>This account is not eligible to place trades within thinkorswim. " +
            "Discover why in <a href=\"%1$s\">Learning Center</a> or select another account.</body></html>");
    /**
     * Here %1$s is the account link, not the learning-center link it is in the other templates.
     */
    private static final String SIMPLIFIED_TEXT = LocalizerHook.getString_u(
        "userbase.controls.placeholder.tos.panel.SchwabNonTradableEmptyStatePanel.SimplifiedText",
        "<html><body><a href=\"%1$s\">Select another account</a> to start.</body></html>");

    private final ContextDescriptor cd;

    public SchwabNonTradableEmptyStatePanel(ContextDescriptor cd) {
        // Must be assigned before the next line, because building the component reads cd to choose
        // the account view type.
        this.cd = cd;
        setLayout(new BorderLayout());
        add(createEmptyScreenComponent(), BorderLayout.CENTER);
    }

    private EmptyScreenComponent createEmptyScreenComponent() {
        // Admin-desk view uses the PLAIN variants, which have one placeholder and no account link.
        // Other views get both hrefs: TLC_LINK for the first link and ACCOUNT_LINK for the second.
        final String oneLineText = AccountViewType.get(cd).isAdminDesk() ? String.format(ONE_LINE_PLAIN_TEXT, "TLC_LINK")
                : String.format(ONE_LINE_TEXT, "TLC_LINK", "ACCOUNT_LINK");
        String text = AccountViewType.get(cd).isAdminDesk() ? String.format(PLAIN_TEXT, "TLC_LINK")
                : String.format(TEXT, "TLC_LINK", "ACCOUNT_LINK");
        // The builder receives all three text variants; which one appears is decided by
        // EmptyScreenComponent.
        return new EmptyScreenComponent.Builder()
            .setHtmlText(text)
            .setSimplifiedHtmlText(String.format(SIMPLIFIED_TEXT, "ACCOUNT_LINK"))
            .setOneLineLongText(oneLineText)
            .setSmallIcon(IconFontCharacter.VIEW_ONLY)
            .setTitle(TITLE)
            .setIcon(TosResourceGetterProvider.SVG.get("empty_non-tradable", true))
            .setLinkAction(new LinkClickListener(cd)).build();
    }

}
