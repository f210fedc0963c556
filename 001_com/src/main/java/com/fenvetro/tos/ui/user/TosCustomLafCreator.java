/*
 * Look-and-feel creator for a user-defined theme whose colours live in a CustomColorPalette
 * layered over a predefined base palette. Constructors either generate a new key or keep a given
 * one. Colour edits go straight to the held palette, while each createColorPalette call hands out
 * a new palette built from it.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.CustomColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalette;

import java.awt.Color;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class TosCustomLafCreator extends TosLookAndFeelCreator {
    @NonNls
    private static final String KEY_PREFIX = "CUSTOM" ;
    /**
     * Static and shared by every instance; it is appended to the key so that two creators made in
     * the same millisecond still get different keys.
     */
    private static int keyCounter;

    private final CustomColorPalette customColorPalette;
    private String guiName;

    public TosCustomLafCreator(String guiName, PredefinedColorPalette basePalette) {
        this(guiName, new CustomColorPalette(basePalette));
    }

    public TosCustomLafCreator(String guiName, TosCustomLafCreator baseLookAndFeel) {
        this(guiName, new CustomColorPalette(baseLookAndFeel.getParentPalette(), baseLookAndFeel.getAllCustomColors()));
    }

    /**
     * Keeps the base's key and name but takes its palette from the base's createColorPalette, so
     * edits made through this creator go to a different palette object.
     */
    public TosCustomLafCreator(TosCustomLafCreator baseLookAndFeel) {
        this(baseLookAndFeel.getLafKey(), baseLookAndFeel.getGuiName(), baseLookAndFeel.createColorPalette());
    }

    private TosCustomLafCreator(String guiName, CustomColorPalette customColorPalette) {
        // This is string concatenation, not addition: millis 500 and counter 2 give "CUSTOM5002",
        // after which the counter becomes 3.
        this(KEY_PREFIX + System.currentTimeMillis() + keyCounter++, guiName, customColorPalette);
    }

    TosCustomLafCreator(String lafKey, String guiName, CustomColorPalette customColorPalette) {
        super(lafKey);
        this.customColorPalette = customColorPalette;
        this.guiName = guiName;
    }

    public void restorePalette() {
        customColorPalette.restoreColors();
    }

    @Override
    protected CustomColorPalette createColorPalette() {
        // Each call builds a new CustomColorPalette from the held one, so callers get a separate
        // object rather than the held palette.
        return new CustomColorPalette(customColorPalette);
    }

    @Override
    public String getGuiName() {
        return guiName;
    }

    public void setGuiName(String guiName) {
        this.guiName = guiName;
    }

    @Override
    public PredefinedColorPalette getParentPalette() {
        return customColorPalette.getBasePalette();
    }

    public Map<ColorKey, Color> getAllCustomColors() {
        return customColorPalette.getAllCustomColors();
    }

    public void setCustomColor(ColorKey colorKey, Color newColor) {
        customColorPalette.setCustomColor(colorKey, newColor);
    }

    public static TosCustomLafCreator createOverwrittenByKey(TosCustomLafCreator colorPaletteSource, TosCustomLafCreator existedLaf) {
        // Keeps existedLaf's key and name but passes the source's palette field itself, so later
        // edits through either creator reach the same palette object.
        return new TosCustomLafCreator(existedLaf.getLafKey(), existedLaf.getGuiName(), colorPaletteSource.customColorPalette);
    }
}
