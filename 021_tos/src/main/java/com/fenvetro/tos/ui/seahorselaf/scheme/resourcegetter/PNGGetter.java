/*
 * Loads PNG images from the classpath at paths built by CachingResourceGetter, using one static
 * LRU cache of 128 entries shared by all instances.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.LRUCache;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class PNGGetter extends CachingResourceGetter<BufferedImage> {

    private static final Logging log = Logging.getLogging(PNGGetter.class);
    private static final BufferedImage EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    /**
     * Static, so two getters that produce the same path return the same BufferedImage object.
     */
    private static final LRUCache<String, BufferedImage> CACHE = new LRUCache<String, BufferedImage>(PNGGetter.class.getSimpleName(), 128).
                                                                    registerMBean();

    /**
     * The shorter constructors default both theme and language variations to false.
     */
    public PNGGetter(@NotNull String resourcePrefix, @NotNull String name) { this(resourcePrefix, name, false); }

    public PNGGetter(@NotNull String resourcePrefix, @NotNull String name, boolean hasThemeVariations) {
        this(resourcePrefix, name, hasThemeVariations, false);
    }

    public PNGGetter(
            @NotNull String resourcePrefix,
            @NotNull String name,
            boolean hasThemeVariations,
            boolean hasLanguageVariations
    ) { super(resourcePrefix, name, hasThemeVariations, hasLanguageVariations); }

    @Override
    @NotNull
    protected LRUCache<String, BufferedImage> getCache() { return CACHE; }

    @Override
    @NotNull
    protected BufferedImage createResource(@NotNull String name) {
        // Any failure, including a missing resource, is logged and replaced by the shared 1x1
        // transparent image. That image is cached under the path, so the read is not retried until
        // the entry leaves the cache.
        try {
            return ImageIO.read(PNGGetter.class.getResource(name));
        } catch (Throwable e) {
            log.warn("Cannot read " + name, e);
            return EMPTY_IMAGE;
        }
    }

    @Override
    @NotNull
    protected String getResourceExtension() {
        return ".png";
    }
}
