package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Creates colour picker components.
 */
public class ColorPickers {

    /**
     * The look and feel's factory; null for the plain popups and buttons made here.
     */
    private static ColorPickerFactory factory;

    private ColorPickers() {
    }

    /**
     * Makes every later popup and button with the factory.
     */
    public static void setDialogsFactory(ColorPickerFactory factory) {
        ColorPickers.factory = factory;
    }

    /**
     * Creates a popup with a button for each palette colour and a "More..." button that opens the
     * colour chooser.
     */
    public static JPopupMenu createColorPickerPopup(Color[] palette, Color initialCustomColor,
                                                    ColorPickerListener listener) {
        if (factory != null)
            return factory.createColorPickerPopup(palette, initialCustomColor, listener);
        return new DefaultColorPickerPopupMenu(palette, initialCustomColor, listener);
    }

    /**
     * Creates a button that opens a colour picker popup below itself.
     */
    public static JButton createColorPickerButton(Color[] palette, Color initialCustomColor,
                                                  ColorPickerListener listener) {
        if (factory != null)
            return factory.createColorPickerButton(palette, initialCustomColor, listener);
        JButton button = new JButton();
        // The popup centres itself on x, so x is the button's middle.
        button.addActionListener(e -> createColorPickerPopup(palette, initialCustomColor, listener)
            .show(button, button.getWidth() / 2, button.getHeight()));
        return button;
    }
}
