/*
 * An editable combo box whose editor is a CustomSpinnerComboBoxEditor, so the value is typed or
 * stepped in a spinner while the drop-down offers the combo model's items. All spinner-related
 * methods delegate to the spinner held by that editor.
 */
package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;

import java.text.ParseException;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;

public class DropDownWithSpinner<V, C, M extends SpinnerModeInterface> extends CustomComboBox<C> {

	@NonNls
	private static final Logging log = Logging.getLogging(DropDownWithSpinner.class);

	private final CustomSpinnerComboBoxEditor<V, M> spinnerEditor;

	@SuppressWarnings("unchecked")
	public DropDownWithSpinner(SpinnerModel spinnerModel, ComboBoxModel<C> comboboxModel,
			ListModel<V> predefinedValuesModel, ListModel<M> modeListModel) {
		this(comboboxModel, new CustomSpinnerComboBoxEditor<>(spinnerModel));
		// These models reach the spinner only after this(...) has stored the editor, since
		// getSpinner reads it.
		setPredefinedValuesModel(predefinedValuesModel);
		setModeListModel(modeListModel);
	}

	public DropDownWithSpinner(
			ComboBoxModel<C> comboboxModel, CustomSpinnerComboBoxEditor<V, M> spinnerEditor) {
		super(comboboxModel);

		this.spinnerEditor = spinnerEditor;
		// setEditable(true) makes the combo box show the spinner editor rather than a display
		// cell.
		setEditor(spinnerEditor);
		setEditable(true);
	}

	public DropDownWithSpinner(SpinnerModel spinnerModel, ComboBoxModel<C> comboboxModel) {
		// Null predefined-value and mode models are passed on to the spinner as they are.
		this(spinnerModel, comboboxModel, null, null);
	}

	public CustomSpinner<V, M> getSpinner() {
		return spinnerEditor.getEditorComponent();
	}

	public void setPredefinedValuesModel(ListModel<V> predefinedValuesModel) {
		getSpinner().setPredefinedValuesModel(predefinedValuesModel);
	}

	public void setModeListModel(ListModel<M> modeListModel) {
		getSpinner().setModeListModel(modeListModel);
	}

	public void addChangeListener(ChangeListener listener) {
		// This listens on the spinner, not on the combo box selection.
		getSpinner().addChangeListener(listener);
	}

	public void commitEdit() {
		try {
			// A ParseException is logged rather than thrown, so callers cannot tell whether the
			// edit was committed.
			getSpinner().commitEdit();
		} catch (ParseException e) {
			 log.error("Parse excpetion during mode change.", e);
		}
	}
}
