/*
 * Loads the bundled TrueType icon font once, during class initialization, and exposes it as a
 * shared constant.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.font;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

public class BaseFontUtil {
    public static final String ICON_FONT_FAMILY = "Seahorse";
    private static final String ICON_FONT_RESOURCE = "/com/fenvetro/tos/ui/seahorselaf/graphics/font/seahorse.ttf";

    /**
     * Built when the class is first initialized, so a load failure there surfaces as an
     * initialization error.
     */
    public static final Font ICON_FONT = createIconFont();

    private BaseFontUtil() {}

    private static Font createIconFont() {
        try (InputStream iconFontInputStream = getFontInputStream(ICON_FONT_RESOURCE)) {
            return Font.createFont(Font.TRUETYPE_FONT, iconFontInputStream);
        } catch (FontFormatException | IOException e) {
            // Checked failures are wrapped as unchecked so the field initializer can call this
            // method.
            throw new RuntimeException(e);
        }
    }

    private static InputStream getFontInputStream(String resourcePath) {
        return BaseFontUtil.class.getResourceAsStream(resourcePath);
    }
}
