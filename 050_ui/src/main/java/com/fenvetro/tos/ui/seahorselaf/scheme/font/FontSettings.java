package com.fenvetro.tos.ui.seahorselaf.scheme.font;

/**
 * All the font settings for the application.
 */
public final class FontSettings {

    /**
     * Default LAF font settings.
     */
    public static final FontSettings DEFAULT_FONT_SETTINGS = new FontSettings();

    //////////////////////// SCHWAB FONT SETTINGS ////////////////////////
    public static final FontSettings SCHWAB_FONT_SETTINGS = new FontSettings(FontFace.SCHWAB, FontSize.SCHWAB_DEFAULT);
    /**
     * Uses the same face as SCHWAB_FONT_SETTINGS, with the smaller size multiplier.
     */
    public static final FontSettings SCHWAB_SMALL_FONT_SETTINGS = new FontSettings(FontFace.SCHWAB, FontSize.SCHWAB_SMALL);
    /**
     * Uses the REGULAR face and shares only its size with SCHWAB_FONT_SETTINGS.
     */
    public static final FontSettings SCHWAB_OPEN_SANS_FONT_SETTINGS = new FontSettings(FontSize.SCHWAB_DEFAULT);

    public static final FontSettings CHARLES_MODERN_FONT_SETTINGS = new FontSettings(FontFace.CHARLES_MODERN, FontSize.SCHWAB_DEFAULT);
    /**
     * A fixed multiplier of the scheme's regular size. A regular size of 12 gives 32.4.
     */
    public static final FontSettings CHARLES_MODERN_LIGHT_FONT_SETTINGS = new FontSettings(FontFace.CHARLES_MODERN_LIGHT, new FontSize(2.7f));

    ///////////////////// MAIN STANDARD FONT SETTINGS //////////////////
    /**
     * Main small font settings.
     */
    public static final FontSettings SMALL_FONT_SETTINGS = new FontSettings(FontSize.SMALL);
    /**
     * Main big font settings.
     */
    public static final FontSettings BIG_FONT_SETTINGS = new FontSettings(FontSize.BIG);
    /**
     * Main extra big font settings.
     */
    public static final FontSettings EXTRA_BIG_FONT_SETTINGS = new FontSettings(FontSize.EXTRA_BIG);
    /**
     * Main BOLD font settings.
     */
    public static final FontSettings BOLD_FONT_SETTINGS = new FontSettings(FontStyle.BOLD);
    /**
     * Main ITALIC font settings.
     */
    public static final FontSettings ITALIC_FONT_SETTINGS = new FontSettings(FontStyle.ITALIC);

    /**
     * PLAIN style is implied, which the constructor requires for the ICON face.
     */
    public static final FontSettings DEFAULT_ICON_FONT_SETTINGS = new FontSettings(FontFace.ICON, FontSize.ICON);

    private final FontFace fontFace;
    private final FontSize fontSize;
    private final FontStyle fontStyle;

    /**
     * REGULAR face, REGULAR size and PLAIN style.
     */
    public FontSettings() {
        this(FontSize.REGULAR);
    }

    /**
     * Creates font settings with specified {@link FontSize} and {@link FontStyle#PLAIN} style.
     *
     * @param fontSize font size
     */
    public FontSettings(FontSize fontSize) {
        this(FontFace.REGULAR, fontSize, FontStyle.PLAIN);
    }

    /**
     * Creates font settings with specified {@link FontStyle} and {@link FontSize#REGULAR} font size.
     *
     * @param fontStyle font style
     */
    public FontSettings(FontStyle fontStyle) {
        this(FontSize.REGULAR, fontStyle);
    }

    /**
     * Uses the REGULAR face with the given size and style.
     */
    public FontSettings(FontSize fontSize, FontStyle fontStyle) {
        this(FontFace.REGULAR, fontSize, fontStyle);
    }

    /**
     * PLAIN style, so this overload is always valid for the ICON face.
     */
    public FontSettings(FontFace fontFace, FontSize fontSize) {
        this(fontFace, fontSize, FontStyle.PLAIN);
    }

    /**
     * Creates font settings with specified {@link FontFace}, {@link FontSize} and {@link FontStyle}.
     *
     * @param fontFace  font face
     * @param fontSize  font size
     * @param fontStyle font style
     */
    public FontSettings(FontFace fontFace, FontSize fontSize, FontStyle fontStyle) {
        // This is the only check made. Null face, size or style are stored as given.
        if (fontFace == FontFace.ICON && fontStyle != FontStyle.PLAIN) {
            throw new IllegalArgumentException("Icon font can only be plain style");
        }
        this.fontFace = fontFace;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
    }

    /**
     * Returns font face.
     *
     * @return font face
     */
    public FontFace getFontFace() {
        return fontFace;
    }

    /**
     * Returns font size.
     *
     * @return font size
     */
    public FontSize getFontSize() {
        return fontSize;
    }

    /**
     * Returns font style.
     *
     * @return {@link FontStyle}
     */
    public FontStyle getFontStyle() {
        return fontStyle;
    }

    /**
     * Returns a new instance and leaves this one unchanged. On an ICON setting, any style other
     * than PLAIN throws IllegalArgumentException.
     */
    public FontSettings derive(FontStyle fontStyle) {
        return new FontSettings(fontFace, fontSize, fontStyle);
    }

    /**
     * Keeps face and style and replaces only the size. It never throws, because the style is
     * already valid for the face.
     */
    public FontSettings derive(FontSize fontSize) {
        return new FontSettings(fontFace, fontSize, fontStyle);
    }
}
