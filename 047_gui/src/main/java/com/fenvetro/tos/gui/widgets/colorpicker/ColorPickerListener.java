package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;

/**
 * Told of the colour picked in a colour picker.
 */
public interface ColorPickerListener {

    /**
     * A colour was picked outside the palette, for example in the colour chooser dialog.
     */
    void colorChanged(Color color);

    /**
     * The palette entry at index selectedItem was picked.
     */
    void colorChanged(Color[] palette, int selectedItem);
}
