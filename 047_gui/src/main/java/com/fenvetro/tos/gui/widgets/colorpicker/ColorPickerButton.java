package com.fenvetro.tos.gui.widgets.colorpicker;

import java.awt.Color;

/**
 * A button that shows a colour and lets the user pick another one.
 */
public interface ColorPickerButton {

    Color getColor();

    /**
     * Shows the colour, without telling the listener.
     */
    void setColor(Color color);
}
