/*
 * Swing panel base whose subclasses report a layout size, which MarginGroupsLayout reads to share
 * height among panels.
 */
package com.fenvetro.tos.ui.user.margingroups;

import java.awt.Dimension;

import javax.swing.JPanel;

public abstract class AbstractMarginPanel extends JPanel {

	public abstract Dimension getLayoutSize();
}
