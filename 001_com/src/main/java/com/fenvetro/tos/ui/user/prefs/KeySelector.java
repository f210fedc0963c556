/*
 * Builds the hot-key panel for one shortcut at a time: its name, None, Default and Custom radio
 * choices, and an embedded KeyCombination editor. It also shows warnings for a disabled category
 * and for a key already used in the same scope. setSelected loads a shortcut and its key without
 * notifying anyone. After that, each radio click or combination edit goes through trySetting,
 * which passes the key to the Listener only when no other shortcut in the scope holds it. A
 * conflicting key reaches the Listener only through the Reassign button.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMapping;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

class KeySelector {
	private static final String WARNING_TEXT = getString_u("userbase.prefs.KeySelector.WarningText",
			"This hot key is already assigned to %s");
	private static final String WARNING_CATEGORY_DISABLED = getString_u("userbase.prefs.KeySelector.WarningCategoryDisabled",
			"%s category is disabled.");
	private static final String NONE = getString_u("userbase.prefs.KeySelector.None", "None");
	private static final String DEFAULT = getString_u("userbase.prefs.KeySelector.Default", "Default: ");
	private static final String FUNCTION = getString_u("userbase.prefs.KeySelector.Function", "Function:");
	private static final String HOT_KEY = getString_u("userbase.prefs.KeySelector.HotKey", "Hot key:");
	private static final String CUSTOM = getString_u("userbase.prefs.KeySelector.Custom", "Custom:");
	private static final String REASSIGN = getString_u("userbase.prefs.KeySelector.Reassign", "Reassign");
	/**
	 * Shortcut being edited; it is null until setSelected, and the radio, reassign and category
	 * handlers all read it.
	 */
	private ShortcutId currentId;
	/**
	 * Key that raised the last conflict warning; it is handed to the Listener if the user presses
	 * Reassign.
	 */
	private ShortcutKey alreadyAssignedKey;
	private final ShortcutMapping model;
	private final KeySelector.Listener listener;
	private final KeyCombination keyCombination;
	private final JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "KeySelector.2");
	private final JLabel shortcutName = UIName.set(new JLabel(), "KeySelector.14");
	private final JRadioButton radioDefault = UIName.set(new JRadioButton(DEFAULT), "KeySelector.9");
	private final JRadioButton radioCustom = UIName.set(new JRadioButton(CUSTOM), "KeySelector.11");
	private final JRadioButton radioNone = UIName.set(new JRadioButton(NONE), "KeySelector.4");
	private final JButton reassignButton = UIName.set(new JButton(REASSIGN), "KeySelector.13");
	private final JLabel warningTextCategory = UIName.set(new JLabel(TosIconFactory.createColorWarningIcon()), "KeySelector.5");
	private final JLabel warningTextReassign = UIName.set(new JLabel(TosIconFactory.createColorWarningIcon()), "KeySelector.6");
	private final JPanel reassignPanel;
	private final JPanel disabledPanel;
	private final JLabel defaultKeyLabel = UIName.set(new JLabel(), "KeySelector.15");
	private final JLabel noneKeyLabel = UIName.set(new JLabel(NONE), "KeySelector.10");

	KeySelector(ShortcutMapping model, KeySelector.Listener listener) {
		this.model = model;
		this.listener = listener;
		Border radioBorder = new SeahorseEmptyBorder(0.4f, 0, 0, 0);
		radioDefault.setBorder(radioBorder);
		defaultKeyLabel.setBorder(radioBorder);


		disabledPanel = UIName.set(
				new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0.5f)),
				"KeySelector.7");
		disabledPanel.add(warningTextCategory);

		reassignPanel = UIName.set(
				new JPanel(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, 0.5f)),
				"KeySelector.8");
		reassignPanel.add(warningTextReassign);
		reassignPanel.add(reassignButton);

		final JLabel functionLabel = UIName.set(new JLabel(FUNCTION, SwingConstants.RIGHT), "KeySelector.12");
		final JLabel hotKeyLabel = UIName.set(new JLabel(HOT_KEY, SwingConstants.RIGHT), "KeySelector.1");

		keyCombination = createKeyCombination();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(functionLabel, gbc);
		// Each horizontal strut takes its own grid column, so content sits in even columns: 0 for
		// captions, 2 for radios, 4 for key labels and the editor.
		addHorizontalStrut(gbc);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(shortcutName, gbc);
		gbc.gridwidth = 1;
		// some vertical strut
		gbc.gridx = 0;
		// A vertical strut fills a whole row, so row 0 holds the function name, row 1 a strut, and
		// row 2 the hot-key caption with the None radio.
		addVerticalStrut(gbc);
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(hotKeyLabel, gbc);
		addHorizontalStrut(gbc);
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(radioNone, gbc);
		addHorizontalStrut(gbc);
		panel.add(noneKeyLabel, gbc);
		gbc.gridy++;
		gbc.gridx = 2;
		panel.add(radioDefault, gbc);
		addHorizontalStrut(gbc);
		panel.add(defaultKeyLabel, gbc);
		gbc.gridy++;
		gbc.gridx = 2;
		panel.add(radioCustom, gbc);
		addHorizontalStrut(gbc);
		// Only the editor column gets horizontal weight; weightx stays 1 for the check boxes below
		// it and is reset before the error panel.
		gbc.weightx = 1;
		panel.add(keyCombination.getComboBox(), gbc);
		addVerticalStrut(gbc);
		// gridx is still 4 after each vertical strut, so the check boxes stack under the combo box
		// on rows 6, 8 and 10, with struts between them.
		panel.add(keyCombination.getCtrlCheckBox(), gbc);
		addVerticalStrut(gbc);
		panel.add(keyCombination.getAltCheckBox(), gbc);
		addVerticalStrut(gbc);
		panel.add(keyCombination.getShiftCheckBox(), gbc);
		addVerticalStrut(gbc);

		gbc.weightx = 0;
		JPanel errorPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0)), "KeySelector.3");
		errorPanel.add(disabledPanel);
		errorPanel.add(reassignPanel);
		errorPanel.add(keyCombination.getErrorLabel());

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		panel.add(errorPanel, gbc);
		// This final strut absorbs all extra vertical space, which keeps the content pinned to the
		// top.
		gbc.weighty = 1;
		addVerticalStrut(gbc);
		gbc.weighty = 0;

		panel.setBorder(new SeahorseEmptyBorder(0.5f, 1.5f, 0.5f, 1.5f));

		// The radios are not in a ButtonGroup; updateRadioAndWarning clears all three and selects
		// one, which keeps them exclusive. Passing true keeps Default selected here.
		radioDefault.addActionListener(e -> trySetting(currentId.getDefaultKey(), true));

		radioCustom.addActionListener(e -> {
			// Uses whatever the combo box and check boxes currently show. Passing false keeps
			// Custom selected even when that key equals the default.
			ShortcutKey selectedKey = getSelectedCustomKey();
			trySetting(selectedKey, false);
		});

		radioNone.addActionListener(e -> trySetting(null, false));

		reassignButton.addActionListener(e -> {
			// Sends the conflicting key past the scope check, so the Listener can take it from the
			// other shortcut.
			listener.onKeyChanged(alreadyAssignedKey);
			reassignPanel.setVisible(false);
		});

		disabledPanel.setVisible(false);
	}

	private void addVerticalStrut(GridBagConstraints gbc) {
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy++;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(SeahorseBox.createVerticalStrut(0.5f), gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
	}

	private void addHorizontalStrut(GridBagConstraints gbc) {
		gbc.gridx++;
		panel.add(SeahorseBox.createHorizontalStrut(0.5f), gbc);
		gbc.gridx++;
	}

	private KeyCombination createKeyCombination() {
		return new KeyCombination(new KeyCombination.Listener() {
			public void onKeyCombination(ShortcutKey key) {
				// Passing true means that composing exactly the default key switches the selection
				// to the Default radio.
				trySetting(key, true);
			}

			public void onInvalidCombination() {
				// An invalid combination sends no key and only hides any stale conflict warning;
				// KeyCombination shows its own error label.
				reassignPanel.setVisible(false);
			}

		});
	}

	private ShortcutKey getSelectedCustomKey() {
		return keyCombination.getShortcutKey();
	}

	private void trySetting(ShortcutKey key, boolean preferDefaultCombo) {
		// A false result means another shortcut in the scope holds the key, so the Listener is not
		// told unless the user presses Reassign.
		boolean shouldFireEvent = updateRadioAndWarning(currentId, key, preferDefaultCombo);
		if (shouldFireEvent)
			listener.onKeyChanged(key);
	}

	public JComponent getPanel() {
		return panel;
	}

	public void setSelected(ShortcutId currentId, ShortcutKey key) {
		if (currentId == null)
			throw new NullPointerException("currentId");
		this.currentId = currentId;
		// With no key assigned, the editor is pre-filled with an unused key from the same scope.
		// The radios still show None, because the original key, not this fallback, is passed
		// below.
		keyCombination.setShortcutKey(key != null ? key : model.findUnusedShortcutKey(currentId.getScope()));
		ShortcutKey defaultKey = currentId.getDefaultKey();
		if (defaultKey == null) {
			noneKeyLabel.setVisible(true);
			// Without a default, having no key is the default: the None radio is captioned
			// "Default: " and the label beside it reads None, while the Default row is hidden.
			radioNone.setText(DEFAULT);
			radioDefault.setVisible(false);
			defaultKeyLabel.setVisible(false);
		} else {
			radioNone.setText(NONE);
			radioDefault.setVisible(true);
			defaultKeyLabel.setText(defaultKey.getHint());
			defaultKeyLabel.setVisible(true);
			noneKeyLabel.setVisible(false);
		}
		shortcutName.setText(currentId.getCategoryName() + "/" + currentId.getGuiName());
		// The return value is ignored: loading a shortcut may show a conflict warning but never
		// notifies the Listener.
		updateRadioAndWarning(currentId, key, true);
		showCategoryWarningIfNeeded(currentId);
	}

	private boolean updateRadioAndWarning(ShortcutId currentId, ShortcutKey key, boolean preferDefaultCombo) {
		radioDefault.setSelected(false);
		radioCustom.setSelected(false);
		radioNone.setSelected(false);
		if (key == null) {
			radioNone.setSelected(true);
		} else if (key.equals(currentId.getDefaultKey()) && preferDefaultCombo) {
			radioDefault.setSelected(true);
		} else {
			radioCustom.setSelected(true);
		}
		ShortcutId currentIdForThisKey = key == null ? null : model.getByShortcutKey(key, currentId.getScope());
		// A conflict needs a different ShortcutId object, compared by reference, in the same
		// scope. For example, when editing one shortcut, a key that getByShortcutKey maps to
		// another shortcut shows the warning with that one's GUI name and returns false. A key
		// that maps back to currentId counts as free.
		if (currentIdForThisKey != null && currentIdForThisKey != currentId
				&& currentIdForThisKey.getScope() == currentId.getScope()) {
			warningTextReassign.setText(String.format(WARNING_TEXT, currentIdForThisKey.getGuiName()));
			alreadyAssignedKey = key;
			reassignPanel.setVisible(true);
			reassignButton.setVisible(true);
			return false;
		} else {
			reassignPanel.setVisible(false);
			reassignButton.setVisible(false);
			return true;
		}
	}

	private void showCategoryWarningIfNeeded(ShortcutId currentId) {
		if (model.isCategoryEnabled(currentId.getCategory())) {
			disabledPanel.setVisible(false);
		} else {
			disabledPanel.setVisible(true);
			warningTextCategory.setText(String.format(WARNING_CATEGORY_DISABLED, currentId.getCategoryName()));
		}
	}

	/**
	 * Re-evaluates only the disabled-category warning for the shortcut last passed to setSelected,
	 * which must already have been called.
	 */
	public void onCategoryUpdated() {
		showCategoryWarningIfNeeded(currentId);
	}

	interface Listener {
		void onKeyChanged(ShortcutKey key);
	}
}
