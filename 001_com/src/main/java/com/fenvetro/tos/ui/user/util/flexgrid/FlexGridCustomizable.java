package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.user.gadgets.GadgetType;

import java.awt.Component;
import java.awt.Dimension;

/**
 * The flex grid that is able to customize itself.
 *
 */
public interface FlexGridCustomizable {

	/**
	 * Returns state help to perform flexible grid customization.
	 * @param leafComponent the leaf component to perform customization for.
	 * @param d the current component size.
	 * @return the state of the <code>leafComponent</code>.
	 */
	public CustomizeState getCustomizeState(Component leafComponent, Dimension d);

	/**
	 * Adds a new leaf next to the specified <code>leafComponent</code>.
	 * @param leafComponent the leaf component to add to.
	 * @param dir the direction.
	 * @param type the type of component to add.
	 */
	public void addLeaf(Component leafComponent, DynamicFlexGridPane.Direction dir, GadgetType type);

	/**
	 * Removes the <code>leafComponent</code>.
	 * @param leafComponent the leaf component to remove.
	 */
	public void removeLeaf(Component leafComponent);
}
