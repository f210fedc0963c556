package com.fenvetro.tos.ui.user.reuters;

import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Image;

import org.jetbrains.annotations.NonNls;

/**
 * Utility class for Reuters logo.
 *
 */

public class ReutersUtil {
    /**
     * Static access only; no instances.
     */
    private ReutersUtil() {
        // empty
    }

    @NonNls
    private static final String LOGO_URL = "http://media.example/notices/reutersLogoSm.gif";
    /**
     * Loaded once at class initialization; every call returns this same image.
     */
    private static final Image LOGO_IMAGE =
        TosIconFactory.makeImage(ReutersUtil.class, "icons/thomsonreuterslogo.gif");

    /**
     * Returns Reuters logo URL.
     * @return Reuters logo URL
     */
    public static String getLogoUrl() {
        return LOGO_URL;
    }

    /**
     * Returns Reuters logo image.
     * @return Reuters logo image
     */
    public static Image getLogoImage() {
        return LOGO_IMAGE;
    }
}
