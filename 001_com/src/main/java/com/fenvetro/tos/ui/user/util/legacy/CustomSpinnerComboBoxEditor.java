/*
 * Lets a spinner act as a combo box editor: the combo box pushes values in through setItem and
 * reads them with getItem, and spinner changes are reported as action events. setItem wraps its
 * setValue in eventController enter and leave. The change listener fires only while busy() is
 * false, so a value set through setItem is kept from coming back as an action.
 */
package com.fenvetro.tos.ui.user.util.legacy;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CustomSpinnerComboBoxEditor<V, M extends SpinnerModeInterface> implements ComboBoxEditor{

	/**
	 * A copy-on-write list, so a listener may add or remove listeners during fireActionPerformed;
	 * the loop runs over a snapshot.
	 */
	protected final List<ActionListener> listenerList = new CopyOnWriteArrayList<ActionListener>();
	protected final EventController eventController = new EventController();

	protected  CustomSpinner<V, M> editorComponent;

	public CustomSpinnerComboBoxEditor(SpinnerModel model) {
		this(createEditor(model));
	}
	
	public CustomSpinnerComboBoxEditor(CustomSpinner<V, M> editorComponent) {
		this.editorComponent = editorComponent;
		setupEditor(editorComponent);
	}

	@SuppressWarnings("unchecked")
	protected static <V, M extends SpinnerModeInterface> CustomSpinner<V, M>
	createEditor(SpinnerModel model) {
		CustomSpinner<V, M> customSpinner;
		// An up/down model gets an UpDownSpinner and any other model gets a plain CustomSpinner;
		// each goes through UIName.set with its own name.
		if (model instanceof AbstractUpDownSpinnerModel) {
			customSpinner = UIName.set(new UpDownSpinner<>((AbstractUpDownSpinnerModel)model),
					"CustomSpinnerComboBoxEditor.1");
		} else {
			customSpinner = UIName.set(new CustomSpinner<>(model), "CustomSpinnerComboBoxEditor.2");
		}
		return customSpinner;
	}

	protected void setupEditor(CustomSpinner<V, M> customSpinner) {
		// The empty border means no spinner border is drawn inside the combo box.
		customSpinner.setBorder(BorderFactory.createEmptyBorder());
		customSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				if (!eventController.busy()) {
					fireActionPerformed();
				}
			}
		});
	}

	@Override
	public CustomSpinner<V, M> getEditorComponent() {
		return editorComponent;
	}

	protected JFormattedTextField getTextField() {
		// Requires the spinner's editor to be a JSpinner.DefaultEditor; any other editor gives a
		// ClassCastException.
		return ((JSpinner.DefaultEditor) editorComponent.getEditor()).getTextField();
	}

	@Override
	public void setItem(Object value) {
		// A null item leaves the spinner's value unchanged.
		if (value == null) {
			return;
		}
		eventController.enter();
		((CustomSpinner)editorComponent).setValue(value);
		eventController.leave();
	}

	@Override
	public Object getItem() {
		return editorComponent.getValue();
	}

	@Override
	public void selectAll() {
		JTextField tf = getTextField();
		tf.selectAll();
		tf.requestFocus();
	}

	@Override
	public void addActionListener(ActionListener listener) {
		listenerList.add(listener);
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		listenerList.remove(listener);
	}

	protected void fireActionPerformed() {
		int modifiers = 0;
		// Modifiers are copied from the AWT event being dispatched, so a key or mouse press with
		// Shift held passes on the Shift mask. Outside event dispatch, or for other event types,
		// they are 0.
		AWTEvent currentEvent = EventQueue.getCurrentEvent();
		if (currentEvent instanceof InputEvent) {
			modifiers = ((InputEvent)currentEvent).getModifiers();
		} else if (currentEvent instanceof ActionEvent) {
			modifiers = ((ActionEvent)currentEvent).getModifiers();
		}
		ActionEvent e = new ActionEvent(this,
										ActionEvent.ACTION_PERFORMED,
										null,
										EventQueue.getMostRecentEventTime(),
										modifiers);

		for (ActionListener actionListener : listenerList) {
			if (actionListener != null) {
				actionListener.actionPerformed(e);
			}
		}
	}
}
