/*
 * Creates a built-in theme whose fixed palette serves as both its color palette and its parent
 * palette. Its GUI name is localized on every call, so it follows the current locale.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalette;

import org.jetbrains.annotations.NonNls;

public class TosPredefinedLafCreator extends TosLookAndFeelCreator {
    private final PredefinedColorPalette predefinedColorPalette;
    private final LocalizableString localizableGuiName;

    public TosPredefinedLafCreator(@NonNls String preferenceKey, LocalizableString localizableGuiName, PredefinedColorPalette predefinedColorPalette) {
        super(preferenceKey);
        this.localizableGuiName = localizableGuiName;
        this.predefinedColorPalette = predefinedColorPalette;
    }

    @Override
    protected ColorPalette createColorPalette() {
        return predefinedColorPalette;
    }

    @Override
    public String getGuiName() {
        return localizableGuiName.getLocalized();
    }

    /**
     * This is the same instance that createColorPalette returns, which lets BASE_LAFS_MAP key each
     * base theme by its own palette.
     */
    @Override
    public PredefinedColorPalette getParentPalette() {
        return predefinedColorPalette;
    }

}
