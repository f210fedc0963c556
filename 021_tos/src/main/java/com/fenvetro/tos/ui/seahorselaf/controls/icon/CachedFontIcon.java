/*
 * A font icon whose glyph comes from PaintableCharacterCache, keyed by character and font, rather
 * than being built for each instance. The font is resolved from the given settings once, when the
 * icon is constructed.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.PaintableCharacterCache;

import java.awt.Font;

/**
 * Same as {@link FontIcon} but uses cache
 */
public class CachedFontIcon extends FontIcon {

    public CachedFontIcon(IconFontCharacter iconCharacter,
                          FontResolver fontResolver,
                          boolean fixedMinimumSize) {
        this(iconCharacter, FontSettings.DEFAULT_ICON_FONT_SETTINGS, fontResolver, fixedMinimumSize);
    }

    public CachedFontIcon(IconFontCharacter iconCharacter,
                          FontSettings fontSettings,
                          FontResolver fontResolver,
                          boolean fixedMinimumSize) {
        // The font is fixed here, so using a different resolver needs a new icon rather than an
        // update of this one.
        super(iconCharacter, fontResolver.resolveFont(fontSettings), fixedMinimumSize);
    }

    @Override
    protected PaintableCharacter getPaintableCharacter(IconFontCharacter iconCharacter, Font font) {
        // Overrides the parent's hook so that each character and font pair is looked up in the
        // shared cache.
        return PaintableCharacterCache.get(iconCharacter, font);
    }
}
