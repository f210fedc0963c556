/*
 * Base for look-and-feel creators identified by a fixed key. Subclasses supply the palette, the
 * display name and the parent palette, and createInstance turns the palette into a bright or dark
 * look and feel.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalette;
import com.fenvetro.tos.ui.user.plaf.TosBrightLookAndFeel;
import com.fenvetro.tos.ui.user.plaf.TosDarkLookAndFeel;

import org.jetbrains.annotations.NonNls;

public abstract class TosLookAndFeelCreator implements LookAndFeelCreator {

    private final String lafKey;

    protected TosLookAndFeelCreator(@NonNls String lafKey) {
        this.lafKey = lafKey;
    }

    @Override
    public SeahorseLookAndFeel createInstance(SeahorseLookAndFeelSettings.Builder settingsBuilder) {
        // A new palette is requested on each call and set on the caller's settings builder before
        // build.
        ColorPalette colorPalette = createColorPalette();
        SeahorseLookAndFeelSettings settings = settingsBuilder.colorPalette(colorPalette)
                .build();
        // Only a BRIGHT colour space yields the bright look and feel; any other colour space falls
        // through to the dark one.
        if (colorPalette.getColorSpace().equals(ColorSpace.BRIGHT)) {
            return new TosBrightLookAndFeel(settings);
        }
        return new TosDarkLookAndFeel(settings);
    }

    public String getLafKey() {
        return lafKey;
    }

    public abstract String getGuiName();

    protected abstract ColorPalette createColorPalette();

    public abstract PredefinedColorPalette getParentPalette();
}
