/*
 * Keeps an ordered list of components, each paired with a divider at the same index, and tells
 * listeners after each add, remove or clear. Expandable components share one action listener. A
 * toggle to collapsed stores the component's current height and shrinks it to its preferred size,
 * and a toggle to expanded restores the stored height. Hit tests and size queries walk both lists
 * together by index and skip invisible components. A component that still has a parent is taken
 * from it first, and its stored height is put back afterwards.
 */
package com.fenvetro.tos.ui.user.util.multisplit;

import com.fenvetro.tos.gui.widgets.Expandable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiSplitPaneModel {

	private final List<MultiSplitPaneDivider> dividers;
	private final List<Component> components;
	private final List<MultiSplitPaneModelListener> listeners;
	/**
	 * Shared by every Expandable component added here and detached again in remove(int).
	 */
	private final ActionListener dropDownActionListener;
	/**
	 * Heights saved for collapsed components. An entry is dropped on expand, on remove and on
	 * clear.
	 */
	private final Map<Component, Integer> expandedHeights = new HashMap<>();

	public MultiSplitPaneModel() {
		dividers = new ArrayList<>();
		components = new ArrayList<>();
		// Copy-on-write lets a listener add or remove listeners while a fire loop is iterating,
		// without a ConcurrentModificationException.
		listeners = new CopyOnWriteArrayList<>();
		dropDownActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Events with the command "DetachGadget" are ignored. Any other event toggles the
				// size.
				if (!e.getActionCommand().equals("DetachGadget")) {
					Component component = (Component) e.getSource();
					// Collapse is true when the component reports itself not expanded at the time
					// the event arrives.
					onDropDownAction(component, !((Expandable) component).isExpanded());
				}
			}
		};
	}

	/**
	 * Because dividers and components share indices, a hidden component's divider is never hit.
	 * Returns the first match, or null.
	 */
	MultiSplitPaneDivider dividerAt(int x, int y) {
		for (int i = 0; i < dividers.size(); i++) {
			if (components.get(i).isVisible()) {
				MultiSplitPaneDivider divider = dividers.get(i);
				if (divider.getBounds().contains(x, y)) {
					return divider;
				}
			}
		}
		return null;
	}

	public void add(Component comp) {
		add(comp, -1);
	}

	public void add(Component comp, int idx) {
		Container parent = comp.getParent();
		if (parent != null) {
			// The height is read before parent.remove and put back after it. setExpandedHeight
			// keeps it only for a collapsed Expandable.
			Integer expandedSize = getExpandedHeight(comp);
			parent.remove(comp);
			if (expandedSize != null) {
				setExpandedHeight(comp, expandedSize);
			}
		}
		// -1 means append. Any other index goes straight to List.add, which throws outside
		// 0..size.
		if (idx == -1) {
			idx = components.size();
		}
		// The divider is inserted at the same index as its component so the two lists stay
		// aligned.
		dividers.add(idx, new MultiSplitPaneDivider(comp));
		components.add(idx, comp);

		// A zero-height component gets its preferred size so it takes space in getPreferredSize.
		if (comp.getHeight() == 0) {
			comp.setSize(comp.getPreferredSize());
		}

		if (comp instanceof Expandable) {
			((Expandable) comp).addActionListener(dropDownActionListener);
		}
		fireComponentAdded(comp, idx);
	}

	private void onDropDownAction(Component comp, boolean collapse) {
		if (collapse) {
			// Example: a 300-pixel-high component with a 20-pixel preferred height stores 300 and
			// becomes 20 high.
			expandedHeights.put(comp, comp.getSize().height);
			comp.setSize(comp.getPreferredSize());
		} else {
			// If no height was stored, expanding falls back to the preferred height. The width is
			// kept.
			Integer expandedHeight = expandedHeights.remove(comp);
			if (expandedHeight == null) {
				expandedHeight = comp.getPreferredSize().height;
			}
			comp.setSize(new Dimension(comp.getWidth(), expandedHeight));
		}
	}

	public void remove(int index) {
		// An empty list is a no-op. Any other out-of-range index throws from List.get.
		if (components.isEmpty())
			return;
		Component comp = components.get(index);
		dividers.remove(index);
		components.remove(index);
		expandedHeights.remove(comp);
		if (comp instanceof Expandable) {
			((Expandable) comp).removeActionListener(dropDownActionListener);
		}
		fireComponentRemoved(index);
	}

	public void remove(Component component) {
		int idx = components.indexOf(component);
		if (idx != -1) {
			remove(idx);
		}
	}

	public void clear() {
		components.clear();
		dividers.clear();
		expandedHeights.clear();
		fireComponentsCleared();
	}

	public List<Component> getComponents() {
		// Returns a copy, so callers cannot reorder or edit the model's list.
		return new ArrayList<>(components);
	}

	public void setExpandedHeight(Component comp, int height) {
		if (comp instanceof Expandable && !((Expandable) comp).isExpanded()) {
			expandedHeights.put(comp, height);
		}
	}

	public Integer getExpandedHeight(Component comp) {
		return expandedHeights.get(comp);
	}

	public List<MultiSplitPaneDivider> getDividersIn(Rectangle r) {
		List<MultiSplitPaneDivider> res = new ArrayList<>(dividers.size());
		for (int i = 0; i < dividers.size(); i++) {
			if (components.get(i).isVisible()) {
				MultiSplitPaneDivider divider = dividers.get(i);
				if (r.intersects(divider.getBounds())) {
					res.add(divider);
				}
			}
		}
		return res;
	}

	public MultiSplitPaneDivider getDividersAt(Point p) {
		if(p != null) {
			for (int i = 0; i < dividers.size(); i++) {
				if (components.get(i).isVisible()) {
					MultiSplitPaneDivider divider = dividers.get(i);
					if (divider.getBounds().contains(p)) {
						return divider;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Sets the bounds of the divider owned by comp. Returns false if comp has none.
	 */
	public boolean moveDividerAfter(Component comp, Rectangle r) {
		for (MultiSplitPaneDivider divider : dividers) {
			if (divider.getOwner() == comp) {
				divider.setBounds(r);
				return true;
			}
		}
		return false;
	}

	public void setComponentIndex(Component comp, int newIdx) {
		int idx = components.indexOf(comp);
		// newIdx is checked against the size before removal. With 3 components, moving index 0 to
		// 2 removes it, leaving 2, and then appends it at index 2.
		if (idx == -1 || idx == newIdx || newIdx < 0 || newIdx >= components.size())
			return;
		// Listeners see componentRemoved and then componentAdded, not a single move event.
		remove(idx);
		add(comp, newIdx);
	}

	/**
	 * Height is the sum of visible heights plus their dividers' heights, and width is the widest
	 * visible component. Example: components 100 and 50 high with 5-pixel dividers give 160.
	 */
	public Dimension getPreferredSize() {
		Dimension dim = new Dimension();
		for (int i = 0; i < components.size(); i++) {
			Component component = components.get(i);
			if (component.isVisible()) {
				dim.height += component.getHeight();
				dim.width = Math.max(dim.width, component.getWidth());
				dim.height += dividers.get(i).getBounds().getHeight();
			}
		}
		return dim;
	}

	public void addListener(MultiSplitPaneModelListener listener) {
		listeners.add(listener);
	}

	public void removeListener(MultiSplitPaneModelListener listener) {
		listeners.remove(listener);
	}

	private void fireComponentAdded(Component component, int idx) {
		for (MultiSplitPaneModelListener listener : listeners) {
			listener.componentAdded(component, idx);
		}
	}

	private void fireComponentRemoved(int idx) {
		for (MultiSplitPaneModelListener listener : listeners) {
			listener.componentRemoved(idx);
		}
	}

	private void fireComponentsCleared() {
		for (MultiSplitPaneModelListener listener : listeners) {
			listener.componentsCleared();
		}
	}

	public int indexOf(Component component) {
		return components.indexOf(component);
	}

	public Component getLastComponent() {
		return components.isEmpty() ? null : components.get(components.size() - 1);
	}
}
