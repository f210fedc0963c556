/*
 * Shows a modal dialog for picking a sound file for each of the custom slots 1 to 9. It edits a
 * copy of the model's file-name map; the Change and clear buttons update that copy and call
 * showState to redraw every row. Save stores a new AlertSoundModel built from the copy for the
 * context, and Cancel closes without storing anything. The constructor builds the dialog and
 * configure shows it.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ReallyNeverUpdateCaret;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundAgent;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.SoundHelper;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.HeadlessException;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SoundTagSetupDialog {
	private final static String HEADER_TEXT =
		LocalizerHook.getString_u("userbase.alert.SoundTagSetupDialog.HeaderText", "Edit Custom Sounds");
	private final static String NOTHING_SELECTED =
		LocalizerHook.getString_u("userbase.alert.SoundTagSetupDialog.NothingSelected", "<nothing selected>");
	private final static String ITEM_LABEL_TEMPLATE =
		LocalizerHook.getString_u("userbase.alert.SoundTagSetupDialog.ItemLabelTemplate", "Custom %d:");
	private final static String CHANGE_BUTTON =
		LocalizerHook.getString_u("userbase.alert.SoundTagSetupDialog.ChangeButton", "Change...");

	private final JDialog dialog;
	/**
	 * Filled by createSoundPanel for every slot; showState looks up each code 1 to 9, so every row
	 * must be built before it runs.
	 */
	private final Map<Integer, JTextField> labelByCode = new HashMap<>();
	private final Map<Integer, JButton> playByCode = new HashMap<>();
	private final SimpleForegroundLabelResourceGetter colorGetter = new SimpleForegroundLabelResourceGetter(
		ColorKey.D_126, ColorKey.B_203);

	/**
	 * Slot code to chosen file path, with no entry for an empty slot.
	 */
	private final Map<Integer, String> state;
	private final ContextDescriptor cd;

	public SoundTagSetupDialog(ContextDescriptor cd, Component relativeTo) throws HeadlessException {
		// Starts from the sound model currently stored for the context.
		this(cd, relativeTo, AlertSoundModel.KEY.getValue(cd));

	}

	public SoundTagSetupDialog(ContextDescriptor cd, Component relativeTo, AlertSoundModel model)
		throws HeadlessException {
		this.cd = cd;
		dialog = UIName.set(new PreconfiguredDialog(DetachedFrame.lookup(cd), HEADER_TEXT), "SoundTagSetupDialog.3");
		// Copied, so edits reach the stored model only through Save.
		state = new HashMap<>(model.getFileNames());

		JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "SoundTagSetupDialog.7");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// Must cover the same codes as the loop in showState.
		for (int code = 1; code <= 9; code++) {
			panel.add(createSoundPanel(code), gbc);
		}
		panel.setBorder(FormConst.createContainerGapBorder());

		DefaultDialogContentPane contentPane = UIName.set(new DefaultDialogContentPane(panel), "SoundTagSetupDialog.8");
		contentPane.getOkButton().setText(Buttons.SAVE);
		contentPane.getOkButton().addActionListener(e -> {
			// Replaces the stored model with one built from the edited slots.
			AlertSoundModel.KEY.setValue(cd, new AlertSoundModel(state));
			dialog.dispose();
		});

		contentPane.getCancelButton().addActionListener(e -> dialog.dispose());
		// Runs after all rows exist, since it reads their fields and buttons.
		showState();

		dialog.setModal(true);
		dialog.setContentPane(contentPane);
		dialog.pack();
		dialog.setResizable(false);
		PopupHelperUtil.setLocation(relativeTo, dialog);
	}

	/**
	 * Redraws every row from state: empty slots disable play and show the placeholder, filled ones
	 * show only the file name, e.g. "/sounds/ding.wav" shows "ding.wav".
	 */
	private void showState() {
		for (int code = 1; code <= 9; code++) {
			String fileName = state.get(code);
			boolean isActive = fileName != null;
			playByCode.get(code).setEnabled(isActive);
			JTextField textField = labelByCode.get(code);
			textField.setEnabled(isActive);
			// Clears any earlier clear button so repeated calls do not stack them.
			textField.removeAll();
			if (isActive) {
				textField.setLayout(new BorderLayout());
				textField.add(new ClearButton(code), BorderLayout.EAST);
			}
			textField.setText(isActive ? new File(fileName).getName() : NOTHING_SELECTED);
		}
	}

	private JPanel createSoundPanel(int code) {
		// Text field used as a read-only label that takes no focus and whose caret never moves.
		JTextField label = UIName.set(new JTextField(NOTHING_SELECTED), "SoundTagSetupDialog.4");
		label.setEnabled(false);
		label.setEditable(false);
		label.setFocusable(false);
		label.setCaret(new ReallyNeverUpdateCaret());
		JButton button = UIName.set(new JButton(CHANGE_BUTTON), "SoundTagSetupDialog.1");
		button.addActionListener(e -> {
			// The chooser starts from the slot's current file; a null result leaves the slot
			// unchanged.
			String newName = SoundHelper.chooseFile(dialog, FileChooserType.SOUNDTAG, state.get(code));
			if (newName != null) {
				state.put(code, newName);
				showState();
			}
		});

		SoundAgent soundAgent = new SoundAgent(cd);

		JButton play = createPlayButton();
		// Reads state when clicked, so it plays an unsaved choice too.
		play.addActionListener(e -> soundAgent.playSound(state.get(code)));

		labelByCode.put(code, label);
		playByCode.put(code, play);

		JPanel panel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT)), "SoundTagSetupDialog.5");
		CustomLabel indexLabel = UIName.set(new CustomLabel(String.format(ITEM_LABEL_TEMPLATE, code)),
			"SoundTagSetupDialog.6");
		indexLabel.setColorSchemeGetter(colorGetter);
		panel.add(indexLabel);
		panel.add(label);
		panel.add(play);
		panel.add(button);

		// Gives both buttons the taller preferred height so the row lines up.
		int maxButtonHeight = Math.max(play.getPreferredSize().height, button.getPreferredSize().height);
		Dimension playPrefSize = play.getPreferredSize();
		play.setPreferredSize(new Dimension(playPrefSize.width, maxButtonHeight));
		Dimension buttonPrefSize = button.getPreferredSize();
		button.setPreferredSize(new Dimension(buttonPrefSize.width, maxButtonHeight));

		Dimension labelPrefSize = label.getPreferredSize();
		// Fixed width of 300 keeps all rows the same width, whatever the file name.
		label.setPreferredSize(new Dimension(300, labelPrefSize.height));
		return panel;
	}

	/**
	 * Also used by SoundPanel, so both play buttons share the same icon and name.
	 */
	protected static JButton createPlayButton() {
		return UIName.set(new JButton(TosIconFactory.getPlayIcon()), "SoundTagSetupDialog.2");
	}

	public void configure() {
		Dialogs.showDialog(dialog);
	}

	/**
	 * Empties its slot in state, so Save leaves that code out of the new model.
	 */
	private class ClearButton extends IconButton {
		ClearButton(int code) {
			super(IconFontCharacter.CLOSE);
			addActionListener(e -> {
				state.remove(code);
				showState();
			});
		}
	}
}
