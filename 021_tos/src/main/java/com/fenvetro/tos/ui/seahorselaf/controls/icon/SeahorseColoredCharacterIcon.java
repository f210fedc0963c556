/*
 * A variant of the character icon that paints the glyph in a color taken from the look and feel.
 * On each update it resolves the color through the stored getter. It then replaces the painter
 * with a ColoredFontIcon built from the same character, font settings and size flag, instead of
 * the parent's cached icon.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

public class SeahorseColoredCharacterIcon extends SeahorseCharacterIcon {
    private final ResourceGetter<Color> iconColorGetter;

    public SeahorseColoredCharacterIcon(IconFontCharacter iconCharacter,
                                        ResourceGetter<Color> iconColorGetter) {
        this(iconCharacter, true, iconColorGetter);
    }

    public SeahorseColoredCharacterIcon(IconFontCharacter iconCharacter,
                                        boolean fixedMinimumSize,
                                        ResourceGetter<Color> iconColorGetter) {
        this(iconCharacter, FontSettings.DEFAULT_ICON_FONT_SETTINGS, fixedMinimumSize, iconColorGetter);
    }

    public SeahorseColoredCharacterIcon(IconFontCharacter iconCharacter,
                                        FontSettings fontSettings,
                                        ResourceGetter<Color> iconColorGetter) {
        this(iconCharacter, fontSettings, true, iconColorGetter);
    }

    public SeahorseColoredCharacterIcon(IconFontCharacter iconCharacter,
                                        FontSettings fontSettings,
                                        boolean fixedMinimumSize,
                                        ResourceGetter<Color> iconColorGetter) {
        super(iconCharacter, fontSettings, fixedMinimumSize);
        // This assignment must come before the update call on the next line, because
        // lookAndFeelUpdated resolves the color through this getter.
        this.iconColorGetter = iconColorGetter;
        LAFAwareUtil.updateToSeahorseIfNeeded(this); // Update for first-time creation
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        Color color = LAFUtil.resolve(laf, iconColorGetter);
        // Replaces the whole painter rather than recoloring it, so a color change in the scheme
        // shows only after the next look and feel update.
        setIcon(new ColoredFontIcon(iconCharacter, fontSettings, laf.getFontResolver(), color, fixedMinimumSize));
    }
}
