/*
 * Builds a hot-key editor from a combo box of main key codes plus Ctrl, Alt and Shift check boxes.
 * It reports each user change to a Listener, either as a ShortcutKey or as an invalid combination.
 * The host panel places the components itself through the getters, including a warning label shown
 * while the combination is invalid. setShortcutKey loads a key into the controls while the
 * EventController suppresses combo events, so only user edits reach the listener.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.shortcuts.FuncKeyRequirement;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class KeyCombination {
	private static final String CTRL = getString_u("userbase.prefs.KeyCombination.Ctrl", "Ctrl");
	private static final String ALT = getString_u("userbase.prefs.KeyCombination.Alt", "Alt");
	private static final String SHIFT = getString_u("userbase.prefs.KeyCombination.Shift", "Shift");
	private static final String HOT_KEY_PROMPT = getString_u("userbase.prefs.KeyCombination.HotKeyPrompt",
			"This hotkey must contain a modifier key (like Ctrl, Alt or Shift).");
	@SuppressWarnings("unchecked")
	private final JComboBox<Item> comboBox = UIName.set(new JComboBox<Item>(), "KeyCombination.1");
	private final JCheckBox ctrl = createCheckBox(CTRL);
	private final JCheckBox alt = createCheckBox(ALT);
	private final JCheckBox shift = createCheckBox(SHIFT);
	private final EventController ec = new EventController();
	private final JLabel error = UIName.set(new JLabel(HOT_KEY_PROMPT, TosIconFactory.createColorWarningIcon(), SwingConstants.LEFT), "KeyCombination.3");

	public KeyCombination(final Listener listener) {
		comboBox.setBorder(BorderFactory.createEmptyBorder());
		// Items are sorted by their displayed hint text, so index 0 (used for a null key in
		// setShortcutKey) is the alphabetically first hint, not the lowest key code.
		ShortcutKey.getMainCodes().stream().map(mainCode -> {
			int keyCode = mainCode;
			return new Item(keyCode);
		}).sorted(Comparator.comparing(Item::toString)).forEach(comboBox::addItem);

		comboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Changing the selection also fires DESELECTED for the old item; reacting only to
				// SELECTED reports each change once.
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				// True between ec.enter() and ec.leave() in setShortcutKey, so a programmatic
				// selection is not reported as a user edit.
				if (ec.busy())
					return;
				fireEvent(listener);
			}
		});
		// Action events come from user clicks, and setSelected in setShortcutKey does not fire
		// them, so the check boxes need no busy guard.
		ctrl.addActionListener(e -> fireEvent(listener));
		alt.addActionListener(e -> fireEvent(listener));
		shift.addActionListener(e -> fireEvent(listener));
	}

	public JCheckBox createCheckBox(String text) {
		JCheckBox checkBox = UIName.set(new JCheckBox(text), "KeyCombination.2");
		checkBox.setBorder(BorderFactory.createEmptyBorder());
		return checkBox;
	}

	public JComponent getComboBox() {
		return comboBox;
	}

	public JComponent getCtrlCheckBox() {
		return ctrl;
	}

	public JComponent getAltCheckBox() {
		return alt;
	}

	public JComponent getShiftCheckBox() {
		return shift;
	}

	public ShortcutKey getShortcutKey() {
		Item item = comboBox.getItemAt(comboBox.getSelectedIndex());
		return new ShortcutKey(getFuncKeyRequirment(), item.keyCode);
	}

	public boolean isValidCombination() {
		Item item = comboBox.getItemAt(comboBox.getSelectedIndex());
		// F1–F12 and space may stand alone; any other key needs the check-box states to map to a
		// non-null FuncKeyRequirement. For example, F5 is valid whatever the boxes show.
		return isFbutton(item) || item.keyCode == KeyEvent.VK_SPACE || getFuncKeyRequirment() != null;
	}

	private static boolean isFbutton(Item item) {
		return item.keyCode >= KeyEvent.VK_F1 && item.keyCode <= KeyEvent.VK_F12;
	}

	public JLabel getErrorLabel() {
		return error;
	}

	private void fireEvent(Listener listener) {
		error.setVisible(!isValidCombination());
		if (isValidCombination()) {
			listener.onKeyCombination(getShortcutKey());
		} else {
			listener.onInvalidCombination();
		}
	}

	private FuncKeyRequirement getFuncKeyRequirment() {
		return FuncKeyRequirement.find(ctrl.isSelected(), alt.isSelected(), shift.isSelected());
	}

	public void setShortcutKey(ShortcutKey key) {
		ec.enter();
		if (key == null) {
			comboBox.setSelectedIndex(0);
		} else {
			// This relies on Item equality by key code. A code not in the list leaves the previous
			// selection in place, because an uneditable JComboBox ignores unknown items.
			comboBox.setSelectedItem(new Item(key.getKeyCode()));
		}
		FuncKeyRequirement funcKeyRequirement = key == null ? null : key.getFuncKeyRequirment();
		ctrl.setSelected(funcKeyRequirement != null && funcKeyRequirement.isCtrl());
		alt.setSelected(funcKeyRequirement != null && funcKeyRequirement.isAlt());
		shift.setSelected(funcKeyRequirement != null && funcKeyRequirement.isShift());
		ec.leave();

		// Refreshes the warning without notifying the listener, since loading a key is not a user
		// change.
		error.setVisible(!isValidCombination());
	}

	interface Listener {
		void onKeyCombination(ShortcutKey key);

		void onInvalidCombination();
	}

	private static class Item {
		private final int keyCode;

		private Item(int keyCode) {
			this.keyCode = keyCode;
		}

		@Override
		public String toString() {
			return ShortcutKey.getHint(keyCode);
		}

		/**
		 * Equality and hash use the key code only, which lets setShortcutKey find the list entry
		 * matching a freshly built Item.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			Item item = (Item) o;
			return keyCode == item.keyCode;
		}

		@Override
		public int hashCode() {
			return keyCode;
		}
	}
}
