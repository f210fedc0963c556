package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Makes the colour picker popups and buttons of a look and feel.
 */
public interface ColorPickerFactory {

    /**
     * Creates a popup with the palette's colours and a way to pick any other colour.
     */
    JPopupMenu createColorPickerPopup(Color[] palette, Color initialCustomColor, ColorPickerListener listener);

    /**
     * Creates a button that opens such a popup.
     */
    JButton createColorPickerButton(Color[] palette, Color initialCustomColor, ColorPickerListener listener);
}
