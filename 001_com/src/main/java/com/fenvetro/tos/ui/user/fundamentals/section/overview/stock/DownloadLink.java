/*
 * A URL link label styled as a small download link, with or without an icon. It switches to a
 * separate color scheme while disabled. The text-only constructor applies the shared styling, and
 * the icon constructor builds on it, then adds the icon and a narrower left inset.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class DownloadLink extends URLLinkLabel {

    /**
     * Scheme used while enabled and returned as the default color scheme.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_116, ColorKey.B_233);

    private static final ResourceGetter<ComponentColorScheme> DISABLED_COLOR_SCHEME =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_109, ColorKey.B_205);

    private static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME = new FixedResourceGetter<>(
            new LayoutSizeSchemeImpl(new FontSizeDimension(6.9f, null)));

    /**
     * The two borders differ only in the left inset: 0.3 with an icon and 0.6 without.
     */
    private static final SeahorseEmptyBorder BORDER = new SeahorseEmptyBorder(0f, 0.3f, 0f, 0f);
    private static final SeahorseEmptyBorder NO_ICON_BORDER = new SeahorseEmptyBorder(0f, 0.6f, 0f, 0f);

    public DownloadLink(Icon icon, String text) {
        // Runs the full text-only setup first, so the BORDER set below replaces the NO_ICON_BORDER
        // set there; reversing the order would keep the wider inset.
        this(text);

        setIcon(icon);
        setIconTextGap(1);

        setBorder(BORDER);
    }

    public DownloadLink(String text) {
        super(text, "");

        setBorder(NO_ICON_BORDER);
        setColorSchemeGetter(COLOR_SCHEME);
        setLayoutSizeSchemeGetter(SIZE_SCHEME);
        setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);
        setVerticalAlignment(SwingConstants.CENTER);
        // Centered vertically, with the text placed below the icon when one is set.
        setVerticalTextPosition(SwingConstants.BOTTOM);
    }

    @Override
    protected ResourceGetter<? extends ComponentColorScheme> resolveColorScheme() {
        // Checked before the superclass lookup, so a disabled link always shows the disabled
        // scheme, whatever scheme was set through setColorSchemeGetter.
        if (!isEnabled()) {
            return DISABLED_COLOR_SCHEME;
        }

        return super.resolveColorScheme();
    }

    @Override
    protected ResourceGetter<? extends ComponentColorScheme> getDefaultColorScheme() {
        return COLOR_SCHEME;
    }
}
