package com.fenvetro.tos.ui.user;

import com.fenvetro.jnlp.utils.Logger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Window and dock icons of the application, in several sizes, from the PNG resources of this
 * package's "logo" folder ("&lt;type&gt;_&lt;size&gt;.png").
 */
public final class LogoIconsLoaderUtil {
    private static final int[] SIZES = {16, 32, 48, 64, 128};

    /**
     * Icon sets: one per branding and server kind.
     */
    public enum Type {
        SCHWAB_BLUE("schwab_blue"),
        DEFAULTMAC("default_mac"),
        PAPER_MONEY("paper_money"),
        ADMIN("admin"),
        DEV("dev");

        private final String resourcePrefix;

        Type(String resourcePrefix) {
            this.resourcePrefix = resourcePrefix;
        }
    }

    private static final Map<Type, List<BufferedImage>> CACHE = new EnumMap<>(Type.class);

    private LogoIconsLoaderUtil() {
    }

    /**
     * The updater's icons.
     */
    public static List<BufferedImage> getSuitIcons() {
        return getIcons(Type.SCHWAB_BLUE);
    }

    /**
     * The icons of the set from the smallest to the largest; sizes whose resource is missing are
     * left out.
     */
    public static synchronized List<BufferedImage> getIcons(Type type) {
        return CACHE.computeIfAbsent(type, LogoIconsLoaderUtil::load);
    }

    private static List<BufferedImage> load(Type type) {
        List<BufferedImage> icons = new ArrayList<>();
        for (int size : SIZES) {
            String resource = "logo/" + type.resourcePrefix + "_" + size + ".png";
            try (InputStream in = LogoIconsLoaderUtil.class.getResourceAsStream(resource)) {
                if (in != null) {
                    icons.add(ImageIO.read(in));
                }
            } catch (IOException e) {
                Logger.getInstance().out("LogoIconsLoaderUtil: cannot read " + resource, e);
            }
        }
        return Collections.unmodifiableList(icons);
    }
}
