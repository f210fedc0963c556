/*
 * Maps each ScaleScheme constant to one fixed localizable display name. The class is a static
 * holder that cannot be instantiated.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;

/**
 * Maps {@link ScaleScheme} to the corresponding localizable gui name.
 *
 * @see ScaleScheme
 */
public class ScaleSchemeGuiName {
    /**
     * One shared instance per size, so repeated lookups of the same scheme return the same object.
     */
    private static final LocalizableString SMALL_GUI_NAME = new LocalizableString("userbase.ScaleSchemeGuiName.FontSize.Small", "Small");
    private static final LocalizableString MEDIUM_GUI_NAME = new LocalizableString("userbase.ScaleSchemeGuiName.FontSize.Medium", "Medium");
    private static final LocalizableString LARGE_GUI_NAME = new LocalizableString("userbase.ScaleSchemeGuiName.FontSize.Large", "Large");
    private static final LocalizableString XL_GUI_NAME = new LocalizableString("userbase.ScaleSchemeGuiName.FontSize.XL", "Larger");
    private static final LocalizableString XXL_GUI_NAME = new LocalizableString("userbase.ScaleSchemeGuiName.FontSize.XXL", "Very Large");
    private static final LocalizableString XXXL_GUI_NAME = new LocalizableString("userbase.ScaleSchemeGuiName.FontSize.XXXL", "Extra Large");

    /**
     * Returns the gui name for the specified {@code scaleScheme}.
     * @param scaleScheme the scale scheme
     * @return the gui name
     */
    public static LocalizableString of(ScaleScheme scaleScheme) {
        // A null scaleScheme makes the switch throw NullPointerException, and a constant not
        // listed here yields null from the default branch.
        switch (scaleScheme) {
            case SMALL:
                return SMALL_GUI_NAME;
            case MEDIUM:
                return MEDIUM_GUI_NAME;
            case LARGE:
                return LARGE_GUI_NAME;
            case XL:
                return XL_GUI_NAME;
            case XXL:
                return XXL_GUI_NAME;
            case XXXL:
                return XXXL_GUI_NAME;
            default:
                return null;
        }
    }

    private ScaleSchemeGuiName() {
    }
}
