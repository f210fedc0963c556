/*
 * Wraps an icon-font character as an icon whose actual painter is rebuilt each time the look and
 * feel changes. The constructors only store the character, the font settings and the minimum-size
 * flag, and none of them sets a painter. A painter exists only after lookAndFeelUpdated runs: it
 * resolves the font through the new look and feel's FontResolver and hands a fresh CachedFontIcon
 * to setIcon.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

/**
 * LAF Aware class which acts as font icon
 *
 * @see CachedFontIcon
 */
public class SeahorseCharacterIcon extends IconAdapter implements LAFAware {
    /**
     * These fields are protected so that subclasses can build a different painter from the same
     * inputs on update.
     */
    protected final IconFontCharacter iconCharacter;
    protected final FontSettings fontSettings;
    protected final boolean fixedMinimumSize;

    /**
     * Defaults to a fixed minimum size and to the default icon font settings.
     */
    public SeahorseCharacterIcon(IconFontCharacter iconCharacter) {
        this(iconCharacter, true);
    }

    public SeahorseCharacterIcon(IconFontCharacter iconCharacter, boolean fixedMinimumSize) {
        this(iconCharacter, FontSettings.DEFAULT_ICON_FONT_SETTINGS, fixedMinimumSize);
    }

    public SeahorseCharacterIcon(IconFontCharacter iconCharacter, FontSettings fontSettings) {
        this(iconCharacter, fontSettings, true);
    }

    public SeahorseCharacterIcon(IconFontCharacter iconCharacter, FontSettings fontSettings, boolean fixedMinimumSize) {
        this.iconCharacter = iconCharacter;
        this.fontSettings = fontSettings;
        this.fixedMinimumSize = fixedMinimumSize;
    }

    public IconFontCharacter getIconCharacter() {
        return iconCharacter;
    }

    private void createAndSetIcon(FontResolver fontResolver) {
        FontIcon fontIcon = new CachedFontIcon(iconCharacter, fontSettings, fontResolver, fixedMinimumSize);
        setIcon(fontIcon);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        createAndSetIcon(laf.getFontResolver());
    }
}
