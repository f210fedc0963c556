/*
 * A popup menu that puts its items in a vertically scrolling panel, so a long list can be capped
 * to a number of visible rows. The add and remove overrides send every item to the inner
 * container. That container sits in a scroll pane, which is the popup's only direct child. When
 * the popup is shown, the container is appended to the menu selection path. Its sub-element list
 * then lets the selection manager reach the items inside the scroll pane.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.OptionalInt;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.Scrollable;

public final class ScrollablePopupMenu extends JPopupMenu {
	private final ScrollableContainer container;

	public ScrollablePopupMenu() {
		// Zero rows means no height cap; see getPreferredScrollableViewportSize.
		this(0);
	}

	public ScrollablePopupMenu(int rowCount) {
		this(null, rowCount);
	}

	public ScrollablePopupMenu(String label, int rowCount) {
		super(label);

		container = new ScrollableContainer(rowCount);

		JScrollPane scrollPane = UIName.set(new JScrollPane(container), "ScrollablePopupMenu.1");
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// super.add is needed here because this class's own add routes components into the
		// container instead of the popup.
		super.add(scrollPane);
	}

	public void setMaxRowCount(int rowCount) {
		container.setMaxRowCount(rowCount);
	}

	@Override
	public Component add(Component c) {
		return container.add(c);
	}

	@Override
	public JMenuItem add(JMenuItem menuItem) {
		container.add(menuItem);
		return menuItem;
	}

	@Override
	public void remove(int index) {
		container.remove(index);
	}

	@Override
	public void removeAll() {
		container.removeAll();
	}

	@Override
	public void remove(Component component) {
		container.remove(component);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Runs after super.setVisible, so the container is appended to the path the popup has just
		// set up; hiding leaves the path untouched.
		if (b)
			appendPath(MenuSelectionManager.defaultManager().getSelectedPath(), container);
	}

	public static void appendPath(MenuElement[] currentPath, MenuElement toAppend) {
		// Copies the current path into an array one slot longer and puts the new element last, so
		// a path of three elements becomes four.
		MenuElement[] newPath = new MenuElement[currentPath.length + 1];
		System.arraycopy(currentPath, 0, newPath, 0, currentPath.length);
		newPath[currentPath.length] = toAppend;
		MenuSelectionManager.defaultManager().setSelectedPath(newPath);
	}

	private final class ScrollableContainer extends JPanel implements SeahorseMenu, Scrollable {
		private int maxRowCount;

		public ScrollableContainer(int maxRowCount) {
			super(new VerticalLineLayout());
			this.maxRowCount = maxRowCount;
		}

		public void setMaxRowCount(int maxRowCount) {
			this.maxRowCount = maxRowCount;
		}

		@Override
		public MenuElement[] getSubElements() {
			// Only children that are menu elements are reported, so plain components added through
			// add(Component) are not part of the manager's navigation.
			return Arrays.stream(getComponents())
				.filter(MenuElement.class::isInstance)
				.toArray(MenuElement[]::new);
		}

		@Override
		public Component getComponent() {
			return this;
		}

		/**
		 * The container does nothing with events that the manager routes to it, and it ignores
		 * selection changes too.
		 */
		@Override
		public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
		}

		@Override
		public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
		}

		@Override
		public void menuSelectionChanged(boolean isIncluded) {
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			// Height is capped at maxRowCount times the tallest child's preferred height, but only
			// when maxRowCount is positive and there is a child. For example, 10 rows of at most
			// 20 px cap a 600 px list to 200 px, while the width stays as preferred.
			Dimension preferredSize = getPreferredSize();
			if (maxRowCount > 0)
				rowHeight()
					.ifPresent(rowHeight -> preferredSize.height = Math.min(preferredSize.height, maxRowCount * rowHeight));
			return preferredSize;
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// One scroll step is the height of the tallest child, or 1 pixel when the container is
			// empty.
			return rowHeight().orElse(1);
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return visibleRect.height;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// Tracking the viewport width, together with the horizontal bar set to never show,
			// keeps items as wide as the popup; not tracking height lets the list scroll
			// vertically.
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}

		/**
		 * The largest child preferred height is used as the row height, so rows of mixed height
		 * are all counted at the tallest.
		 */
		private OptionalInt rowHeight() {
			return Arrays.stream(getComponents())
				.mapToInt(c -> c.getPreferredSize().height)
				.max();
		}

		public Component getInvoker() {
			return ScrollablePopupMenu.this.getInvoker();
		}
	}
}
