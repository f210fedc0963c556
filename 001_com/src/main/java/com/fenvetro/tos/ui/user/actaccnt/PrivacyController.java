/*
 * Keeps a toggle control and the privacy mode stored in the context descriptor in step. The
 * constructor copies the stored mode onto the toggle and then listens for clicks, and each click
 * writes the toggle's new state back. No listener on the property is registered here, so the owner
 * must call update when the mode changes elsewhere.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PrivacyController implements ActionListener {
	public PrivacyController(ContextDescriptor cd, Toggle toggle) {
		this.cd = cd;
		this.toggle = toggle;
		// The toggle is set from the stored mode before this controller starts listening for its
		// actions.
		update();
		toggle.addActionListener(this);
	}

	public void update() {
		toggle.setOn(PrivacyModeProperty.KEY.isPrivacy(cd));
	}

	public void actionPerformed(ActionEvent e) {
		PrivacyModeProperty.KEY.setPrivacy(cd, toggle.isOn());
	}

	// ---------------------------- constants ----------------------------

	public static final String PRIVACY_TOGGLE_TEXT = LocalizerHook.getString_u("userbase.actaccnt.PrivacyToggle.PrivacyToggleText", "Privacy");

	// ----------------------------------- private fields -----------------------------

	private final ContextDescriptor cd;
	private final Toggle toggle;
}
