/*
 * Scrollable column panel whose reported widths are capped by the inner width of the enclosing
 * sheet panel. Because it follows the viewport width but not its height, a vertical scrollbar can
 * appear when the minimum heights do not fit.
 */
package com.fenvetro.tos.ui.user.qsheet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Stacks its visible components vertically, scaling each height between its minimum
 * and preferred size so that the whole stack fits the available height.
 */
public class StandardModePanel extends JPanel implements Scrollable {

	/**
	 * Scroll steps in pixels, returned for every orientation and direction.
	 */
	public static final int UNIT_INCREMENT = 5;
	public static final int BLOCK_INCREMENT = 25;

	private final JPanel sheetPanel;

	StandardModePanel(JPanel sheetPanel) {
		this.sheetPanel = sheetPanel;
	}

	@Override
	public void doLayout() {
		int width = getWidth();
		int totalHeight = getHeight();
		int minimumHeight = getMinimumSize().height;
		int preferredHeight = getPreferredSize().height;
		double delta;
		// delta is the fraction of each child's extra preferred height that gets used. For
		// example, with a minimum of 100, a preferred height of 300 and 200 available, delta is
		// 0.5, so a child with a minimum of 40 and a preferred height of 80 gets 60.
		if (totalHeight >= preferredHeight)
			delta = 1.0;
		else if (totalHeight <= minimumHeight)
			delta = 0.0;
		else
			delta = (double) (totalHeight - minimumHeight) / (preferredHeight - minimumHeight);
		int currentHeight = 0;
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				int currentMinimumHeight = c.getMinimumSize().height;
				int height = (int) (currentMinimumHeight + delta * (c.getPreferredSize().height - currentMinimumHeight));
				// Each height is clipped to the space left, so the stack never runs past the
				// bottom edge. Once that space is used up, later children get a height of 0.
				c.setBounds(0, currentHeight, width, Math.min(height, totalHeight - currentHeight));
				// Advances by the height actually set after clipping, not by the computed height.
				currentHeight += c.getHeight();
			}
		}
	}

	@Override
    public Dimension getPreferredSize() {
		int width = 0;
		int height = 0;
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				Dimension preferredSize = c.getPreferredSize();
				width = Math.max(width, preferredSize.width);
				height += preferredSize.height;
			}
		}
		// The height is the sum of the visible children's preferred heights, and the width is the
		// widest child, capped.
		return new Dimension(getCorrectWidth(width), height);
	}

	@Override
    public Dimension getMinimumSize() {
		int width = 0;
		int height = 0;
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				Dimension minimumSize = c.getMinimumSize();
				width = Math.max(width, minimumSize.width);
				height += minimumSize.height;
			}
		}
		return new Dimension(getCorrectWidth(width), height);
	}

	private int getCorrectWidth(int width) {
		// Subtracts twice each inset plus one from the sheet panel width. For example, a width of
		// 500 with left 2 and right 3 gives 500 - (4 + 6 + 1) = 489.
		int parentWidth = sheetPanel.getWidth();
		Insets insets = sheetPanel.getInsets();
		if (insets != null)
			parentWidth -= insets.left * 2 + insets.right * 2 + 1;
		return Math.min(parentWidth, width);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return UNIT_INCREMENT;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return BLOCK_INCREMENT;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Tracking the viewport width stretches the panel across the viewport. Not tracking its
		// height lets the content scroll vertically.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

}
