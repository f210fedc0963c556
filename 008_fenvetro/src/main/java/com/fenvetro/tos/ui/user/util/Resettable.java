/*
 * Contract for objects that can be returned to a reset state through reset.
 */
package com.fenvetro.tos.ui.user.util;

public interface Resettable {
	void reset();
}
