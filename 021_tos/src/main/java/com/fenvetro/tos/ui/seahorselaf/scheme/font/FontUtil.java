/*
 * Maps each FontStyle to a bundled TrueType resource path for three font families, and opens those
 * resources as streams that FontResolverImpl loads. The path tables are built once at class
 * initialization. Each stream getter looks the style up in its table and opens the path from the
 * classpath. The caller owns each returned stream and must close it.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.font;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class FontUtil {

    public static final String REGULAR_FONT_FAMILY = "Open Sans CJK Emoji";

    private static final Map<FontStyle, String> OPEN_SANS_FONT_RESOURCES = createOpenSansFontResources();
    private static final Map<FontStyle, String> CHARLES_FONT_RESOURCES = createCharlesFontResources();
    private static final Map<FontStyle, String> CHARLES_LIGHT_FONT_RESOURCES = createCharlesLightFontResources();

    /**
     * Has only static members; the private constructor keeps it from being instantiated.
     */
    private FontUtil() {
    }

    private static Map<FontStyle, String> createOpenSansFontResources() {
        final Map<FontStyle, String> resources = new EnumMap<>(FontStyle.class);
        resources.put(
                FontStyle.PLAIN,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/os.ttf"
        );
        resources.put(
                FontStyle.BOLD,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/os-bold.ttf"
        );
        resources.put(
                FontStyle.ITALIC,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/os-italic.ttf"
        );
        resources.put(
                FontStyle.BOLD_ITALIC,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/os-bold-italic.ttf"
        );

        return resources;
    }

    private static Map<FontStyle, String> createCharlesFontResources() {
        final Map<FontStyle, String> resources = new EnumMap<>(FontStyle.class);
        resources.put(
                FontStyle.PLAIN,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/CharlesModernRegular.ttf"
        );
        resources.put(
                FontStyle.BOLD,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/CharlesModern-Bold.ttf"
        );
        resources.put(
                FontStyle.ITALIC,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/CharlesModern-Italic.ttf"
        );
        resources.put(
                FontStyle.BOLD_ITALIC,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/CharlesModern-BoldItalic.ttf"
        );

        return resources;
    }

    /**
     * Holds only PLAIN and ITALIC entries. getCharlesLightFontInputStream maps the other two
     * styles onto them, whereas a direct lookup of BOLD or BOLD_ITALIC here would return null.
     */
    private static Map<FontStyle, String> createCharlesLightFontResources() {
        final Map<FontStyle, String> resources = new EnumMap<>(FontStyle.class);
        resources.put(
                FontStyle.PLAIN,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/CharlesModern-Light.ttf"
        );
        resources.put(
                FontStyle.ITALIC,
                "/com/fenvetro/tos/ui/seahorselaf/graphics/font/CharlesModern-LightItalic.ttf"
        );

        return resources;
    }

    public static InputStream getOpenSansFontInputStream(FontStyle style) {
        return getFontInputStream(OPEN_SANS_FONT_RESOURCES.get(style));
    }

    public static InputStream getCharlesFontInputStream(FontStyle style) {
        return getFontInputStream(CHARLES_FONT_RESOURCES.get(style));
    }

    public static InputStream getCharlesLightFontInputStream(FontStyle style) {
        // Example: BOLD takes the default branch and opens the light plain file, while BOLD_ITALIC
        // opens the light italic file, matching how createCharlesLightFonts fills its map.
        switch (style) {
            case ITALIC:
            case BOLD_ITALIC:
                return getFontInputStream(CHARLES_LIGHT_FONT_RESOURCES.get(FontStyle.ITALIC));
            default:
                return getFontInputStream(CHARLES_LIGHT_FONT_RESOURCES.get(FontStyle.PLAIN));
        }
    }

    /**
     * Paths start with '/', so Class.getResourceAsStream resolves them from the classpath root
     * rather than from this class's package. A missing resource yields null, not an exception.
     */
    public static InputStream getFontInputStream(String resourcePath) {
        return FontUtil.class.getResourceAsStream(resourcePath);
    }
}
