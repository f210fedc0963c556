package com.fenvetro.tos.ui.user.columns.util;

import javax.swing.Icon;

/**
 * Supplies an icon through getIcon each time one is needed.
 */
public interface IconGetter {

	/**
	 * Returns the icon.
	 *
	 * @return the icon.
	 */
	public Icon getIcon();

}
