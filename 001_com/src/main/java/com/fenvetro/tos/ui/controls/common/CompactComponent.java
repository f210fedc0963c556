/*
 * Lets a component switch between a normal and a compact display.
 */
package com.fenvetro.tos.ui.controls.common;

public interface CompactComponent {

	void setCompact(boolean compact);
}
