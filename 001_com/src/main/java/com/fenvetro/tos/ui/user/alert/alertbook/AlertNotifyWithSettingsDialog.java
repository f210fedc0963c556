/*
 * A dialog that edits the notification settings of one alert. It builds a settings panel and an
 * always-expanded drop-down over a StandaloneAlertNotifyWithModel, and wraps them in an OK/Cancel
 * content pane. OK saves through the model, while Cancel or closing the window detaches the
 * model's context descriptor. Each path ends in dispose, which detaches the panel's descriptor.
 */
package com.fenvetro.tos.ui.user.alert.alertbook;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.controls.panel.dialog.DefaultDialogContentPane;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithDropDown;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotifyWithPanel;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;

public class AlertNotifyWithSettingsDialog extends PreconfiguredDialog {

	private static final long serialVersionUID = 2002201676444426372L;

	private final DialogContentPane contentPane;

	private final StandaloneAlertNotifyWithModel model;

	private final ContextDescriptor cd;

	private final ContextDescriptor cdForModel;

	private final AlertData alert;

	public AlertNotifyWithSettingsDialog(final ContextDescriptor cd, final AlertData alert) {
		// Two descriptors are built from the caller's one: the panel uses the first and the model
		// the second, and each is detached on its own path.
		this.cd = new ContextDescriptor(cd);
		this.alert = alert;
		this.cdForModel = new ContextDescriptor(cd);
		this.model = new StandaloneAlertNotifyWithModel(cdForModel, null);

		AlertNotifyWithPanel panel = UIName.set(
				new AlertNotifyWithPanel(this.cd, model), "AlertNotifyWithSettingsDialog.1");
		AlertNotifyWithDropDown dropDown = (AlertNotifyWithDropDown) UIName.set(
				new StandaloneAlertNotifyWithDropDown(model, Collections.singletonList(panel)), "AlertNotifyWithSettingsDialog.2");

		contentPane = (DialogContentPane) UIName.set(new DefaultDialogContentPane(dropDown), "AlertNotifyWithSettingsDialog.3");
		// Both buttons share one handler, which tells them apart by event source.
		contentPane.getOkButton().addActionListener(this::actionPerformed);
		contentPane.getCancelButton().addActionListener(this::actionPerformed);

		setContentPane(contentPane);
		setResizable(false);

		// The alert is handed to the model only after the panel and drop-down have been attached
		// to it.
		model.setAlert(alert);

		// Closing from the window frame is treated like Cancel for the model's descriptor.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				detachModelContextDescriptor();
			}
		});
	}

	/**
	 * For example, pressing OK calls model.save(alert) and then dispose(). Pressing Cancel
	 * detaches cdForModel first and then calls dispose().
	 */
	private void actionPerformed(final ActionEvent e) {
		if (e.getSource() == contentPane.getOkButton()) {
			// if save data
			model.save(alert);
		} else {
			// cancel - discard changes
			detachModelContextDescriptor();
		}
		dispose();
	}

	private void detachModelContextDescriptor() {
		cdForModel.detachFromParent();
	}

	/**
	 * Every way of closing the dialog reaches this method, so the panel's descriptor is detached
	 * once the window is released.
	 */
	@Override
	public void dispose() {
		super.dispose();
		cd.detachFromParent();
	}
}
