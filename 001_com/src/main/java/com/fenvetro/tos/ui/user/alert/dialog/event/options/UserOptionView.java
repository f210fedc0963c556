/*
 * Base for a Swing view of one receiver option, typed by the component it shows. configure loads
 * receivers into the view, updateRequest writes the view's state back, and onShow passes
 * getUserNames to the context's event alert validator when there is one.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event.options;

import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.EventAlertValidator;

import java.util.List;

import javax.swing.JComponent;

public abstract class UserOptionView <T extends JComponent>{
	protected final T content;

	/**
	 * createContent runs inside this superclass constructor, before any subclass field
	 * initializers, so it must not depend on subclass fields.
	 */
	protected UserOptionView() {
		content = createContent();
	}

	public abstract void updateRequest(CreateAlertReceiversRequest request);

	public abstract void configure(List<AlertReceiver> configuredReceivers);

	public void onShow(ContextDescriptor cd) {
		EventAlertValidator validator = AlertEditorValidator.getValidatorOfType(EventAlertValidator.class, cd);
		if (validator != null)
			validator.setUserNames(getUserNames());
	}

	public T getContent() {
		return content;
	}

	protected abstract boolean span();

	protected abstract String getUserNames();

	protected abstract T createContent();
}
