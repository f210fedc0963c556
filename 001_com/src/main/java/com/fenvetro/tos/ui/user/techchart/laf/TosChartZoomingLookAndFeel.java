/*
 * Customizes the default zooming look and feel with icons from the shared icon cache for the zoom
 * in, zoom out, pan and pointer tools, plus a cursor shown while panning; everything else is
 * inherited from DefaultZoomingLaf.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.toschart.zooming.laf.DefaultZoomingLaf;

import java.awt.Cursor;

import javax.swing.Icon;

public class TosChartZoomingLookAndFeel extends DefaultZoomingLaf {

    @Override
    public Icon getZoomInIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.ZOOM_IN);
    }

    @Override
    public Icon getZoomOutIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.ZOOM_OUT);
    }

    @Override
    public Icon getPanIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.PAN);
    }

    @Override
    public Icon getPointerIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.POINTER);
    }

    @Override
    public Cursor getPanningInProcessCursor() {
        // Returns a single shared cursor constant rather than creating a cursor on each call.
        return CursorUtils.PANNING_IN_PROGRESS_CURSOR;
    }
}
