/*
 * An editable combo box that refuses entries failing the subclass's isValueValid check by putting
 * the last accepted value back into the editor. A focus listener records the selection when the
 * editor gains focus and pushes the typed text through setSelectedItem when it loses focus. A
 * property listener moves that focus listener to each replacement editor.
 */
package com.fenvetro.tos.ui.user.accntstmt.filter.dates;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;

abstract class ComboBoxWithValidation extends JComboBox<String> {

	private Object lastGoodValue;
	private final FocusListener itemAdjuster = new FocusListener() {
		@Override
		public void focusGained(FocusEvent e) {
			lastGoodValue = getSelectedItem();
		}

		@Override
		public void focusLost(FocusEvent e) {
			setSelectedItem(getEditor().getItem());
		}
	};

	protected ComboBoxWithValidation(String... items) {
		super(items);
		addPropertyChangeListener("editor", evt -> {
			ComboBoxEditor oldValue = (ComboBoxEditor) evt.getOldValue();
			ComboBoxEditor newValue = (ComboBoxEditor) evt.getNewValue();
			if (oldValue != null)
				oldValue.getEditorComponent().removeFocusListener(itemAdjuster);
			if (newValue != null)
				newValue.getEditorComponent().addFocusListener(itemAdjuster);
		});
		getEditor().getEditorComponent().addFocusListener(itemAdjuster);
	}

	@Override
	public void setSelectedItem(Object newItem) {
		if (isGoodValue(newItem))
			super.setSelectedItem(newItem);
		else
			getEditor().setItem(lastGoodValue);
	}

	/**
	 * An action from the editor, such as pressing Enter, is passed on only when the typed text is
	 * acceptable.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (isGoodValue(getEditor().getItem()))
			super.actionPerformed(e);
		else
			getEditor().setItem(lastGoodValue);
	}

	/**
	 * Accepts any value while nothing has been accepted yet, and an accepted value becomes the new
	 * fallback.
	 */
	private boolean isGoodValue(Object newItem) {
		if (isValueValid(newItem) || lastGoodValue == null) {
			lastGoodValue = newItem;
			return true;
		}
		return false;
	}

	protected abstract boolean isValueValid(Object newItem);
}
