package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Creates colour picker components.
 */
public class ColorPickers {

    private ColorPickers() {
    }

    /**
     * Creates a popup with a button for each palette colour and a "More..." button that opens the
     * colour chooser.
     */
    public static JPopupMenu createColorPickerPopup(Color[] palette, Color initialCustomColor,
                                                    ColorPickerListener listener) {
        return new DefaultColorPickerPopupMenu(palette, initialCustomColor, listener);
    }

    /**
     * Creates a button that opens a colour picker popup below itself.
     */
    public static JButton createColorPickerButton(Color[] palette, Color initialCustomColor,
                                                  ColorPickerListener listener) {
        JButton button = new JButton();
        // The popup centres itself on x, so x is the button's middle.
        button.addActionListener(e -> createColorPickerPopup(palette, initialCustomColor, listener)
            .show(button, button.getWidth() / 2, button.getHeight()));
        return button;
    }
}
