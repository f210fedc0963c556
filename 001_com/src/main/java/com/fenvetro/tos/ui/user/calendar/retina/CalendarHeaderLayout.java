/*
 * Sizes and positions a header's child components so each one lines up with a cell of a date
 * area's grid. When vertical is true, children are stacked to match grid rows; otherwise they sit
 * side by side to match grid columns. Preferred and minimum sizes add up the children's sizes
 * along the layout axis and take the largest size across it. Placement ignores the children's own
 * sizes and uses the grid cell sizes, read from the date area on each layout pass, so the header
 * follows the grid whenever the container is laid out again.
 */
package com.fenvetro.tos.ui.user.calendar.retina;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.GridRow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class CalendarHeaderLayout implements LayoutManager {

	/**
	 * Selects the axis: true follows grid rows from top to bottom, false follows grid columns from
	 * left to right.
	 */
	private final boolean vertical;
	private final DefaultDateArea dateArea;
	
	public CalendarHeaderLayout(DefaultDateArea dateArea, boolean vertical) {
		this.vertical = vertical;
		this.dateArea = dateArea;
	}
	
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// Example for a horizontal layout: children with preferred sizes 50x20 and 70x30 give a
		// width of 120 and a height of 30.
		if (vertical) {
			int maxWidth = 0;
			int components = parent.getComponentCount();
			int height = 0;
			for (int i = 0; i < components; i++) {
				if (parent.getComponent(i).getPreferredSize().width > maxWidth)
					maxWidth = parent.getComponent(i).getPreferredSize().width;
				height += parent.getComponent(i).getPreferredSize().height;
			}
			return new Dimension(maxWidth, height);
		} else {
			int maxHeight = 0;
			int components = parent.getComponentCount();
			int width = 0;
			for (int i = 0; i < components; i++) {
				if (parent.getComponent(i).getPreferredSize().height > maxHeight)
					maxHeight = parent.getComponent(i).getPreferredSize().height;
				width += parent.getComponent(i).getPreferredSize().width;
			}
			return new Dimension(width, maxHeight);
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		if (vertical) {
			int maxWidth = 0;
			int components = parent.getComponentCount();
			int height = 0;
			for (int i = 0; i < components; i++) {
				if (parent.getComponent(i).getMinimumSize().width > maxWidth)
					maxWidth = parent.getComponent(i).getMinimumSize().width;
				height += parent.getComponent(i).getMinimumSize().height;
			}
			return new Dimension(maxWidth, height);
		} else {
			int maxHeight = 0;
			int components = parent.getComponentCount();
			int width = 0;
			for (int i = 0; i < components; i++) {
				if (parent.getComponent(i).getMinimumSize().height > maxHeight)
					maxHeight = parent.getComponent(i).getMinimumSize().height;
				width += parent.getComponent(i).getMinimumSize().width;
			}
			return new Dimension(width, maxHeight);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int componentCount = parent.getComponentCount();
		// Children are matched to grid cells by index. Layout is therefore skipped, leaving any
		// earlier bounds in place, when there are no children or when their count differs from the
		// number of rows or columns.
		if ((componentCount == 0) || (componentCount != getCells().length)) {
			return;
		}
		int realWidth = parent.getSize().width - (insets.left + insets.right);
		int realHeight = parent.getSize().height - (insets.top + insets.bottom);
		
		int x = insets.left;
		int y = insets.top;
		GridRow[] cells = getCells();
		if (vertical) {
			for (int i = 0; i < componentCount; i++) {
				// Each child spans its cell size plus one pixel, and the next child starts right
				// where it ends.
				parent.getComponent(i).setBounds(x, y, realWidth, cells[i].getSize() + 1);
				y += cells[i].getSize() + 1;
			}
		} else {
			for (int i = 0; i < componentCount; i++) {
				// Example: with column sizes 100 and 120 and a left inset of 0, the children get x
				// 0 with width 101, then x 101 with width 121.
				parent.getComponent(i).setBounds(x, y, cells[i].getSize() + 1, realHeight);
				x += cells[i].getSize() + 1;
			}			
		}
	}

	/**
	 * Returns the grid rows or the grid columns for the chosen axis; the date grid hands back both
	 * as GridRow arrays.
	 */
	private GridRow[] getCells() {
		if (vertical) {
			return dateArea.getDateGrid().getRows();
		} else {
			return dateArea.getDateGrid().getColumns();
		}
	}
}
