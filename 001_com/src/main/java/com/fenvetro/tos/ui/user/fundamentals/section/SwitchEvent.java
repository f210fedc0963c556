/*
 * Event fired by a section panel; getSource narrows the inherited source to AbstractSectionPanel
 * for listeners.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import java.util.EventObject;

import net.jcip.annotations.Immutable;

@Immutable
public class SwitchEvent extends EventObject {
	public SwitchEvent(AbstractSectionPanel source) {
		super(source);
	}

	@Override
	public AbstractSectionPanel getSource() {
		return (AbstractSectionPanel) super.getSource();
	}
}
