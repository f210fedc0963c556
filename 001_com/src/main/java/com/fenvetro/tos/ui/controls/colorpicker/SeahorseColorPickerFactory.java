package com.fenvetro.tos.ui.controls.colorpicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerFactory;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * SeahorseColorPickerFactory combines two customizable components:
 * {@link SeahorseColorPickerPopupMenu} and {@link SeahorseColorPickerButton}
 */
public class SeahorseColorPickerFactory implements ColorPickerFactory {

	/**
	 * Implementation creates and returns {@link SeahorseColorPickerPopupMenu}
	 *
	 * @param palette            - colors
	 * @param initialCustomColor - initial color
	 * @param listener           - callback
	 * @return - new instance of SeahorseColorPickerPopupMenu
	 */
	@Override
	public JPopupMenu createColorPickerPopup(Color[] palette, Color initialCustomColor, ColorPickerListener listener) {
		// The popup hides itself before forwarding palette picks; a color from the More dialog
		// goes to the listener directly.
		return UIName.set(new SeahorseColorPickerPopupMenu(palette, initialCustomColor, listener), "SeahorseColorPickerFactory.1");
	}

	/**
	 * Implementation creates and returns {@link SeahorseColorPickerButton}
	 *
	 * @param palette            - colors
	 * @param initialCustomColor - initial color
	 * @param listener           - callback
	 * @return new instance of SeahorseColorPickerButton
	 */
	@Override
	public JButton createColorPickerButton(Color[] palette, Color initialCustomColor, ColorPickerListener listener) {
		// All three arguments are handed to SeahorseColorPickerButton unchanged; this factory adds
		// only the UI name.
		return UIName.set(new SeahorseColorPickerButton(palette, initialCustomColor, listener), "SeahorseColorPickerFactory.2");
	}
}
