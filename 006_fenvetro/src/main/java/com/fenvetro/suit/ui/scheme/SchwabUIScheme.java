/*
 * Holds the process-wide UI scheme that the Schwab controls read their fonts, colors and control
 * sizes from, plus static checks of login-related system properties. One instance lives in a
 * static field: getInstance builds a dark, small-scale English scheme on first use, and
 * setInstance replaces it. Ordinal and bold fonts come from the Schwab font family only for
 * English; otherwise they stay null and the getters fall back to the superclass fonts.
 */
package com.fenvetro.suit.ui.scheme;

import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.suit.ui.scheme.color.ColorSchemes;
import com.fenvetro.tos.ui.font.SchwabFontUtil;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.properties.OpaqueTracker;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.properties.PropertiesTracker;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.BaseFontUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.Spacing;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.NormalSchwabControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * UI scheme with its own fonts and controls size scheme.
 *
 */
public class SchwabUIScheme extends UIScheme {

    /**
     * System property names read by the static flag methods below; each has a default that applies
     * when the property is unset.
     */
    public static final String OAUTH_ENABLED_KEY = "application.oauth.enabled";
    private static final boolean DEFAULT_OAUTH_ENABLED = false;

    public static final String WORKFORCE_AUTH_ENABLED_KEY = "application.workforceauth.enabled";
    private static final boolean DEFAULT_WORKFORCE_AUTH_ENABLED = false;

    public static final String SCHWAB_UI_ENABLED_KEY = "application.schwabui.enabled";
    private static final boolean DEFAULT_SCHWAB_UI_ENABLED = true;

    /**
     * Multipliers on the scale scheme's regular font size; for example, a regular size of 12 with
     * a multiplier of 1.25 gives a 15-point font.
     */
    private static final float SCHWAB_FONT_SIZE_SCALE = Spacing.MEDIUM.fs();
    private static final float ICON_FONT_SIZE_SCALE = Spacing.LARGE.fs();
    private static final float COMBOBOX_ICON_FONT_SIZE_SCALE = FontScaleSizeScheme.DEFAULT.getIconScaleMultiplier();

    @Nullable
    private static SchwabUIScheme instance;

    private final PropertiesTracker propertiesTracker = new PropertiesTracker(
            List.of(new OpaqueTracker())
    );

    /**
     * Always the normal controls size scheme, whatever scale scheme the constructor receives.
     */
    private final SchwabControlsSizeScheme sizeScheme = new NormalSchwabControlsSizeScheme();

    @Nullable
    private final Font schwabOrdinalFont;
    @Nullable
    private final Font schwabBoldFont;
    private final Font comboBoxIconFont;

    public SchwabUIScheme(ColorScheme colorScheme, ScaleScheme scaleScheme, boolean isEnglishLanguage) throws IOException, FontFormatException {
        super(colorScheme, scaleScheme);

        // When the language is not English, or no Schwab font family is found, schwabFont is null
        // and both derived fonts are null too.
        Font schwabFont = isEnglishLanguage ? createSchwabFont() : null;
        this.schwabOrdinalFont = createSchwabOrdinalFont(schwabFont);
        this.schwabBoldFont = createSchwabBoldFont(schwabFont);
        this.comboBoxIconFont = createComboBoxIconFont();
    }

    public PropertiesTracker getPropertiesTracker() {
        return propertiesTracker;
    }

    public SchwabControlsSizeScheme getSizeScheme() {
        return sizeScheme;
    }

    @Override
    public Font getOrdinalFont() {
        if (schwabOrdinalFont == null) {
            return super.getOrdinalFont();
        }
        return schwabOrdinalFont;
    }

    @Override
    public Font getBoldFont() {
        if (schwabBoldFont == null) {
            return super.getBoldFont();
        }
        return schwabBoldFont;
    }

    @Override
    protected Font createIconFont() {
        return BaseFontUtil.ICON_FONT.deriveFont(scaleScheme.getRegularFontSize() *
            ICON_FONT_SIZE_SCALE);
    }

    protected Font createComboBoxIconFont() {
        return BaseFontUtil.ICON_FONT.deriveFont(scaleScheme.getRegularFontSize() *
            COMBOBOX_ICON_FONT_SIZE_SCALE);
    }

    @Nullable
    private Font createSchwabOrdinalFont(@Nullable Font schwabFont) {
        if (schwabFont == null) {
            return null;
        }
        // The base font is created at size 1, so the final size is set entirely here as the
        // regular size times the Schwab scale.
        return schwabFont.deriveFont(getScaleScheme().getRegularFontSize() * SCHWAB_FONT_SIZE_SCALE);
    }

    @Nullable
    private Font createSchwabBoldFont(@Nullable Font schwabFont) {
        if (schwabFont == null) {
            return null;
        }
        return schwabFont.deriveFont(Font.BOLD, getScaleScheme().getRegularFontSize() * SCHWAB_FONT_SIZE_SCALE);
    }

    @Nullable
    private static Font createSchwabFont() {
        String fontFamily = SchwabFontUtil.getSchwabFontFamily();
        return fontFamily != null ? new Font(fontFamily, Font.PLAIN, 1) : null;
    }

    public Font getComboBoxIconFont() {
        return comboBoxIconFont;
    }

    public static ScaleScheme convertScaleScheme(ScaleScheme scaleScheme) {
        return ScaleScheme.SMALL;
    }

    /**
     * Checked font-loading exceptions from the constructor are rethrown as RuntimeException, so
     * the first caller gets an unchecked failure.
     */
    public static SchwabUIScheme getInstance() {
        if (instance == null) {
            try {
                // Default values
                instance = new SchwabUIScheme(ColorSchemes.DARK, ScaleScheme.SMALL, true);
            } catch (IOException | FontFormatException e) {
                throw new RuntimeException(e);
            }
        }

        return instance;
    }

    public static void setInstance(SchwabUIScheme uiScheme) {
        // requireNonNull throws NullPointerException on null, so this method never resets instance
        // to null; UIs built earlier keep the scheme they captured.
        instance = Objects.requireNonNull(uiScheme);
    }

    /**
     * Whether the login windows use the Schwab style; on unless the system property turns it off.
     * Read on every call.
     */
    public static boolean isSchwabUIEnabled() {
        // Boolean.parseBoolean is true only for "true", ignoring case, so any other set value such
        // as "yes" turns this off; an unset property gives true.
        return Boolean.parseBoolean(System.getProperty(SCHWAB_UI_ENABLED_KEY, String.valueOf(DEFAULT_SCHWAB_UI_ENABLED)));
    }

    /**
     * The method returns only efficient OAuth2 system state
     *
     * @return state of efficient OAuth2
     */
    public static boolean isOAuthEnabled() {
        boolean isOAuth = Boolean.parseBoolean(System.getProperty(OAUTH_ENABLED_KEY, String.valueOf(DEFAULT_OAUTH_ENABLED)));
        boolean isWorkforce = Boolean.parseBoolean(System.getProperty(WORKFORCE_AUTH_ENABLED_KEY, String.valueOf(DEFAULT_WORKFORCE_AUTH_ENABLED)));
        // True when either the OAuth or the workforce-auth property is "true"; both default to
        // false.
        return isOAuth || isWorkforce;
    }
}
