/*
 * Shows a seminar with undefined status the same way as an archived one, except that no action
 * button is created.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import javax.swing.AbstractButton;

class UndefinedSeminarPanel extends ArchivedSeminarPanel {

	UndefinedSeminarPanel(ContextDescriptor cd, SeminarInfo seminarInfo) {
		super(cd, seminarInfo);
	}

	@Override
	protected AbstractButton createButton() {
		return null;
	}
}
