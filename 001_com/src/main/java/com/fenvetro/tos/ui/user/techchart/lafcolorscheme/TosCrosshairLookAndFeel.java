/*
 * Crosshair look-and-feel that returns a caller-chosen colour and fetches one icon per crosshair
 * mode (both lines, vertical only, horizontal only, off) from SeahorseIconsCache by icon-font
 * character on each call.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;

import java.awt.Color;

import javax.swing.Icon;

public class TosCrosshairLookAndFeel implements CrosshairLookAndFeel {
    /**
     * Fixed at construction; getCrossColor returns this same object for the life of the instance.
     */
    private final Color color;

    public TosCrosshairLookAndFeel(Color color) {
        this.color = color;
    }

    public Color getCrossColor() {
        return color;
    }

    public Icon getCrossBothIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CROSSHAIR_ON);
    }

    public Icon getCrossVerticalIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CROSSHAIR_VERTICAL);
    }

    public Icon getCrossHorizontalIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CROSSHAIR_HORIZONTAL);
    }

    public Icon getCrossOffIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CROSSHAIR_OFF);
    }
}
