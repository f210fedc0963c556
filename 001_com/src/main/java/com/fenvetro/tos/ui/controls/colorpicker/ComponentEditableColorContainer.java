/*
 * Panel that shows a given component in the centre and a colour picker button on its east side.
 * The button's palette comes from SeahorseColorPickers for this panel, and setColor forwards to
 * the button.
 */
package com.fenvetro.tos.ui.controls.colorpicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

public class ComponentEditableColorContainer extends JPanel {

    private final SeahorseColorPickerButton colorPicker;

    public ComponentEditableColorContainer(Component component, Color initialColor, ColorPickerListener listener) {
        super(new BorderLayout());
        add(component, BorderLayout.CENTER);
        final Color[] colors = SeahorseColorPickers.getColorPalette(this);
        // Picks made through the button reach the caller's listener; UIName gives the button a
        // fixed component name.
        colorPicker = UIName.set(new SeahorseColorPickerButton(colors, initialColor, listener), "ComponentEditableColorContainer.1");
        add(colorPicker, BorderLayout.EAST);
    }


    public void setColor(Color color) {
        colorPicker.setColor(color);
    }
}
