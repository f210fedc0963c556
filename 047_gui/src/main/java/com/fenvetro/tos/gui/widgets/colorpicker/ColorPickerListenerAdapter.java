package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;

/**
 * A colour picker listener that does nothing; subclasses override what they need.
 */
public class ColorPickerListenerAdapter implements ColorPickerListener {

    @Override
    public void colorChanged(Color color) {
    }

    @Override
    public void colorChanged(Color[] palette, int selectedItem) {
    }
}
