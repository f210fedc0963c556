/*
 * Maps a FontSettings request (face, style and size) to an AWT Font. All four shared font tables
 * are built once, when the class is first initialized. Three are loaded from bundled TrueType
 * streams through FontUtil and the fourth is derived from the Metal theme's control text font;
 * each loaded font is registered with the local GraphicsEnvironment. The constructor only chooses
 * which shared tables this instance reads, based on the system-font and language flags.
 * resolveFont looks up the base font for the face and style, then derives it with the value
 * fontSizeResolver returns for the requested size.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.font;

import com.fenvetro.tos.ui.font.SchwabFontUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.plaf.metal.DefaultMetalTheme;

import org.jetbrains.annotations.Nullable;

public class FontResolverImpl implements FontResolver {

    /**
     * Declared before SYSTEM_FONTS because static fields initialize in text order and
     * createSystemFonts reads THEME; declared below it, THEME would still be null at that point.
     */
    private static final DefaultMetalTheme THEME = new DefaultMetalTheme();
    /**
     * These tables load eagerly with the class, so every instance shares them whatever flags it is
     * constructed with. An unreadable font file in createFonts or createCharlesLightFonts becomes
     * a RuntimeException that fails class initialization.
     */
    private static final Map<FontStyle, Font> SYSTEM_FONTS = createSystemFonts();
    private static final Map<FontStyle, Font> OPEN_SANS_FONTS = createOpenSansFonts();
    private static final Map<FontStyle, Font> CHARLES_FONTS = createCharlesFonts();
    private static final Map<FontStyle, Font> CHARLES_LIGHT_FONTS = createCharlesLightFonts();

    private final Map<FontStyle, Font> regularFonts;
    private final Map<FontStyle, Font> charlesFonts;
    private final Map<FontStyle, Font> charlesLightFonts;
    /**
     * Null when the language is not English or when no family name is found; resolveFont then
     * falls back to OPEN_SANS_FONTS.
     */
    @Nullable
    private final Font schwabFont;

    private final FontSizeResolver fontSizeResolver;

    public FontResolverImpl(FontSizeResolver fontSizeResolver, boolean useSystem, boolean isEnglishLanguage) {
        this.fontSizeResolver = fontSizeResolver;

        // Example: useSystem false and isEnglishLanguage false gives OPEN_SANS_FONTS for the
        // regular face and both charles faces; useSystem true routes all three to SYSTEM_FONTS
        // whatever the language.
        if (useSystem) {
            regularFonts = SYSTEM_FONTS;
            charlesFonts = SYSTEM_FONTS;
            charlesLightFonts = SYSTEM_FONTS;
        } else {
            regularFonts = OPEN_SANS_FONTS;

            if (isEnglishLanguage) {
                charlesFonts = CHARLES_FONTS;
                charlesLightFonts = CHARLES_LIGHT_FONTS;
            } else {
                charlesFonts = OPEN_SANS_FONTS;
                charlesLightFonts = OPEN_SANS_FONTS;
            }
        }

        // Chosen independently of useSystem, so with useSystem true and English the SCHWAB face
        // can still resolve to a non-system font.
        schwabFont = isEnglishLanguage ? createSchwabFont() : null;
    }

    private static Map<FontStyle, Font> createSystemFonts() {
        // Every style derives from the Metal theme's control text font, so all four keep its
        // family and size and differ only in their style bits.
        Font plain = THEME.getControlTextFont().deriveFont(Font.PLAIN);

        Map<FontStyle, Font> fonts = new EnumMap<>(FontStyle.class);
        fonts.put(FontStyle.PLAIN, plain);
        fonts.put(FontStyle.BOLD, plain.deriveFont(Font.BOLD));
        fonts.put(FontStyle.ITALIC, plain.deriveFont(Font.ITALIC));
        fonts.put(FontStyle.BOLD_ITALIC, plain.deriveFont(Font.ITALIC | Font.BOLD));

        return fonts;
    }

    private static Map<FontStyle, Font> createOpenSansFonts() { return createFonts(FontUtil::getOpenSansFontInputStream); }

    private static Map<FontStyle, Font> createCharlesFonts() { return createFonts(FontUtil::getCharlesFontInputStream); }

    /**
     * All four streams are opened before any is read, and try-with-resources closes each one that
     * was opened, including on failure. Checked font and I/O errors are rethrown unchecked.
     */
    private static Map<FontStyle, Font> createFonts(Function<FontStyle, InputStream> getInputStreamFunction) {
        Map<FontStyle, Font> fonts = new EnumMap<>(FontStyle.class);

        try (
                InputStream plainFontInputStream = getInputStreamFunction.apply(FontStyle.PLAIN);
                InputStream boldFontInputSteam = getInputStreamFunction.apply(FontStyle.BOLD);
                InputStream italicFontInputStream = getInputStreamFunction.apply(FontStyle.ITALIC);
                InputStream boldItalicFontInputStream = getInputStreamFunction.apply(FontStyle.BOLD_ITALIC)
        ) {
            fonts.put(FontStyle.PLAIN, createAndRegisterFont(plainFontInputStream));
            fonts.put(FontStyle.BOLD, createAndRegisterFont(boldFontInputSteam));
            fonts.put(FontStyle.ITALIC, createAndRegisterFont(italicFontInputStream));
            fonts.put(FontStyle.BOLD_ITALIC, createAndRegisterFont(boldItalicFontInputStream));

            return fonts;
        } catch (FontFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The light family has only plain and italic files, so BOLD reuses the plain font and
     * BOLD_ITALIC reuses the italic one; bold requests on this face come back in the light weight.
     */
    private static Map<FontStyle, Font> createCharlesLightFonts() {
        Map<FontStyle, Font> fonts = new EnumMap<>(FontStyle.class);

        try (
                InputStream plainFontInputStream = FontUtil.getCharlesLightFontInputStream(FontStyle.PLAIN);
                InputStream italicFontInputStream = FontUtil.getCharlesLightFontInputStream(FontStyle.ITALIC)
        ) {
            Font plain = createAndRegisterFont(plainFontInputStream);
            Font italic = createAndRegisterFont(italicFontInputStream);

            fonts.put(FontStyle.PLAIN, plain);
            fonts.put(FontStyle.BOLD, plain);
            fonts.put(FontStyle.ITALIC, italic);
            fonts.put(FontStyle.BOLD_ITALIC, italic);

            return fonts;
        } catch (FontFormatException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    private static Font createSchwabFont() {
        String fontFamily = SchwabFontUtil.getSchwabFontFamily();

        // The point size of 1 is not returned as is: resolveFont always derives a new font from
        // it, first with the requested style and then with the size value.
        return fontFamily != null
                ? new Font(fontFamily, Font.PLAIN, 1)
                : null;
    }

    /**
     * Font.createFont does not close the stream, so the caller keeps ownership of it. Registering
     * the font makes its family available by name through the GraphicsEnvironment.
     */
    protected static Font createAndRegisterFont(InputStream stream) throws IOException, FontFormatException {
        Font font = Font.createFont(Font.PLAIN, stream);

        GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);

        return font;
    }

    @Override
    public Font resolveFont(FontSettings fontSettings) {
        FontStyle fontStyle = fontSettings.getFontStyle();
        Font font;

        // REGULAR, CHARLES_MODERN and CHARLES_MODERN_LIGHT read tables that the constructor fixed.
        // SCHWAB and ICON instead derive the style from a single base font, using the style's Java
        // style constant.
        switch (fontSettings.getFontFace()) {
            case REGULAR:
                font = regularFonts.get(fontStyle);
                break;

            case SCHWAB:
                // The fallback reads OPEN_SANS_FONTS directly rather than regularFonts, so it does
                // not follow useSystem.
                font = schwabFont != null
                        ? schwabFont.deriveFont(fontStyle.getJavaFontStyle())
                        : OPEN_SANS_FONTS.get(fontStyle);
                break;

            case CHARLES_MODERN:
                font = charlesFonts.get(fontStyle);
                break;

            case CHARLES_MODERN_LIGHT:
                font = charlesLightFonts.get(fontStyle);
                break;

            case ICON:
                font = BaseFontUtil.ICON_FONT.deriveFont(fontStyle.getJavaFontStyle());
                break;

            // Any face not handled above is rejected here instead of leaving font null, which
            // would fail at the deriveFont call below.
            default:
                throw new IllegalArgumentException("Unknown font face " + fontSettings.getFontFace());
        }

        // This is the last step for every branch: the base font is derived with the value
        // fontSizeResolver gives for the settings' font size, so sizing comes only from that
        // resolver.
        return font.deriveFont(fontSizeResolver.getFontSizeValue(fontSettings.getFontSize()));
    }
}
