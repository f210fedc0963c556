/*
 * Supplies caching loaders for bundled image resources through two shared constants. PNG yields
 * BufferedImage getters rooted at the png resource folder, and SVG yields SVGDiagram getters
 * rooted at the svg folder. Each get call constructs a new PNGGetter or SVGGetter from the folder,
 * the name and whichever variation flags were given, so a caller that wants reuse must keep the
 * returned getter. The three overloads differ only in how many flags they forward. Values for
 * omitted flags are decided by the getter constructors.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.CachingResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.PNGGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.kitfox.svg.SVGDiagram;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public interface TosResourceGetterProvider<T> {

    /**
     * Every overload uses the same png folder path, so moving the resources means changing all
     * three literals.
     */
    TosResourceGetterProvider<BufferedImage> PNG = new TosResourceGetterProvider<BufferedImage>() {

        @NotNull
        @Override
        public CachingResourceGetter<BufferedImage> get(@NonNls @NotNull String name) {
            // The raw CachingResourceGetter cast lets a PNGGetter be returned as
            // CachingResourceGetter<BufferedImage>. The cast is unchecked, so correctness relies
            // on PNGGetter producing BufferedImage values.
            return (CachingResourceGetter) new PNGGetter("/com/fenvetro/tos/ui/user/toslaf/resources/png/", name);
        }

        @NotNull
        @Override
        public CachingResourceGetter<BufferedImage> get(@NonNls @NotNull String name, boolean hasThemeVariations) {
            return (CachingResourceGetter) new PNGGetter("/com/fenvetro/tos/ui/user/toslaf/resources/png/", name,
                hasThemeVariations);
        }

        @NotNull
        @Override
        public CachingResourceGetter<BufferedImage> get(
            @NonNls @NotNull String name,
            boolean hasThemeVariations,
            boolean hasLanguageVariations
        ) {
            return (CachingResourceGetter) new PNGGetter(
                "/com/fenvetro/tos/ui/user/toslaf/resources/png/",
                name,
                hasThemeVariations,
                hasLanguageVariations
            );
        }
    };

    /**
     * Mirrors PNG but builds SVGGetter instances on the svg folder. Its raw casts likewise rely on
     * SVGGetter producing SVGDiagram values.
     */
    TosResourceGetterProvider<SVGDiagram> SVG = new TosResourceGetterProvider<SVGDiagram>() {

        @NotNull
        @Override
        public CachingResourceGetter<SVGDiagram> get(@NonNls @NotNull String name) {
            return (CachingResourceGetter) new SVGGetter("/com/fenvetro/tos/ui/user/toslaf/resources/svg/", name);
        }

        @NotNull
        @Override
        public CachingResourceGetter<SVGDiagram> get(@NonNls @NotNull String name, boolean hasThemeVariations) {
            return (CachingResourceGetter) new SVGGetter("/com/fenvetro/tos/ui/user/toslaf/resources/svg/", name,
                hasThemeVariations);
        }

        @NotNull
        @Override
        public CachingResourceGetter<SVGDiagram> get(
            @NonNls @NotNull String name,
            boolean hasThemeVariations,
            boolean hasLanguageVariations
        ) {
            return (CachingResourceGetter) new SVGGetter(
                "/com/fenvetro/tos/ui/user/toslaf/resources/svg/",
                name,
                hasThemeVariations,
                hasLanguageVariations
            );
        }
    };

    /**
     * Name is non-null and holds only the resource name; the folder comes from the implementing
     * constant.
     */
    @NotNull
    CachingResourceGetter<T> get(@NonNls @NotNull String name);

    /**
     * hasThemeVariations is forwarded unchanged to the getter constructor, which decides how
     * theme-specific files are looked up.
     */
    @NotNull
    CachingResourceGetter<T> get(@NonNls @NotNull String name, boolean hasThemeVariations);

    /**
     * Adds hasLanguageVariations, forwarded after the theme flag in the same order the getter
     * constructors take them.
     */
    @NotNull
    CachingResourceGetter<T> get(
        @NonNls @NotNull String name,
        boolean hasThemeVariations,
        boolean hasLanguageVariations
    );
}
