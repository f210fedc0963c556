/*
 * Wraps a view so that a trailing icon fills whatever vertical space the view leaves below itself.
 * wrap adds the view and then the icon to a panel and installs WrapLayoutManager, which holds
 * direct references to both. The layout puts the view at the top at full width and its preferred
 * height, and gives the icon the rest of the height. Preferred and minimum sizes come only from
 * the view plus insets, so the icon never enlarges the container. When the view is Scrollable, the
 * wrapper forwards the scrolling calls to it, so a scroll pane treats the wrapper like the view.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;

class ViewWithTrailingIcon extends JPanel {
	static JComponent wrap(JComponent view, JComponent trailingIcon) {
		JComponent wrapper = view instanceof Scrollable ?
				new ScrollableView((Scrollable) view) : UIName.set(new ViewWithTrailingIcon(), "ViewWithTrailingIcon.1");
		wrapper.add(view);
		wrapper.add(trailingIcon);
		wrapper.setLayout(new WrapLayoutManager(view, trailingIcon));
		return wrapper;
	}

	private ViewWithTrailingIcon() {
		// A null layout manager is set here; wrap replaces it with WrapLayoutManager after both
		// children are added.
		super(null);
	}

	private static class ScrollableView extends ViewWithTrailingIcon implements Scrollable {
		private final Scrollable scrollable;

		ScrollableView(Scrollable scrollable) {
			this.scrollable = scrollable;
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return scrollable.getPreferredScrollableViewportSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return scrollable.getScrollableUnitIncrement(visibleRect, orientation, direction);
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return scrollable.getScrollableBlockIncrement(visibleRect, orientation, direction);
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// Tracking becomes true when the wrapper is narrower than its parent: a preferred
			// width of 300 inside a 500-wide viewport makes the viewport stretch the wrapper to
			// 500.
			return scrollable.getScrollableTracksViewportWidth() || (getParent() != null &&
					getPreferredSize().width < getParent().getWidth());
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return scrollable.getScrollableTracksViewportHeight() || (getParent() != null &&
					getPreferredSize().height < getParent().getHeight());
		}
	}

	/**
	 * Layout does not use the container's child list; it uses only the two components passed in.
	 */
	private static class WrapLayoutManager implements LayoutManager {
		private Component view;
		private Component placeholder;

		private WrapLayoutManager(Component view, Component placeholder) {
			if (view == null || placeholder == null) {
				throw new IllegalArgumentException();
			}
			this.view = view;
			this.placeholder = placeholder;
		}

		@Override
		public void addLayoutComponent(String s, Component component) {
			// do nothing
		}

		@Override
		public void removeLayoutComponent(Component component) {
			// Only the matching reference is cleared, so layout no longer positions a component
			// that has been removed.
			if (view == component) {
				view = null;
			} else if (placeholder == component) {
				placeholder = null;
			}
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// An invisible view counts as 0x0, so only the insets remain.
			Dimension size = view.isVisible() ? view.getPreferredSize() : new Dimension();

			Insets insets = parent.getInsets();
			return new Dimension(
					size.width + insets.left + insets.right,
					size.height + insets.top + insets.bottom);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Dimension size = view.isVisible() ? view.getMinimumSize() : new Dimension();

			Insets insets = parent.getInsets();
			return new Dimension(
					size.width + insets.left + insets.right,
					size.height + insets.top + insets.bottom);
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
			int x = insets.left;
			int y = insets.top;
			int w = parent.getWidth() - insets.right - x;
			int h = parent.getHeight() - insets.bottom - y;

			// With an invisible view the preferred height is 0, so the icon receives the whole
			// inner area.
			Dimension viewPreferredSize = view.isVisible() ? view.getPreferredSize() : new Dimension();

			// With zero insets and a 200x100 parent, a view of preferred height 40 gets
			// (0,0,200,40) and the icon gets (0,40,200,60). A preferred height of 100 or more is
			// not less than h, so the view takes all 100 and the icon is collapsed to zero bounds
			// at the origin.
			if (viewPreferredSize.height < h) {
				view.setBounds(x, y, w, viewPreferredSize.height);
				placeholder.setBounds(x, y + viewPreferredSize.height, w, h - viewPreferredSize.height);
			} else {
				view.setBounds(x, y, w, h);
				placeholder.setBounds(0, 0, 0, 0);
			}
		}
	}
}
