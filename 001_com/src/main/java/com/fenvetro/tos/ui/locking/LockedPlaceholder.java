/*
 * Builds the panel shown over a locked window: a gradient background holding a logo, a "locked"
 * message and an unlock link, with a semi-transparent gradient shader layered above it.
 * SizeDependentContent receives five builders, from a large horizontal layout down to a link-only
 * layout, and installs one of them into the background; it decides which one is used. Clicking the
 * link activates the UnlockDialogActivator with this placeholder. setDisabled shows or hides the
 * shader over the content.
 */
package com.fenvetro.tos.ui.locking;

import com.fenvetro.jnlp.utils.Utils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.GradientPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.SimpleLayeredPane;
import com.fenvetro.tos.ui.user.util.SizeDependentContent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class LockedPlaceholder extends SimpleLayeredPane {
    /**
     * Each color getter pairs two palette keys; SimpleColorGetter decides which key applies.
     */
    private static final ResourceGetter<Color> TOP_BACKGROUND_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_105, ColorKey.B_201);
    private static final ResourceGetter<Color> BOTTOM_BACKGROUND_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_161, ColorKey.B_236);
    /**
     * The shader reuses the background's top key at 75% opacity, but its bottom key differs from
     * the background's bottom key.
     */
    private static final ResourceGetter<Color> TOP_SHADER_COLOR_GETTER =
        new SimpleOpacityColorGetter(ColorKey.D_105, .75f, ColorKey.B_201, .75f);
    private static final ResourceGetter<Color> BOTTOM_SHADER_COLOR_GETTER =
        new SimpleOpacityColorGetter(ColorKey.D_108, .75f, ColorKey.B_236, .75f);
    private static final SimpleForegroundLabelResourceGetter PRIMARY_TEXT_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_203);
    private static final SimpleForegroundLabelResourceGetter SECONDARY_TEXT_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);
    /**
     * The localized ClickHereToUnlock text must contain the localized LinkText, because
     * createPrimaryText splits it around that substring. Otherwise indexOf returns -1 and
     * substring throws StringIndexOutOfBoundsException.
     */
    private static final String CLICK_HERE_TO_UNLOCK =
        LocalizerHook.getString_u("userbase.locking.LockedPlaceholder.ClickHereToUnlock", "Click here to unlock");
    private static final String LINK_TEXT =
        LocalizerHook.getString_u("userbase.locking.LockedPlaceholder.LinkText", "Click here");
    private static final String TOS_IS_LOCKED =
        LocalizerHook.getString_u("userbase.locking.LockedPlaceholder.TosIsLocked", "thinkorswim is currently locked");
    /**
     * Used only by the no-logo layout, in place of the single-line TOS_IS_LOCKED.
     */
    private static final String TOS_IS_LOCKED_MULTILINE =
        LocalizerHook.getString_u("userbase.locking.LockedPlaceholder.TosIsLockedMultiline",
            "<html><center>thinkorswim is currently locked</center></html>");
    /**
     * createLogo picks between the two resource names based on Utils.isNewLogo().
     */
    @NonNls private static final String LOGO_RESOURCE_NAME = "tos_schwab_logo";
    @NonNls private static final String OLD_LOGO_RESOURCE_NAME = "thinkorswim_logo";
    private final UnlockDialogActivator unlockActivator;
    /**
     * Kept as a field so setDisabled can toggle it after construction.
     */
    private final CustomPanel shader;

    public LockedPlaceholder(UnlockDialogActivator unlockActivator) {
        this.unlockActivator = unlockActivator;

        CustomPanel background = new GradientPanel(TOP_BACKGROUND_COLOR_GETTER, BOTTOM_BACKGROUND_COLOR_GETTER);
        // The builders are given from the richest to the sparsest layout: large horizontal, small
        // horizontal, vertical, no logo, minimal.
        new SizeDependentContent(this::createLargeHorizontalLayout, this::createSmallHorizontalLayout,
            this::createVerticalLayout, this::createNoLogoLayout, this::createMinimalLayout).
            install(background);

        shader = new GradientPanel(TOP_SHADER_COLOR_GETTER, BOTTOM_SHADER_COLOR_GETTER);

        // The background goes on the lower layer and the shader on the upper one, so the shader
        // covers the text and link when visible.
        add(background, LAYER_0);
        add(shader, LAYER_1);
    }

    public void setDisabled(boolean disabled) {
        shader.setVisible(disabled);
    }

    private JComponent createLargeHorizontalLayout() {
        return createHorizontalLayout(true);
    }

    private JComponent createSmallHorizontalLayout() {
        return createHorizontalLayout(false);
    }

    /**
     * Builds logo, vertical separator and text block in one row. big selects the larger set of
     * values: logo top inset 0.2 vs 0.7, body height 10.2 vs 6.7, gap on each side of the
     * separator 5 vs 3, outer border 7 vs 5.
     */
    private JComponent createHorizontalLayout(boolean big) {
        JPanel logoPanel = new JPanel(new BorderLayout());
        float logoTopInset = big ? 0.2f : 0.7f;
        logoPanel.setBorder(new SeahorseEmptyBorder(logoTopInset, 0f, 0f, 0f));
        logoPanel.add(createLogo(big), BorderLayout.NORTH);

        JPanel textPanel = new JPanel();
        textPanel.setLayout(new SeahorseVerticalLineLayout(0.8f, VerticalLineLayout.VAlign.CENTER,
            VerticalLineLayout.HAlign.LEFT));
        // The "locked" message is added above the line containing the unlock link.
        textPanel.add(createSecondaryText(big));
        textPanel.add(createPrimaryText(big));

        CustomPanel body = new CustomPanel(new HorizontalLineLayout());
        float bodyHeight = big ? 10.2f : 6.7f;
        float gapToDelimiter = big ? 5f : 3f;
        // Only the body height is fixed; the width argument is null.
        body.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, bodyHeight));
        body.add(logoPanel);
        body.add(SeahorseBox.createHorizontalStrut(gapToDelimiter));
        body.add(new LineSeparator.Vertical());
        body.add(SeahorseBox.createHorizontalStrut(gapToDelimiter));
        body.add(textPanel);

        // Centers the body horizontally in a single row without stretching it vertically.
        OneLineFlowLayout layout = new OneLineFlowLayout(OneLineFlowLayout.Align.CENTER);
        layout.setVerticalFill(false);
        layout.setTrimComponents(true);

        JPanel panel = new JPanel(layout);
        float inset = big ? 7f : 5f;
        panel.add(body);
        panel.setBorder(new SeahorseEmptyBorder(inset));
        return panel;
    }

    /**
     * Stacks the small logo, the "locked" message and the link line vertically, with struts of 2.9
     * and 0.8 between them and a border of 5.
     */
    private JComponent createVerticalLayout() {
        CustomPanel panel = new CustomPanel(
            new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
        panel.add(createLogo(false));
        panel.add(SeahorseBox.createVerticalStrut(2.9f));
        panel.add(createSecondaryText(false));
        panel.add(SeahorseBox.createVerticalStrut(0.8f));
        panel.add(createPrimaryText(false));

        panel.setBorder(new SeahorseEmptyBorder(5f));
        return panel;
    }

    /**
     * Drops the logo and uses the multiline HTML message above the link line, with a border of 3.
     */
    private JComponent createNoLogoLayout() {
        CustomPanel panel = new CustomPanel(
            new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
        CustomLabel tosIsLockedText = new CustomLabel(TOS_IS_LOCKED_MULTILINE);
        tosIsLockedText.setColorSchemeGetter(SECONDARY_TEXT_COLOR_SCHEME_GETTER);
        panel.add(tosIsLockedText);
        panel.add(SeahorseBox.createVerticalStrut(0.8f));
        panel.add(createPrimaryText(false));

        panel.setBorder(new SeahorseEmptyBorder(3f));
        return panel;
    }

    /**
     * Shows only the link line with a border of 2.
     */
    private JComponent createMinimalLayout() {
        CustomPanel panel = new CustomPanel(
            new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
        panel.add(createPrimaryText(false));

        panel.setBorder(new SeahorseEmptyBorder(2f));
        return panel;
    }

    @NotNull
    private JComponent createPrimaryText(boolean big) {
        // Primary text is one font step larger than secondary text: EXTRA_BIG vs BIG when big, BIG
        // vs DEFAULT otherwise.
        FontSettings fontSettings = big ? FontSettings.EXTRA_BIG_FONT_SETTINGS : FontSettings.BIG_FONT_SETTINGS;
        JPanel panel = new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, .1f));

        // With the English defaults "Click here to unlock" and "Click here", indexOf gives 0, so
        // this prefix is empty and no leading label is added.
        String textBeforeLink = CLICK_HERE_TO_UNLOCK.substring(0, CLICK_HERE_TO_UNLOCK.indexOf(LINK_TEXT));
        if (!textBeforeLink.isEmpty()) {
            CustomLabel labelBeforeLink = new CustomLabel(textBeforeLink);
            labelBeforeLink.setColorSchemeGetter(PRIMARY_TEXT_COLOR_SCHEME_GETTER);
            labelBeforeLink.setFontSettings(fontSettings);
            panel.add(labelBeforeLink);
        }

        // Only the LINK_TEXT part is clickable; the text around it is plain labels.
        BlueLinkLabel button = new BlueLinkLabel(LINK_TEXT);
        // Passes this placeholder so the activator knows which placeholder was clicked.
        button.addActionListener(e -> unlockActivator.activate(this));
        button.setFontSettings(fontSettings);
        panel.add(button);

        // Continuing the English example: the start is 0 + 10, which gives " to unlock" as the
        // trailing label.
        String textAfterLink = CLICK_HERE_TO_UNLOCK.substring(CLICK_HERE_TO_UNLOCK.indexOf(LINK_TEXT) + LINK_TEXT.length());
        if (!textAfterLink.isEmpty()) {
            CustomLabel labelAfterLink = new CustomLabel(textAfterLink);
            labelAfterLink.setColorSchemeGetter(PRIMARY_TEXT_COLOR_SCHEME_GETTER);
            labelAfterLink.setFontSettings(fontSettings);
            panel.add(labelAfterLink);
        }
        return panel;
    }

    @NotNull
    private JComponent createSecondaryText(boolean big) {
        FontSettings fontSettings = big ? FontSettings.BIG_FONT_SETTINGS : FontSettings.DEFAULT_FONT_SETTINGS;
        CustomLabel text = new CustomLabel(TOS_IS_LOCKED);
        text.setColorSchemeGetter(SECONDARY_TEXT_COLOR_SCHEME_GETTER);
        text.setFontSettings(fontSettings);

        return text;
    }

    @NotNull
    private JComponent createLogo(boolean big) {
        // Two fixed logo sizes: 20.45 by 6.7 for big and 10.9 by 3.6 otherwise.
        FontSizeDimension size = big ? new FontSizeDimension(20.45f, 6.7f) : new FontSizeDimension(10.9f, 3.6f);
        String logoResourceName = Utils.isNewLogo() ? LOGO_RESOURCE_NAME : OLD_LOGO_RESOURCE_NAME;
        SeahorseSVGIcon icon = new SeahorseSVGIcon(TosResourceGetterProvider.SVG.get(logoResourceName, true),
            new FixedResourceGetter<>(size));
        return new JLabel(icon);
    }
}
