/*
 * Names each combination of Ctrl, Alt and Shift that a shortcut can require, with a hint string
 * for display. getByKeyEvent reads the three modifier states of a key event and hands them to
 * find.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import java.awt.event.KeyEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum FuncKeyRequirement {

	CTRL_ALT_SHIFT	("Ctrl Alt Shift",	true, 	true, 	true),
	CTRL_SHIFT		("Ctrl Shift",		true, 	false,	true),
	CTRL_ALT		("Ctrl Alt",		true, 	true,	false),
	ALT_SHIFT		("Alt Shift",		false, 	true,	true),

	CTRL			("Ctrl",			true, 	false,	false),
	ALT				("Alt",				false, 	true,	false),
	SHIFT			("Shift",			false, 	false,	true)

	;
	
	private final String hint;
	
	private final boolean ctrl;
	private final boolean alt;
	private final boolean shift;

	FuncKeyRequirement (String hint, boolean ctrl, boolean alt, boolean shift) {
		this.hint = hint;
		this.ctrl = ctrl;
		this.alt = alt;
		this.shift = shift;
	}
	
	public boolean isCtrl() {
		return ctrl;
	}

	public boolean isAlt() {
		return alt;
	}

	public boolean isShift() {
		return shift;
	}

	public String getHint() {
		return hint;
	}

	static FuncKeyRequirement getByKeyEvent (KeyEvent keyEvent) {
		return find(keyEvent.isControlDown(), keyEvent.isAltDown(), keyEvent.isShiftDown());
	}
	
	/**
	 * The seven constants each hold a distinct non-empty flag set, so at most one matches. Ctrl
	 * and Shift down with Alt up yields CTRL_SHIFT, while all three false yields null.
	 */
	public static FuncKeyRequirement find (boolean ctrl, boolean alt, boolean shift) {
		for (FuncKeyRequirement req : values()) {
			if (req.ctrl == ctrl &&
				req.alt == alt &&
				req.shift == shift) {
				return req;
			}
		}

		return null;
	}

}
