package com.fenvetro.tos.ui.user.util.switcher;

/**
 * Interface for objects, which can switch between different views.
 */
public interface SwitchableView {

	/**
	 * Switches the view. The exact semantics is left to the implementations.
	 */
	public void switchView();

	/**
	 * Returns the index of currently selected view.
	 */
	public int getPosition();
}
