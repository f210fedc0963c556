package com.fenvetro.tos.ui.controls.colorpicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.ColorMiniButton;
import com.fenvetro.tos.ui.seahorselaf.controls.popupmenu.AutoResizePopupMenu;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;

/**
 * Popup with a near-square grid of palette swatches and a More button that opens a full color
 * chooser dialog.
 */
public class SeahorseColorPickerPopupMenu extends AutoResizePopupMenu {
	private static final float FS_INSET = 0.8F;
	private static final float FS_COLOR_BUTTON_INSET = 0.6F;

	SeahorseColorPickerPopupMenu(final Color[] colorPalette, final Color color, final ColorPickerListener listener) {
		this.color = color;
		setLayout(new BorderLayout());
		// Palette picks hide the popup and then notify. The More button is given the unwrapped
		// listener instead.
		final ColorPickerListener paletteButtonListener = new ColorPickerListener() {
			@Override
			public void colorChanged(Color color) {
				setVisible(false);
				listener.colorChanged(color);
			}

			@Override
			public void colorChanged(final Color[] palette, final int selectedItem) {
				setVisible(false);
				listener.colorChanged(palette, selectedItem);
			}
		};
		// This margin is subtracted from the grid's top inset and from the More panel's bottom
		// inset.
		final float popupPanelVerticalFsInset = LAFUtil.getCurrent(this).getControlsSizeScheme().getPopupMenuSizeScheme()
				.getPopupVerticalMargin();
		add(createButtonsCellPanel(colorPalette, paletteButtonListener, popupPanelVerticalFsInset), BorderLayout.CENTER);
		add(createMoreButtonPanel(listener, popupPanelVerticalFsInset), BorderLayout.SOUTH);
	}

	private static final String MORE_BUTTON_TEXT =
			LocalizerHook.getString_u("userbase.colorpicker.SeahorseColorPickerPopupMenu.MoreButtonText", "More...");
	private static final String COLOR_CHOOSER_CAPTION =
			LocalizerHook.getString_u("userbase.colorpicker.SeahorseColorPickerPopupMenu.ColorChooserCaption", "Select Color");

	private Color color;

	/**
	 * Overrides method to calculate correct position of popup relative to button that invoked it
	 *
	 * @param invoker parent component
	 * @param x       - invoker x coordinate
	 * @param y       - invoker y coordinate
	 */
	@Override
	public void show(Component invoker, int x, int y) {
		// Shifts the popup left by half its preferred width so it is centered on x. Example: width
		// 120 and x 50 gives an x of -10 relative to the invoker.
		super.show(invoker, x - (int) getPreferredSize().getWidth() / 2, y);
	}

	/**
	 * Changes only the color the More dialog starts from; the palette grid is not rebuilt.
	 */
	void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Creates bottom panel with 'More...' button
	 *
	 * @return - created panel
	 */
	private JComponent createMoreButtonPanel(final ColorPickerListener listener, float panelVertiInset) {
		final JButton button = UIName.set(new JButton(MORE_BUTTON_TEXT), "SeahorseColorPickerPopupMenu.2");
		button.addActionListener(e -> showColorPickerDialog(listener));
		final String align = BorderLayout.CENTER;
		final JPanel buttonPanel = UIName.set(new JPanel(new BorderLayout()), "SeahorseColorPickerPopupMenu.1");
		buttonPanel.setBorder(new SeahorseEmptyBorder(0, FS_INSET, FS_INSET - panelVertiInset, FS_INSET));
		buttonPanel.add(button, align);
		return buttonPanel;
	}

	/**
	 * Creates and shows color chooser dialog window
	 */
	private void showColorPickerDialog(ColorPickerListener listener) {
		// May be null when the invoker has no Frame or Dialog ancestor; the dialog is then created
		// without an owner.
		final Window dialogOwner = getInvokerParentWindow();
		MenuSelectionManager.defaultManager().clearSelectedPath(); // as dialog is shown - deselect all menus
		final Color newColor = SeahorseColorPickerDialog.showDialog(dialogOwner, COLOR_CHOOSER_CAPTION, color);
		// The check compares references. Cancel returns the stored color object itself, so it
		// fires nothing. A new object fires even if its RGB equals the old one.
		if (newColor != null && newColor != color) { // should we fire event - let's inspect color
			if (listener != null) {
				listener.colorChanged(newColor);
			}
		}
	}

	/**
	 * Returns {@link java.awt.Window} in which caller 'lives', if owner can't be found - null is returned
	 *
	 * @return - window in which caller component holds
	 */
	private Window getInvokerParentWindow() {
		Component c = getInvoker();
		while (c != null) {
			// Only a Frame or a Dialog counts as the owner; any other component, including other
			// Window kinds, is passed by via getParent.
			if (c instanceof Frame || c instanceof Dialog) {
				return (Window) c;
			}
			c = c.getParent();
		}
		return null;
	}

	/**
	 * Creates panel with {@link ColorMiniButton}'s
	 *
	 * @param colorPalette  - color list
	 * @param listener      - color choosing listener
	 * @param panelVertiInset - height inset
	 * @return created component
	 */
	private static JPanel createButtonsCellPanel(final Color[] colorPalette, final ColorPickerListener listener, float panelVertiInset) {
		// rows = ceil(sqrt(n)), and GridLayout derives the column count from rows. Example: 10
		// colors give 4 rows and 3 columns. An empty palette gives 0 rows, and the division below
		// throws ArithmeticException.
		int rows = (int) Math.ceil(Math.sqrt(colorPalette.length));
		int columns = colorPalette.length / rows;
		final JPanel panel = UIName.set(new JPanel(new GridLayout(rows, columns)), "SeahorseColorPickerPopupMenu.3");
		final float fsCBInset = FS_COLOR_BUTTON_INSET;
		panel.setBorder(new SeahorseEmptyBorder(fsCBInset - panelVertiInset, fsCBInset, fsCBInset, fsCBInset));
		for (int i = 0; i < colorPalette.length; i++) {
			final ColorMiniButton colorButton = UIName.set(new ColorMiniButton(colorPalette[i]), "SeahorseColorPickerPopupMenu.4");
			// Each button captures its own index; the listener receives the whole palette plus
			// that index.
			final int index = i;
			colorButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					listener.colorChanged(colorPalette, index);
				}
			});
			panel.add(colorButton);
		}
		return panel;
	}
}
