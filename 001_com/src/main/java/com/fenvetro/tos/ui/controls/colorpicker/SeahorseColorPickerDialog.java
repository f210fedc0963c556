/*
 * Modal dialog that wraps a JColorChooser. The static showDialog method builds it, packs it and
 * centers it over the owner. It then shows it through Dialogs.showDialog, disposes it and returns
 * choosenColor. The OK button copies the chooser's color into choosenColor and then hides the
 * dialog. Cancel only hides it, so the caller gets back the initial color, which may be null.
 */
package com.fenvetro.tos.ui.controls.colorpicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog to manually choose color if one prefer not to pick it from predefined list
 */
public class SeahorseColorPickerDialog extends JDialog {
	private static final long serialVersionUID = -4616662373768278994L;

	private final JColorChooser colorChooser;
	/**
	 * Starts as the initial color and only the OK handler replaces it, so Cancel or closing the
	 * window leaves the initial value, which can be null.
	 */
	private Color choosenColor;

	/**
	 * Private, so instances come only from showDialog. A null initial color loads the chooser with
	 * white, but choosenColor stays null.
	 */
	private SeahorseColorPickerDialog(Window owner, String title, Color initial) {
		super(owner, title, DEFAULT_MODALITY_TYPE);
		setResizable(false);
		choosenColor = initial;
		// create color chooser
		colorChooser = UIName.set(new JColorChooser(initial != null ? initial : Color.WHITE), "SeahorseColorPickerDialog.4");
		// create custom panel that contains chooser pane
		final JPanel content = UIName.set(new JPanel(new BorderLayout()), "SeahorseColorPickerDialog.2");
		// add panes to panel
		content.add(colorChooser);
		// create and setup content pane
		final DialogContentPane contentPane = createContentPane(content);
		setContentPane(contentPane);
		// install listeners
		installListeners(contentPane.getOkButton(), contentPane.getCancelButton());
	}

	/**
	 * Overridable hook. The pane it returns must supply OK and Cancel buttons, because the
	 * constructor attaches listeners to both.
	 */
	protected DialogContentPane createContentPane(JPanel content) {
		return new DefaultDialogContentPane(content) {
			@Override
			protected JButton createOkButton() {
				return UIName.set(new GreenButton(Buttons.OKAY), "SeahorseColorPickerDialog.1");
			}
		};
	}

	protected void installListeners(final JButton okButton, final JButton cancelButton) {
		cancelButton.addActionListener(e -> setVisible(false));
		okButton.addActionListener(e -> {
            // The chooser's color is read only on OK, so colors picked and then cancelled never
            // reach choosenColor.
            choosenColor = colorChooser.getColor();
            setVisible(false);
        });
	}

	public static Color showDialog(Window ownerWindow, String title, Color initialColor) {
		final SeahorseColorPickerDialog dialog = UIName.set(new SeahorseColorPickerDialog(ownerWindow, title,
				initialColor), "SeahorseColorPickerDialog.3");
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(ownerWindow);
		Dialogs.showDialog(dialog);
		dialog.dispose();
		// Still readable after dispose because it is a plain field of this object.
		return dialog.choosenColor;
	}

	/**
	 * Removes content pane and performs super logic
	 */
	@Override
	public void dispose() {
		// Removes the content pane's children before the superclass releases the window.
		getContentPane().removeAll();
		super.dispose();
	}
}
