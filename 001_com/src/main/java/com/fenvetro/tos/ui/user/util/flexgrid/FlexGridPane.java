/*
 * Hosts components in a tree of split, leaf and divider nodes held by a ModelNode model and placed
 * by a FlexGridLayout, and lets the user resize cells by dragging dividers with the mouse. A press
 * on a divider records its start bounds, the pointer offset and min/max limits taken from the
 * neighbouring nodes. Each drag event clamps the divider into that range, then either lays the
 * pane out again at once or only repaints, depending on continuousLayout. Release keeps the new
 * position, while Escape restores the recorded bounds and floating state; both end in
 * clearDragState. A DividerPainter draws dividers over the children and supplies the divider size
 * after a look-and-feel change.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
 * A dynamic multi-pane container.
 * 
 */
public class FlexGridPane extends JPanel implements LAFAware, KeyListener, MouseInputListener {
	/**
	 * Initial value of minCellSize.
	 */
	public static final int DEFAULT_MIN_CELL_SIZE = 15;

	// ===================== private instance fields =====================

	private ModelNode model;

	/**
	 * Draws dividers in paintChildrenImpl and provides dividerSize whenever the look and feel is
	 * updated.
	 */
	private final DividerPainter dividerPainter = new DividerPainterImpl();

	/**
	 * Thickness of dividers; setDividerSize rejects negatives, and lookAndFeelUpdated overwrites
	 * it with the painter's size.
	 */
	private int dividerSize;

	private int minCellSize = DEFAULT_MIN_CELL_SIZE;

	/**
	 * Fixed at construction and exposed only through isBalanced.
	 */
	private final boolean balanced;

	/**
	 * Saved into oldFloatingDividers when a drag starts, so that Escape can restore it on the
	 * dragged split.
	 */
	private boolean dividersFloating = true;

	/**
	 * When true, dragging lays the pane out on every move; when false, only the divider is moved
	 * and repainted, its start position is painted from initialDividerBounds, and invalidate is
	 * held back until the drag ends.
	 */
	private boolean continuousLayout = true;

	/**
	 * Bounds of the divider last seen under the mouse, or an empty rectangle; checkHoverDivider
	 * compares against it so repaints happen only when the hovered divider changes.
	 */
	private final Rectangle hoverSplitterBounds = new Rectangle();

	/** Mouse splitter dragging related
	 * @see #initialDividerBounds */
	private boolean dragUnderway; // flag to disambiguate initialDividerBounds == null /
	// not in drag

	/** Splitter being dragged
	 * @see #dragUnderway */
	private Divider dragDivider;

	/** Initial bounds of the splitter that is being dragged. Used for cancel */
	private Rectangle initialDividerBounds;

	/** Floating dividers state before the drag. Used for cancel */
	private boolean oldFloatingDividers = true;

	/** Reference to a split under a divider where dragging takes place */
	private Split dragSplit;

	/** Mouse offset while dragging */
	private int dragOffsetX, dragOffsetY;

	/** Drag min and max */
	private int dragMin = -1, dragMax = -1;

	// ===================== constructor =====================

	public FlexGridPane(boolean isBalanced) {
		// FlexGridLayout is built with this pane, so it can only be installed after super returns,
		// through the overridden setLayout check.
		super(null);
		setLayout(new FlexGridLayout(this));
		balanced = isBalanced;
		// The pane listens to its own mouse, motion and key events to drive divider dragging,
		// hover and Escape cancellation.
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

	// ===================== properties =====================

	public ModelNode getModel() {
		return this.model;
	}

	public void setModel(ModelNode model) {
		// A divider cannot serve as the root node.
		if (model == null || model instanceof Divider)
			throw new IllegalArgumentException("invalid model");
		this.model = model;
	}

	public int getDividerSize() {
		return dividerSize;
	}

	public void setDividerSize(int dividerSize) {
		if (dividerSize < 0)
			throw new IllegalArgumentException("invalid dividerSize");
		this.dividerSize = dividerSize;
	}

	public int getMinCellSize() {
		return this.minCellSize;
	}

	public boolean isDividersFloating() {
		return this.dividersFloating;
	}

	public boolean isBalanced() {
		return this.balanced;
	}

	@Override
	public FlexGridLayout getLayout() {
		// The cast cannot fail for a non-null layout because setLayout accepts only
		// FlexGridLayout.
		return (FlexGridLayout) super.getLayout();
	}

	@Override
	public void setLayout(LayoutManager mgr) {
		// null is let through because the JPanel constructor calls setLayout with the null passed
		// to super.
		if (mgr != null && !(mgr instanceof FlexGridLayout))
			throw new IllegalArgumentException("FlexGridPane uses FlexGridLayout as layout manager, but " + mgr);
		super.setLayout(mgr);
	}

	public boolean isContinuousLayout() {
		return continuousLayout;
	}

	public void setContinuousLayout(boolean continuousLayout) {
		this.continuousLayout = continuousLayout;
	}

	// ===================== Drag logic =====================

	/**
	 * Returns divider which is being dragged or {@code null} if there is no such divider
	 */
	public Divider getActiveDivider() {
		return dragDivider;
	}

	@Override
	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		// Dividers are drawn only when a clip is set, and after the children so they appear on
		// top.
		Rectangle clipRect = g.getClipBounds();
		if (clipRect != null) {
			Graphics chg = g.create();
			try {
				paintChildrenImpl(g, clipRect);
			} finally {
				chg.dispose();
			}
		}
	}

	/**
	 * Implementation of paintChildren method.
	 * 
	 * @param g {@link Graphics} Graphics
	 * @param clipRect Clip {@link Rectangle}
	 */
	protected void paintChildrenImpl(Graphics g, Rectangle clipRect) {
		// Mouse position relative to this pane, or null when unknown; null leaves every divider
		// un-hovered.
		Point mouseLocation = GlobalMouseTracker.getMousePosition(this);
		for (Divider divider : getModel().getDividersThatOverlap(clipRect)) {
			boolean hover = false;
			Rectangle bounds = divider.getBounds();
			// In non-continuous mode the dragged divider is drawn twice: at its start place from
			// initialDividerBounds, with hover tested there, and as a dragging marker at its
			// current bounds.
			if (divider == getActiveDivider() && !isContinuousLayout()) {
				if (mouseLocation != null)
					hover = initialDividerBounds.contains(mouseLocation);
				dividerPainter.paintDivider(g, divider.isVertical(), hover, initialDividerBounds);
				dividerPainter.paintDraggingDivider(g, divider.isVertical(), bounds);
			} else {
				if (mouseLocation != null)
					hover = bounds.contains(mouseLocation);
				dividerPainter.paintDivider(g, divider.isVertical(), hover, bounds);
			}
		}
	}

	protected boolean isDragUnderway() {
		return dragUnderway;
	}

	/**
	 * Maps the component back to its layout name, then walks the whole model for a leaf with that
	 * name; returns null when the component is unknown or no leaf matches.
	 */
	public Leaf findLeaf(Component c) {
		String name = getLayout().getNameByComponent(c);
		if (name == null)
			return null;
		LeafFinder leafFinder = new LeafFinder(name);
		model.accept(leafFinder);
		return leafFinder.result;
	}

	/**
	 * Keeps the matching leaf; if several leaves share the name, the last one visited wins.
	 */
	private static class LeafFinder extends ModelVisitorBase {
		private final String name;
		private Leaf result = null;

		private LeafFinder(String name) {
			this.name = name;
		}

		@Override
		public void visitLeaf(Leaf leaf) {
			if (name.equals(leaf.getName()))
				result = leaf;
		}
	}

	// ===================== interface LAFAware implementation =====================

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		// The painter is updated first so the size read from it reflects the new look and feel.
		dividerPainter.lookAndFeelUpdated(laf);
		dividerSize = dividerPainter.getDividerSize();
		for (Component c : getLayout().components())
			LAFUtil.updateComponentTreeUI(c);
		invalidate(); // divider size could have changed
		repaint();
	}

	// ===================== MouseListener methods =====================

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Every press tries to start a drag; a press away from a divider only clears dragUnderway.
		startDrag(e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		finishDrag();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		updateCursor(e.getX(), e.getY(), true);
		checkHoverDivider(e.getPoint());
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Passing show as false resets the cursor to default when the mouse leaves.
		updateCursor(e.getX(), e.getY(), false);
		checkHoverDivider(e.getPoint());
	}

	// =========================== MouseMotionListener methods ===========================

	@Override
	public void mouseDragged(MouseEvent e) {
		updateDrag(e.getX(), e.getY());
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		updateCursor(e.getX(), e.getY(), true);
		checkHoverDivider(e.getPoint());
	}

	private void checkHoverDivider(Point point) {
		// A null point, as from an unknown global mouse position, clears the hover.
		Divider hoverDivider = point == null ? null : getModel().dividerAt(point.x, point.y);
		Rectangle bounds = hoverDivider != null ? hoverDivider.getBounds() : new Rectangle();
		// Repaints both the new and the previous hover areas, then records the new one.
		if (!hoverSplitterBounds.equals(bounds)) {
			repaint(bounds);
			repaint(hoverSplitterBounds);
			hoverSplitterBounds.setBounds(bounds);
		}
	}

	// =========================== KeyListener methods ===========================

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Escape ends a drag and puts the divider back; other keys are ignored.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			cancelDrag();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	// =========================== internal methods ===========================

	private void startDrag(int x, int y) {
		// The split at the press point has its floating dividers switched off for the drag.
		Divider divider = getModel().dividerAt(x, y);
		Split split = getModel().splitAt(x, y);

		// if the mouse is over the divider
		ModelNode prevNode, nextNode;
		// A drag starts only on a divider with a node on both sides; the assignments inside the
		// condition capture those neighbours.
		if (divider != null && (prevNode = divider.previousSibling()) != null
				&& (nextNode = divider.nextSibling()) != null) {

			// initialize drag state variables
			initialDividerBounds = divider.getBounds();
			// Offset of the press inside the divider, subtracted in updateDrag so the divider does
			// not jump to the pointer.
			dragOffsetX = x - initialDividerBounds.x;
			dragOffsetY = y - initialDividerBounds.y;
			setDragDivider(divider);

			// drag limits are derived from the sizes of the neighbouring nodes
			Rectangle prevNodeBounds = prevNode.getBounds();
			Rectangle nextNodeBounds = nextNode.getBounds();
			// a collapsed drop-down on either side fixes the divider in place
			DropDownPanel prevDDP = DropdownAdjustmentVisitor.retrieveDropDown(prevNode, this);
			DropDownPanel nextDDP = DropdownAdjustmentVisitor.retrieveDropDown(nextNode, this);
			// Only the horizontal-divider branch below uses this flag.
			boolean fixedDropDownState = prevDDP != null && !prevDDP.isExpanded()
					|| nextDDP != null && !nextDDP.isExpanded();
			if (dragDivider.isVertical()) {
				// Range runs from the previous node's left edge plus its minimum width to the next
				// node's right edge minus its minimum width and the divider width; e.g. prev x 0
				// min 50, next x 105 width 200 min 60, divider 5 gives 50 to 240.
				dragMin = prevNodeBounds.x + prevNode.minimumSize(this).width;
				dragMax = nextNodeBounds.x + nextNodeBounds.width - nextNode.minimumSize(this).width;
				dragMax -= dragDivider.getBounds().width;
			} else {
				if (fixedDropDownState) {
					// Min equals max, so updateDrag pins the divider to its start position.
					dragMin = initialDividerBounds.y;
					dragMax = dragMin;
				} else {
					// keep the previous node above its minimum height and the next node
					// between its minimum and maximum heights
					dragMin = Math.max(prevNodeBounds.y + prevNode.minimumSize(this).height - 1,
							nextNodeBounds.y + nextNodeBounds.height - nextNode.maximumSize(this).height);
					// Example: next y 100, height 300, min 50, divider height 4 gives dragMax 346.
					dragMax = nextNodeBounds.y + nextNodeBounds.height - nextNode.minimumSize(this).height;
					dragMax -= dragDivider.getBounds().height;
				}
			}

			// disable floating dividers for the duration of drag
			oldFloatingDividers = isDividersFloating();
			// Saved so cancelDrag can restore the floating state on this same split.
			dragSplit = split;
			split.setDividersFloating(false);

			// Set last, after the limits are computed, since invalidate and updateDrag consult it.
			dragUnderway = true;

		} else {
			// Other drag fields are left as they were; dragUnderway alone marks that no drag is
			// active.
			dragUnderway = false;
		}
	}

	private void updateDrag(int x, int y) {
		// Turns the pointer position into the divider's intended top-left using the press offset.
		x -= dragOffsetX;
		y -= dragOffsetY;

		if (dragUnderway) {
			Rectangle oldBounds = dragDivider.getBounds();
			Rectangle bounds = new Rectangle(oldBounds);
			// Only the coordinate along the drag axis changes, clamped to dragMin..dragMax; e.g.
			// limits 50 and 240 turn x 300 into 240 and x 20 into 50.
			if (dragDivider.isVertical())
				bounds.x = Math.min(Math.max(x, dragMin), dragMax);
			else
				bounds.y = Math.min(Math.max(y, dragMin), dragMax);
			dragDivider.setBounds(bounds);
			if (isContinuousLayout()) { // continuous layout
				// The pane is laid out for the new divider position, then the whole movable span
				// is repainted.
				revalidate();
				repaintDragLimits();
			} else {
				// Without continuous layout only the area covering the old and new divider
				// positions is repainted.
				repaint(oldBounds.union(bounds));
			}
		}
	}

	@Override
	public void invalidate() {
		// Invalidation is held back during a non-continuous drag, so the children keep their sizes
		// until the drag ends.
		if (!dragUnderway || isContinuousLayout())
			super.invalidate();
	}

	private void finishDrag() {
		if (dragUnderway) {
			// The divider stays where it was dropped; drag state is cleared before the repaint so
			// it is no longer painted as active.
			clearDragState();
			Util.trueRepaint(this);
		}
	}

	private void cancelDrag() {
		if (dragUnderway) {
			// Restores the divider bounds and the split's floating state recorded in startDrag.
			dragDivider.setBounds(initialDividerBounds);
			dragSplit.setDividersFloating(oldFloatingDividers);

			// reset the mouse cursor to default
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			repaint();
			revalidate();
			clearDragState();
		}
	}

	private void clearDragState() {
		// Hover is refreshed first because the pointer may have left the divider during the drag.
		checkHoverDivider(GlobalMouseTracker.getMousePosition(this));
		setDragDivider(null);
		initialDividerBounds = null;
		oldFloatingDividers = true;
		dragSplit = null;
		dragOffsetX = 0;
		dragOffsetY = 0;
		// -1 marks the limits as unset.
		dragMin = -1;
		dragMax = -1;
		dragUnderway = false;
	}

	private void setDragDivider(Divider divider) {
		dragDivider = divider;
		// Repaints the whole pane because the active divider is painted differently.
		repaint();
	}

	private void repaintDragLimits() {
		// Damage keeps the divider's extent across the axis and spans the limits along it; e.g. a
		// vertical divider with limits 50 and 240 repaints from x 50 with width 190.
		Rectangle damage = dragDivider.getBounds();
		if (dragDivider.isVertical()) {
			damage.x = dragMin;
			damage.width = dragMax - dragMin;
		} else {
			damage.y = dragMin;
			damage.height = dragMax - dragMin;
		}
		repaint(damage);
	}

	private void updateCursor(int x, int y, boolean show) {
		// The cursor is left alone during a drag so it stays a resize cursor even if the pointer
		// leaves the divider.
		if (!dragUnderway) {
			int cursorType = Cursor.DEFAULT_CURSOR;
			if (show) {
				Divider divider = getModel().dividerAt(x, y);
				if (divider != null)
					cursorType = divider.isVertical() ? Cursor.E_RESIZE_CURSOR : Cursor.S_RESIZE_CURSOR;
			}
			setCursor(Cursor.getPredefinedCursor(cursorType));
		}
	}

}
