/*
 * Supplies the drawing toolbar's tool icons, its pencil icon, the draw cursor and the modification
 * color. A static EnumMap, filled once at class load from the shared icon cache, maps each drawing
 * tool to a font-character icon. getDrawingToolIcon looks up the tool and passes the icon through
 * the inherited initIcon before returning it. The cursor and the color are read from the color
 * scheme once, in the constructor, and then returned unchanged, so an existing instance does not
 * pick up later values from the scheme.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.drawings.laf.DrawingsLookAndFeel;

import java.awt.Color;
import java.awt.Cursor;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

public class TosChartDrawingsLookAndFeel extends TosChartIconLookAndFeel implements DrawingsLookAndFeel {

    /**
     * Static and shared by every instance, and filled before any constructor runs. A tool with no
     * entry here gets null from the lookup.
     */
    private static final Map<Tool, SeahorseCharacterIcon> DRAWING_ICONS = new EnumMap<>(Tool.class);

    static {
        // Panning and pointing are navigation modes rather than shapes, but they are mapped the
        // same way, so the toolbar can show icons for them too.
        DRAWING_ICONS.put(Tool.PANNING, SeahorseIconsCache.getIcon(IconFontCharacter.PAN));
        DRAWING_ICONS.put(Tool.POINTING, SeahorseIconsCache.getIcon(IconFontCharacter.POINTER));

        DRAWING_ICONS.put(Tool.TRENDLINE, SeahorseIconsCache.getIcon(IconFontCharacter.TRENDLINE));
        DRAWING_ICONS.put(Tool.PRICE_LEVEL, SeahorseIconsCache.getIcon(IconFontCharacter.PRICE_LEVEL));
        DRAWING_ICONS.put(Tool.TIME_LEVEL, SeahorseIconsCache.getIcon(IconFontCharacter.TIME_LEVEL));
        DRAWING_ICONS.put(Tool.TEXT_NOTE, SeahorseIconsCache.getIcon(IconFontCharacter.TEXT_NOTE));
        DRAWING_ICONS.put(Tool.OVAL, SeahorseIconsCache.getIcon(IconFontCharacter.OVAL));
        DRAWING_ICONS.put(Tool.RECTANGLE, SeahorseIconsCache.getIcon(IconFontCharacter.RECTANGLE));
        DRAWING_ICONS.put(Tool.CHANNEL, SeahorseIconsCache.getIcon(IconFontCharacter.CHANNEL));

        DRAWING_ICONS.put(Tool.FIBONNACCI_RETRACEMENTS, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_RETRACEMENT));
        DRAWING_ICONS.put(Tool.FIBONACCI_PROJECTIONS, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_PROJECTION));
        DRAWING_ICONS.put(Tool.FIBONACCI_TIME_SERIES, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_TIME_SERIES));
        DRAWING_ICONS.put(Tool.FIBONACCI_TIVE_RATIOS, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_TIME_RATIOS));
        DRAWING_ICONS.put(Tool.FIBONACCI_TIME_EXTENSIONS, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_TIME_EXTENSIONS));
        DRAWING_ICONS.put(Tool.FIBONACCI_ARCS, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_ARCS));
        DRAWING_ICONS.put(Tool.FIBONACCI_FANS, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_FANS));
        DRAWING_ICONS.put(Tool.FIBONACCI_SPIRAL, SeahorseIconsCache.getIcon(IconFontCharacter.FIB_SPIRAL));

        DRAWING_ICONS.put(Tool.CYCLE_BRACKETS, SeahorseIconsCache.getIcon(IconFontCharacter.CYCLE_BRACKETS));
        DRAWING_ICONS.put(Tool.ANDREW_PITCHFORK, SeahorseIconsCache.getIcon(IconFontCharacter.ANDREW_PITCHFORK));
        DRAWING_ICONS.put(Tool.REGRESSION_LINE, SeahorseIconsCache.getIcon(IconFontCharacter.REGRESSION_LINE));
        DRAWING_ICONS.put(Tool.REGRESSION_CHANNEL, SeahorseIconsCache.getIcon(IconFontCharacter.REGRESSION_CHANNEL));
        DRAWING_ICONS.put(Tool.ARROW, SeahorseIconsCache.getIcon(IconFontCharacter.ARROW));
        DRAWING_ICONS.put(Tool.QUADRANT_LINES, SeahorseIconsCache.getIcon(IconFontCharacter.QUADRANT_LINES));
        DRAWING_ICONS.put(Tool.GANN_FANS, SeahorseIconsCache.getIcon(IconFontCharacter.GANN_FANS));
    }

    private final Cursor drawCursor;
    private final Color modificationColor;

    public TosChartDrawingsLookAndFeel(TosChartLafColorScheme colorScheme, SeahorseLookAndFeel laf) {
        // The superclass keeps the look and feel that initIcon uses.
        super(laf);

        // Both values are captured here, so the scheme is not consulted again by the getters.
        drawCursor = colorScheme.getDrawCursor();
        modificationColor = colorScheme.getDrawingModificationColor();
    }

    @Override
    public Icon getDrawingToolIcon(final Tool tool) {
        // The icon is updated at lookup time rather than in the static block, because the static
        // block has no look and feel to update against.
        return initIcon(DRAWING_ICONS.get(tool));
    }

    @Override
    public Icon getDrawingsIcon() {
        // Fetched from the cache on every call; unlike the tool icons, it does not go through
        // initIcon.
        return SeahorseIconsCache.getIcon(IconFontCharacter.EDIT_PENCIL);
    }

    @Override
    public Cursor getDrawCursor() {
        return drawCursor;
    }

    @Override
    public Color getModificationColor() {
        return modificationColor;
    }
}
