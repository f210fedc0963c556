/*
 * Holds seven look-and-feel options in final fields: the color palette, the controls size scheme,
 * the scale scheme, the UI style and the flags useSystemFonts, isEnglishLanguage and
 * isTdaEnvironment. A constructor sets them once, and getters read them. The two shorter
 * constructors fill in missing options and delegate to the full one. Builder is the mutable
 * counterpart. It starts from fixed defaults, or from an existing instance through toBuilder and
 * copyOf, takes changes through chained setters, and build creates a new settings object from its
 * current values.
 */
package com.fenvetro.tos.ui.seahorselaf;

import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;

public final class SeahorseLookAndFeelSettings {
    private final ColorPalette colorPalette;
    private final ControlsSizeSchemes controlsSizeScheme;
    private final ScaleScheme scaleScheme;
    private final SchwabUIStyle schwabUIStyle;
    private final boolean useSystemFonts;
    private final boolean isEnglishLanguage;
    private final boolean isTdaEnvironment;

    /**
     * Delegates with isTdaEnvironment set to false, and the next constructor adds the BLUE style,
     * so the five-argument call equals a full call with BLUE in fourth place and false last.
     */
    public SeahorseLookAndFeelSettings(ColorPalette colorPalette,
                                       ControlsSizeSchemes controlsSizeScheme,
                                       ScaleScheme scaleScheme,
                                       boolean useSystemFonts,
                                       boolean isEnglishLanguage) {
        this(colorPalette, controlsSizeScheme, scaleScheme, useSystemFonts, isEnglishLanguage, false);
    }

    /**
     * Fixes the UI style to BLUE; use the seven-argument constructor or the builder to choose
     * another style.
     */
    public SeahorseLookAndFeelSettings(ColorPalette colorPalette,
                                       ControlsSizeSchemes controlsSizeScheme,
                                       ScaleScheme scaleScheme,
                                       boolean useSystemFonts,
                                       boolean isEnglishLanguage,
                                       boolean isTdaEnvironment) {
        this(colorPalette, controlsSizeScheme, scaleScheme, SchwabUIStyle.BLUE, useSystemFonts, isEnglishLanguage, isTdaEnvironment);
    }

    /**
     * Stores each argument as given with no null checks, so a null palette or scheme is kept and
     * returned unchanged by its getter.
     */
    public SeahorseLookAndFeelSettings(ColorPalette colorPalette,
                                       ControlsSizeSchemes controlsSizeScheme,
                                       ScaleScheme scaleScheme,
                                       SchwabUIStyle schwabUIStyle,
                                       boolean useSystemFonts,
                                       boolean isEnglishLanguage,
                                       boolean isTdaEnvironment) {
        this.colorPalette = colorPalette;
        this.controlsSizeScheme = controlsSizeScheme;
        this.scaleScheme = scaleScheme;
        this.schwabUIStyle = schwabUIStyle;
        this.useSystemFonts = useSystemFonts;
        this.isEnglishLanguage = isEnglishLanguage;
        this.isTdaEnvironment = isTdaEnvironment;
    }

    public ColorPalette getColorPalette() {
        return colorPalette;
    }

    public ControlsSizeSchemes getControlsSizeScheme() {
        return controlsSizeScheme;
    }

    public ScaleScheme getScaleScheme() {
        return scaleScheme;
    }

    public SchwabUIStyle getSchwabUIStyle() {
        return schwabUIStyle;
    }

    public boolean isUseSystemFonts() {
        return useSystemFonts;
    }

    public boolean isEnglishLanguage() {
        return isEnglishLanguage;
    }

    public boolean isTdaEnvironment() {
        return isTdaEnvironment;
    }

    /**
     * Returns a builder preloaded with all seven values of this instance; building from it yields
     * a new object, and this one stays as it is because its fields are final.
     */
    public Builder toBuilder() {
        return new Builder().copyOf(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each build call creates a new settings object from the values held at that moment, so later
     * setter calls do not change objects already built.
     */
    public static class Builder {
        /**
         * These are the defaults for builder(): for example,
         * builder().useSystemFonts(true).build() gives DARK, NORMAL, SMALL, BLUE, system fonts on
         * and both other flags false.
         */
        private ColorPalette colorPalette = PredefinedColorPalettes.DARK;
        private ControlsSizeSchemes controlsSizeScheme = ControlsSizeSchemes.NORMAL;
        private ScaleScheme scaleScheme = ScaleScheme.SMALL;
        private SchwabUIStyle schwabUIStyle = SchwabUIStyle.BLUE;
        private boolean useSystemFonts;
        private boolean isEnglishLanguage;
        private boolean isTdaEnvironment;

        /**
         * Overwrites every field, including values set earlier on this builder, with those read
         * through the source's getters; a null source throws NullPointerException.
         */
        public Builder copyOf(SeahorseLookAndFeelSettings source) {
            this.colorPalette = source.getColorPalette();
            this.controlsSizeScheme = source.getControlsSizeScheme();
            this.scaleScheme = source.getScaleScheme();
            this.schwabUIStyle = source.getSchwabUIStyle();
            this.useSystemFonts = source.isUseSystemFonts();
            this.isEnglishLanguage = source.isEnglishLanguage();
            this.isTdaEnvironment = source.isTdaEnvironment();
            return this;
        }

        /**
         * Each setter replaces one value without checks and returns this builder so calls can be
         * chained.
         */
        public Builder colorPalette(ColorPalette value) {
            this.colorPalette = value;
            return this;
        }

        public Builder controlsSizeScheme(ControlsSizeSchemes value) {
            this.controlsSizeScheme = value;
            return this;
        }

        public Builder scaleScheme(ScaleScheme value) {
            this.scaleScheme = value;
            return this;
        }

        public Builder schwabUIStyle(SchwabUIStyle value) {
            this.schwabUIStyle = value;
            return this;
        }

        public Builder useSystemFonts(boolean value) {
            this.useSystemFonts = value;
            return this;
        }

        public Builder isEnglishLanguage(boolean value) {
            this.isEnglishLanguage = value;
            return this;
        }

        public Builder isTdaEnvironment(boolean value) {
            this.isTdaEnvironment = value;
            return this;
        }

        /**
         * Passes values in the full constructor's parameter order; the three booleans would
         * compile even if swapped, so keep this order in step with that constructor.
         */
        public SeahorseLookAndFeelSettings build() {
            return new SeahorseLookAndFeelSettings(colorPalette, controlsSizeScheme, scaleScheme,
                    schwabUIStyle, useSystemFonts, isEnglishLanguage, isTdaEnvironment);
        }
    }
}
