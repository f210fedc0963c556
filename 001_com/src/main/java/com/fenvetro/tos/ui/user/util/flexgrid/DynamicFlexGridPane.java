/*
 * Extends the flex grid so leaves can be added and removed from the mouse or through
 * FlexGridCustomizable. Moving the mouse records the leaf whose edge band holds the pointer, and
 * painting draws the action icon there. A release that does not end a drag opens the factory's
 * popup menu for that leaf. Its add and remove actions change the split/leaf model tree and then
 * add or remove components under the leaf names. leafAtMenuSelection is set when the menu opens
 * and cleared after an action or a cancel.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The flex grid pane that is able add/remove new panes.
 * It should have a <code>ComponentFactory</code> that creates new panes.
 *
 */
public class DynamicFlexGridPane extends FlexGridPane implements FlexGridCustomizable {

	/**
	 * The possible direction to add a leaf.
	 */
	public enum Direction {
		/** New leaf at the left. */
		LEFT,
		/** New leaf at the right. */
		RIGHT,
		/** New leaf at the top. */
		TOP,
		/** New leaf at the bottom. */
		BOTTOM
	}

	/**
	 * With no factory set, prepareAction returns early and no menu opens.
	 */
	private ComponentFactory componentFactory = null;
	private Icon actionIcon = null;
	private Point mousePosition = new Point(-1, -1);
	private Leaf leafAtMousePosition = null;
	/**
	 * Holds the leaf captured when the menu opened, so later mouse moves that change
	 * leafAtMousePosition do not retarget the chosen action.
	 */
	private Leaf leafAtMenuSelection = null;
	/**
	 * Depth of the edge band that counts as an action area; it also serves as the icon's placement
	 * size.
	 */
	private int thresholdWidth;
	private int thresholdHeight;

	/**
	 * Creates a new instance.
	 * @param balanced the balancing flag passed to the super constructor.
	 */
	public DynamicFlexGridPane(boolean balanced) {
		super(balanced);
	}

	/**
	 * Assigns a component factory to creates the new leaf components.
	 * @param componentFactory the component factory.
	 */
	public void setComponentFactory(ComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
	}

	@Override
	protected void paintChildrenImpl(Graphics g, Rectangle clipRect) {
		super.paintChildrenImpl(g, clipRect);

		if (actionIcon != null && leafAtMousePosition != null && clipRect.contains(mousePosition)) {
			Rectangle bounds = leafAtMousePosition.getBounds();
			Point addPoint = new Point(-1, -1);
			// In the left or right band the icon sits on that edge, centred on the pointer's y but
			// clamped inside the leaf: with y=0, height=100, thresholdHeight=20 and mouse y=95,
			// max(85,0)=85 and then min(85,80)=80.
			if (mousePosition.x < bounds.x + thresholdWidth) {
				addPoint.setLocation(bounds.x,
						Math.min(
								Math.max(mousePosition.y - thresholdHeight / 2, bounds.y),
								bounds.y + bounds.height - thresholdHeight
						)
				);
			} else if (mousePosition.x > bounds.x + bounds.width - thresholdWidth) {
				addPoint.setLocation(bounds.x + bounds.width - thresholdWidth,
						Math.min(
								Math.max(mousePosition.y - thresholdHeight / 2, bounds.y),
								bounds.y + bounds.height - thresholdHeight
						)
				);
			} else if (mousePosition.y < bounds.y + thresholdHeight) {
				// The top and bottom bands centre the icon on the pointer's x without clamping; if
				// no band matches, addPoint stays at (-1,-1).
				addPoint.setLocation(mousePosition.x - thresholdWidth / 2, bounds.y);
			} else if (mousePosition.y > bounds.y + bounds.height - thresholdHeight) {
				addPoint.setLocation(mousePosition.x - thresholdWidth / 2, bounds.y + bounds.height - thresholdHeight);
			}
			if (clipRect.contains(addPoint)) {
				actionIcon.paintIcon(this, g, addPoint.x, addPoint.y);
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		saveMousePosition(e);
		// The leaf is looked up again on every move, and the repaint makes the icon follow the
		// pointer or vanish.
		leafAtMousePosition = getModel().inActionArea(mousePosition, new Point(thresholdWidth, thresholdHeight));
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		// Clearing the leaf during a drag hides the icon and keeps prepareAction from opening a
		// menu on release.
		leafAtMousePosition = null;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The drag state is read before the superclass handles the release, so a release that
		// finishes a drag opens no menu.
		boolean dragState = isDragUnderway();
		super.mouseReleased(e);
		if (!dragState) {
			prepareAction(e.getX(), e.getY());
		}
	}

	// ------------------- interface FlexGridCustomizable --------------------

	@Override
	public CustomizeState getCustomizeState(Component leafComponent, Dimension d) {
		Leaf leaf = findLeaf(leafComponent);
		// The first flag checks the height and the second the width against two minimum cells plus
		// a divider, e.g. 2*50+5=105. The third allows removal only when the leaf has a parent
		// split, so a lone root leaf cannot be removed.
		return new CustomizeState(
			d.height >= 2 * getMinCellSize() + getDividerSize(),
			d.width >= 2 * getMinCellSize() + getDividerSize(),
			leaf != null && leaf.getParent() != null
		);
	}

	@Override
	public void addLeaf(Component leafComponent, Direction dir, GadgetType type) {
		Leaf leaf = findLeaf(leafComponent);
		if (leaf != null) {
			addLeaf(leaf, dir, type);
		}
	}

	@Override
	public void removeLeaf(Component leafComponent) {
		Leaf leaf = findLeaf(leafComponent);
		if (leaf != null) {
			removeLeaf(leaf);
		}
	}


	// -------------------- private methods ----------------------

	private void saveMousePosition(MouseEvent evt) {
		mousePosition.setLocation(evt.getPoint());
	}

	private void prepareAction(int x, int y) {
		if (leafAtMousePosition == null || componentFactory == null) {
			return;
		}

		Rectangle bounds = leafAtMousePosition.getBounds();
		Direction direction = null;
		// Left and right are tested first, so a click in a corner resolves to a horizontal
		// direction.
		if (x < bounds.x + thresholdWidth) {
			direction = Direction.LEFT;
		} else if (x > bounds.x + bounds.width - thresholdWidth) {
			direction = Direction.RIGHT;
		} else if (y < bounds.y + thresholdHeight) {
			direction = Direction.TOP;
		} else if (y > bounds.y + bounds.height - thresholdHeight) {
			direction = Direction.BOTTOM;
		}
		final Direction dir = direction;

		ActionListener addAction = new MenuAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The action command must be the exact name of a GadgetType constant, or valueOf
				// throws IllegalArgumentException.
				handleAdd(dir, GadgetType.valueOf(e.getActionCommand()));
				update();
			}
		};

		ActionListener removeAction = new MenuAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleRemove();
				update();
			}
		};

		JPopupMenu popupMenu = componentFactory.createActionMenu(addAction, removeAction);
		popupMenu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				// A cancelled menu clears the selection; a chosen item clears it through update().
				leafAtMenuSelection = null;
			}
		});
		leafAtMenuSelection = leafAtMousePosition;
		popupMenu.show(this, x + thresholdWidth / 2, y);
	}

	private void handleAdd(Direction direction, GadgetType type) {
		if (leafAtMenuSelection != null) {
			addLeaf(leafAtMenuSelection, direction, type);
		}
	}

	private void addLeaf(Leaf toLeaf, Direction direction, GadgetType type) {
		String name = insertNode(toLeaf, direction);
		if (name != null) {
			add(componentFactory.createComponent(type), name);
		}
		Util.trueRepaint(this);
	}

	/**
	 * A root leaf, or one whose parent split runs the other way, is first wrapped in a new split
	 * of the requested orientation. RIGHT on a leaf in a column split gives false ^ true = true,
	 * so a row split is pushed. The returned name is null when nothing was inserted.
	 */
	private String insertNode(Leaf toLeaf, Direction direction) {
		Split split = toLeaf.getParent();
		boolean before = direction == Direction.LEFT || direction == Direction.TOP;
		boolean rowLayout = direction == Direction.LEFT || direction == Direction.RIGHT;
		boolean pushRequired = split == null || (split.isRowLayout() ^ rowLayout);

		if (pushRequired) {
			split = pushSplit(toLeaf, rowLayout);
		}
		split.rebuildWeights(this);
		split.setDividersFloating(true);
		if (before) {
			return split.insertBefore(toLeaf);
		} else {
			return split.insertAfter(toLeaf);
		}
	}

	private Split pushSplit(Leaf leaf, boolean rowLayout) {
		Split parent = leaf.getParent();
		Split split = new Split();
		split.setRowLayout(rowLayout);
		// The new split takes over the leaf's weight so the outer split's shares do not change,
		// and the leaf restarts at 0 inside it.
		split.setWeight(leaf.getWeight());
		leaf.setWeight(0d);
		if (parent != null) {
			parent.replaceChild(leaf, split);
		} else {
			setModel(split);
		}
		// The children are set only after replaceChild, so the parent still finds the leaf when it
		// swaps it out.
		split.setChildren(Arrays.asList((ModelNode) leaf));
		return split;
	}

	/**
	 * Collapses a split holding one child: the child inherits the split's weight and takes its
	 * place, or becomes the root model with no parent.
	 */
	private void popSplit(Split split) {
		ModelNode child = split.getChildren().get(0);
		child.setWeight(split.getWeight());
		Split parent = split.getParent();
		if (parent != null) {
			parent.replaceChild(split, child);
		} else {
			child.setParent(null);
			setModel(child);
		}
	}

	private void handleRemove() {
		if (leafAtMenuSelection != null) {
			removeLeaf(leafAtMenuSelection);
		}
	}

	private void removeLeaf(Leaf leaf) {
		// The name is read before the node leaves the model; the component is then looked up by
		// that name in the layout.
		String name = leaf.getName();
		FlexGridLayout layout = getLayout();
		if (removeNode(leaf)) {
			Component c = layout.getComponent(name);
			remove(c);
			componentFactory.removeComponent(c);
		}
	}

	/**
	 * Children alternate nodes and dividers. The leaf is removed with the divider after it, or the
	 * one before it if it is last. Its weight is shared among neighbouring non-divider nodes: A
	 * .3, leaf .4, B .3 becomes A .5, B .5. A first or last leaf gives all its weight to its
	 * single neighbour. Returns false for a root leaf and changes nothing.
	 */
	private boolean removeNode(Leaf leaf) {
		Split parent = leaf.getParent();
		if (parent != null) {
			List<ModelNode> newChildren = parent.getChildren();
			parent.rebuildWeights(this);
			double weight = leaf.getWeight();
			ModelNode previous = null;
			for (ListIterator<ModelNode> lit = newChildren.listIterator(); lit.hasNext(); ) {
				ModelNode node = lit.next();
				boolean nextWeightSet = false;
				if (node == leaf) { // remove leaf
					leaf.setParent(null);
					lit.remove();
					if (lit.hasNext()) { // divider after the leaf
						lit.next().setParent(null);
						lit.remove();
						lit.next().addWeight(previous != null ? weight / 2 : weight); // leaf after divider
						nextWeightSet = true;
					} else if (lit.hasPrevious()) { // divider before the leaf
						lit.previous().setParent(null);
						lit.remove();
					}
					if (previous != null) {
						previous.addWeight(nextWeightSet ? weight / 2 : weight);
					}
					break;
				} else {
					if (!(node instanceof Divider)) {
						previous = node;
					}
				}
			}
			parent.setChildren(newChildren);
			// With one child left the split is pointless, so it is collapsed into its parent.
			if (newChildren.size() == 1) {
				popSplit(parent);
			} else {
				parent.setDividersFloating(true);
			}
		}
		return parent != null;
	}

	/**
	 * Updates the pane and components according to leaf names.
	 * @param leafNames collection of leaf names.
	 * @param factory the component factory to create the new component.
	 * @param type the type of the new leaf component.
	 */
	public void updateComponents(Collection<String> leafNames, ComponentFactory factory, GadgetType type) {
		// The layout compares its names with leafNames: components whose names are gone are
		// removed, and a new component of the given type is created for each new name.
		Collection<Component> componentsToRemove = new HashSet<>();
		Collection<String> namesToAdd = new HashSet<>();
		getLayout().fillSynchronizedState(leafNames, componentsToRemove, namesToAdd);
		for (Component c : componentsToRemove) {
			factory.removeComponent(c);
			remove(c);
		}
		for (String name : namesToAdd) {
			Component c = factory.createComponent(type);
			add(c, name);
		}
	}

	// -------------------- private helper class --------------------

	private abstract class MenuAction implements ActionListener {

		/**
		 * After any menu action the selection is cleared and the whole pane repainted.
		 */
		protected void update() {
			leafAtMenuSelection = null;
			Util.trueRepaint(DynamicFlexGridPane.this);
		}

	}

}
