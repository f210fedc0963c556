/*
 * Loads SVG icon diagrams from classpath resources for the look and feel, building on the caching
 * base class. The shorter constructors all chain down to the four-argument one, filling in the
 * icon folder prefix and false for theme and language variations. The base class is handed one
 * static cache shared by every SVGGetter, a ".svg" extension, and a factory that reads a diagram
 * through SVGUtil.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.util.LRUCache;
import com.kitfox.svg.SVGDiagram;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class SVGGetter extends CachingResourceGetter<SVGDiagram> {
    /**
     * The leading slash makes a path that starts here resolve from the classpath root in
     * Class.getResource, not relative to this package.
     */
    private static final String DEFAULT_RESOURCE_PREFIX = "/com/fenvetro/tos/ui/seahorselaf/graphics/icon/";
    /**
     * One cache for the whole class, so a diagram loaded through any instance is reused by all of
     * them; the cache is named after the class's simple name.
     */
    private static final LRUCache<String, SVGDiagram> CACHE = new LRUCache<String, SVGDiagram>(SVGGetter.class.getSimpleName(), 128).registerMBean();

    public SVGGetter(@NonNls @NotNull String name) {
        this(name, false);
    }

    public SVGGetter(@NonNls @NotNull String name, boolean hasThemeVariations) {
        this(DEFAULT_RESOURCE_PREFIX, name, hasThemeVariations);
    }

    public SVGGetter(@NotNull String resourcePrefix, @NonNls @NotNull String name) {
        this(resourcePrefix, name, false);
    }

    public SVGGetter(@NotNull String resourcePrefix, @NonNls @NotNull String name, boolean hasThemeVariations) {
        this(resourcePrefix, name, hasThemeVariations, false);
    }

    public SVGGetter(@NotNull String resourcePrefix, @NonNls @NotNull String name, boolean hasThemeVariations, boolean hasLanguageVariations) {
        super(resourcePrefix, name, hasThemeVariations, hasLanguageVariations);
    }

    @Override
    @NotNull
    protected LRUCache<String, SVGDiagram> getCache() {
        return CACHE;
    }

    @Override
    @NotNull
    protected SVGDiagram createResource(@NotNull String name) {
        // Class.getResource returns null when nothing exists at that path, and the result goes
        // straight to SVGUtil.
        return SVGUtil.getDiagram(SVGGetter.class.getResource(name));
    }

    @Override
    @NotNull
    protected String getResourceExtension() {
        return ".svg";
    }
}
