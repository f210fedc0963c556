package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.user.util.CellPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * FlexGridLayout is responsible for arranging components for a <code>FlexGridPane</code>.
 * It keeps a name <code>String</code> for each component added to the grid. They are used
 * in order to communicate with the <code>FlexGridPane</code>. If no name is provided an
 * <code>IllegalArgumentException</code> is thrown.
 *
 */
public class FlexGridLayout implements LayoutManager {

	private static final DropdownAdjustmentVisitor DROPDOWN_LAYOUT = new DropdownAdjustmentVisitor();
	private static final LayoutVisitor NODE_LAYOUT = new LayoutNodeVisitor();
	private static final LayoutVisitor COMPONENTS_LAYOUT = new LayoutComponentsVisitor();
	/**
	 * The model is repaired at most once per layout. If it is still invalid after that, layout
	 * goes ahead on it anyway.
	 */
	private static final int MAX_MODEL_FIX_COUNT = 1;

	/**
	 * Insertion order is kept, so components() and name lookups follow the order in which
	 * components were added. Reusing a name replaces its mapping.
	 */
	private final Map<String, Component> childMap = new LinkedHashMap<>(); // map: name of the component -> potential child component

	private FlexGridPane flexGridPane; // the associated flexGridPane (the layout is private for it)

	public FlexGridLayout(FlexGridPane flexGridPane) {
		this.flexGridPane = flexGridPane;
	}

	//  -------------------------- Layout interface --------------------------

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// Every child must be added with a String name, since leaves find their components by
		// name.
		if (name == null) {
			throw new IllegalArgumentException("name not specified");
		}
		childMap.put(name, comp);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		if (comp != null) {
			for (Iterator iterator = childMap.entrySet().iterator(); iterator.hasNext(); ) {
				Map.Entry<String, Component> entry = (Map.Entry<String, Component>) iterator.next();
				if (comp == entry.getValue()) {
					// The loop breaks right after removing from the map directly. Continuing the
					// iteration would throw ConcurrentModificationException.
					childMap.remove(entry.getKey());
					break;
				}
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		assert parent == flexGridPane;
		Dimension size = flexGridPane.getModel().preferredSize(flexGridPane);
		return sizeWithInsets(parent, size);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		assert parent == flexGridPane;
		Dimension size = flexGridPane.getModel().minimumSize(flexGridPane);
		return sizeWithInsets(parent, size);
	}

	@Override
	public void layoutContainer(Container parent) {
		assert parent == flexGridPane;

		// obtains boundaries
		Insets insets = flexGridPane.getInsets();
		Dimension size = flexGridPane.getSize();
		int width = size.width - insets.left - insets.right;
		// Width and height go negative when the insets exceed the pane size.
		int height = size.height - insets.top - insets.bottom;
		Rectangle bounds = new Rectangle(insets.left, insets.top, width, height);

		boolean checkRequired = true;
		int fixCount = 0;
		// Runs checkModel, then at most one tryFixModel, then checkModel again.
		while (checkRequired) {
			try {
				// check the integral model state
				flexGridPane.getModel().checkModel();
				// all was fine, go out of the loop
				checkRequired = false;
			} catch (InvalidModelException e) {
				if (fixCount < MAX_MODEL_FIX_COUNT) {
					// perform model fixing for bad model
					flexGridPane.getModel().tryFixModel(flexGridPane);
					fixCount++;
				} else {
					// too many fixing attempts, give up
					checkRequired = false;
				}
			}
		}
		// Layout the model inside of the component.
		flexGridPane.getModel().layout(DROPDOWN_LAYOUT, flexGridPane, bounds);
		flexGridPane.getModel().layout(NODE_LAYOUT, flexGridPane, bounds);
		flexGridPane.getModel().layout(COMPONENTS_LAYOUT, flexGridPane, bounds);
	}

	/**
	 * Obtains the <code>Component</code> associated with the name, or <code>null</code>
	 * if a match is not found.
	 */
	public Component getComponent(String name) {
		return childMap.get(name);
	}

	public String getNameByComponent(Component c) {
		for (Map.Entry<String, Component> entry : childMap.entrySet()) {
			if (entry.getValue() == c) {
				return entry.getKey();
			}
		}
		return null;
	}

	public String getNameByCell(CellPanel cell) {
		for (Map.Entry<String, Component> entry : childMap.entrySet()) {
			// This assumes every child is a CellPanel.CellComponent; any other child throws
			// ClassCastException.
			CellPanel.CellComponent component = (CellPanel.CellComponent) entry.getValue();
			if (component.getCellPanel() == cell) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** Obtains all the <code>Component</code>s associated with the <code>FlexGridPane</code>. */
	public Collection<Component> components() {
		// This is a read-only view that reflects later adds and removals.
		return Collections.unmodifiableCollection(childMap.values());
	}

	void fillSynchronizedState(Collection<String> leafNames, Collection<Component> componentsToRemove,
		Collection<String> namesToAdd)
	{
		// With keys {a, b, c} and leafNames {b, c, d}, the component of a is marked for removal
		// and d is marked to add. Both output collections are cleared first.
		Set<String> oldLeafNames = new HashSet<>(childMap.keySet());
		oldLeafNames.removeAll(leafNames);
		componentsToRemove.clear();
		for (String oldLeafName : oldLeafNames) {
			componentsToRemove.add(childMap.get(oldLeafName));
		}
		namesToAdd.clear();
		namesToAdd.addAll(leafNames);
		namesToAdd.removeAll(childMap.keySet());
	}

	// ------------------------- private helper methods -------------------------

	/**
	 * Returns the specified size accounting for the given <code>Container</code> insets.
	 */
	private static Dimension sizeWithInsets(Container parent, Dimension size) {
		Insets insets = parent.getInsets();
		// This adds the insets back onto the model size. A 200x100 model with insets of 5 on every
		// side gives 210x110.
		int width = size.width + insets.left + insets.right;
		int height = size.height + insets.top + insets.bottom;
		return new Dimension(width, height);
	}

}
