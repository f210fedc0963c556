/*
 * Reports version, variant and language values for the CAFE client. Version and language come from
 * the client language in the configuration. The variant is "scale,colorspace" in lowercase and is
 * recomputed on each look and feel update.
 */
package com.fenvetro.tos.ui.user.login.oauth.cafe;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.oauth.cafe.CafeClientVersion;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public final class LAFAwareCafeClientVersion implements LAFAware, CafeClientVersion {
    private final AbstractStartOptionsManager cfg;
    /**
     * Default until a look and feel update arrives: SMALL with DARK gives "small,dark".
     */
    private String variant = getVariant(ScaleScheme.SMALL, ColorSpace.DARK);

    public LAFAwareCafeClientVersion(@NotNull AbstractStartOptionsManager cfg) {
        this.cfg = cfg;
        LAFAwareUtil.updateToSeahorseIfNeeded(this);
    }

    @NotNull
    @Override
    public String getVersion() {
        // Lowercased enum constant name of the client language.
        return cfg.getClientLanguage().name().toLowerCase();
    }

    @NotNull
    @Override
    public String getVariant() {
        return variant;
    }

    @NotNull
    @Override
    public String getLanguage() {
        // BCP 47 tag of the client language's locale, for example "en-US" for Locale.US.
        return cfg.getClientLanguage().getLocale().toLanguageTag();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        variant = getVariant(laf.getScaleScheme(), laf.getColorPalette().getColorSpace());
    }

    @NotNull
    private static String getVariant(@NotNull ScaleScheme scaleScheme, @NotNull ColorSpace colorSpace) {
        // Example: ScaleScheme.SMALL and ColorSpace.DARK yield "small,dark".
        return scaleScheme.name().toLowerCase() + "," + colorSpace.name().toLowerCase();
    }
}
