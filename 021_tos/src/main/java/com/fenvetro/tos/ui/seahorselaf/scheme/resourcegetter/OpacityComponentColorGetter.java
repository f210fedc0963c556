/*
 * Builds component color schemes from palette color keys. It holds separate foreground and
 * background keys and a background opacity for each of the dark and bright themes. The Builder
 * collects these values, checks the opacities and creates an immutable getter. Each request then
 * gets a new scheme whose colors are looked up in the look and feel's palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;

public class OpacityComponentColorGetter implements ResourceGetter<ComponentColorScheme> {

    private final ColorKey darkForegroundColorCode;
    private final ColorKey darkBackgroundColorCode;
    private final float darkBackgroundColorOpacity;
    private final ColorKey brightForegroundColorCode;
    private final ColorKey brightBackgroundColorCode;
    private final float brightBackgroundColorOpacity;

    /**
     * Private, so instances come only from the Builder, which supplies the default opacities and
     * the opacity range checks.
     */
    private OpacityComponentColorGetter(
            ColorKey darkForegroundColorCode,
            ColorKey darkBackgroundColorCode,
            float darkBackgroundColorOpacity,
            ColorKey brightForegroundColorCode,
            ColorKey brightBackgroundColorCode,
            float brightBackgroundColorOpacity
    ) {
        this.darkForegroundColorCode = darkForegroundColorCode;
        this.darkBackgroundColorCode = darkBackgroundColorCode;
        this.darkBackgroundColorOpacity = darkBackgroundColorOpacity;
        this.brightForegroundColorCode = brightForegroundColorCode;
        this.brightBackgroundColorCode = brightBackgroundColorCode;
        this.brightBackgroundColorOpacity = brightBackgroundColorOpacity;
    }

    @Override
    public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
        // The lambdas capture laf and query its palette each time they are called, so the colors
        // are not fixed when the scheme is created. Only the background lookup passes an opacity.
        return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getColor(darkBackgroundColorCode, darkBackgroundColorOpacity),
                () -> laf.getColorPalette().getColor(darkForegroundColorCode)
        );
    }

    @Override
    public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
        // Works the same as the dark case, but with the bright keys and the bright opacity.
        return new ComponentColorSchemeImpl(
                () -> laf.getColorPalette().getColor(brightBackgroundColorCode, brightBackgroundColorOpacity),
                () -> laf.getColorPalette().getColor(brightForegroundColorCode)
        );
    }

    /**
     * Color keys that are never set stay null, and build passes them through unchanged.
     */
    public static class Builder {
        private ColorKey darkForegroundColorCode;
        private ColorKey darkBackgroundColorCode;
        private float darkBackgroundColorOpacity;
        private ColorKey brightForegroundColorCode;
        private ColorKey brightBackgroundColorCode;
        private float brightBackgroundColorOpacity;

        /**
         * Opacities default to 1, fully opaque, so a builder that never calls setBackgroundOpacity
         * yields solid backgrounds.
         */
        public Builder() {
            darkBackgroundColorOpacity = 1f;
            brightBackgroundColorOpacity = 1f;
        }

        /**
         * Copies all six values, so a variant of an existing getter can be made by changing only
         * some of them before calling build.
         */
        public Builder(OpacityComponentColorGetter colorGetter) {
            darkForegroundColorCode = colorGetter.darkForegroundColorCode;
            darkBackgroundColorCode = colorGetter.darkBackgroundColorCode;
            darkBackgroundColorOpacity = colorGetter.darkBackgroundColorOpacity;
            brightForegroundColorCode = colorGetter.brightForegroundColorCode;
            brightBackgroundColorCode = colorGetter.brightBackgroundColorCode;
            brightBackgroundColorOpacity = colorGetter.brightBackgroundColorOpacity;
        }

        public Builder setBackgroundColors(ColorKey darkBgColorCode, ColorKey brightBgColorCode) {
            this.darkBackgroundColorCode = darkBgColorCode;
            this.brightBackgroundColorCode = brightBgColorCode;

            return this;
        }

        public Builder setBackgroundOpacity(float darkBgOpacity, float brightBgOpacity) {
            // Both values are checked before either is stored, so a failing call leaves the
            // builder unchanged. Example: (0.5f, 1f) is accepted, while (0.5f, 1.2f) throws for
            // the bright value and also keeps the old dark value.
            if (darkBgOpacity < 0 || darkBgOpacity > 1) {
                throw new IllegalArgumentException("darkBgOpacity has incorrect value (not between 0 and 1)");
            }
            if (brightBgOpacity < 0 || brightBgOpacity > 1) {
                throw new IllegalArgumentException("brightBgOpacity has incorrect value (not between 0 and 1)");
            }

            this.darkBackgroundColorOpacity = darkBgOpacity;
            this.brightBackgroundColorOpacity = brightBgOpacity;

            return this;
        }

        public Builder setForegroundColors(ColorKey darkFgColorCode, ColorKey brightFgColorCode) {
            this.darkForegroundColorCode = darkFgColorCode;
            this.brightForegroundColorCode = brightFgColorCode;

            return this;
        }

        public OpacityComponentColorGetter build() {
            return new OpacityComponentColorGetter(
                    darkForegroundColorCode,
                    darkBackgroundColorCode,
                    darkBackgroundColorOpacity,
                    brightForegroundColorCode,
                    brightBackgroundColorCode,
                    brightBackgroundColorOpacity
            );
        }
    }
}
