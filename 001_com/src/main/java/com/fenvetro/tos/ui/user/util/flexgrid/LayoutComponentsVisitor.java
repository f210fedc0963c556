package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * LayoutComponentsVisitor lays out the model nodes and their components within the given bounds.
 */
public class LayoutComponentsVisitor extends LayoutVisitorBase {

	@Override
	public void layoutDivider(Divider divider, FlexGridPane container, Rectangle bounds) {
		divider.setBounds(bounds);
	}

	/**
	 * Leaf component layout
	 * @param leaf {@link Leaf}
	 * @param container {@link FlexGridPane}
	 * @param bounds bounds assigned to the leaf
	 */
	@Override
	public void layoutLeaf(Leaf leaf, FlexGridPane container, Rectangle bounds) {
		Component child = leaf.getComponent(container.getLayout());
		if (child != null)
			child.setBounds(bounds);
		leaf.setBounds(bounds);
	}

	/**
	 * Split layout
	 * @param split    {@link Split}
	 * @param container {@link FlexGridPane}
	 * @param bounds   bounds assigned to the split
	 */
	@Override
	public void layoutSplit(Split split, FlexGridPane container, Rectangle bounds) {
		// Equal size counts as growing.
		boolean grow = split.isRowLayout() ? // layout is row or column
				split.getBounds().width <= bounds.width : // row, get width
				split.getBounds().height <= bounds.height; // column, get height
		if (grow) {
			layoutGrow(split, container, bounds);
			// layoutGrow reads split.getBounds() as the old size, so the split's bounds must be
			// set only afterwards. The shrink path leaves that to minimizeSplitBounds.
			split.setBounds(bounds);
		} else
			layoutShrink(split, container, bounds);
	}

	/**
	 * Grow layout.
	 * 
	 * @param split    {@link Split}
	 * @param container {@link FlexGridPane}
	 * @param bounds   bounds assigned to the split
	 */
	private void layoutGrow(Split split, FlexGridPane container, Rectangle bounds) {
		if (split.isRowLayout()) {
			double x = bounds.getX();
			double extraWidth = bounds.getWidth() - split.getBounds().getWidth();
			double availableWidth = extraWidth;
			for (Iterator<ModelNode> it = split.children().iterator(); it.hasNext();) {
				ModelNode child = it.next();
				Rectangle childBounds = child.getBounds();
				double childWeight = child.getWeight();
				double allocatedWidth = 0;
				// The last child runs to the right edge of bounds and absorbs any rounding left
				// over.
				if (!it.hasNext())
					child.layout(this, container, ModelNode.boundsWithXandWidth(bounds, x, bounds.getMaxX() - x)); // layout the last element
				else if (availableWidth <= 0 || childWeight <= 0)
					child.layout(this, container, ModelNode.boundsWithXandWidth(bounds, x, childBounds.getWidth()));
				else {
					// The last weighted child takes whatever is left, so the rounded shares add up
					// to exactly extraWidth. With weights 0.5 and 0.5 and extra 11, the first gets
					// rint(5.5)=6 and the second gets 5. If there is no weighted child,
					// equals(null) is false and rint is used.
					allocatedWidth = child.equals(getLastWeightedChild(split)) ? availableWidth
							: Math.rint(childWeight * extraWidth);
					child.layout(this, container,
							ModelNode.boundsWithXandWidth(bounds, x, childBounds.getWidth() + allocatedWidth));
					availableWidth -= allocatedWidth; // decrement
				}
				// Read from the child's actual bounds, which may differ from what was offered.
				x = child.getBounds().getMaxX(); // take into account rounding
			}
		} else {
			double y = bounds.getY();
			double extraHeight = bounds.getHeight() - split.getBounds().getHeight();
			double availableHeight = extraHeight;
			for (Iterator<ModelNode> it = split.children().iterator(); it.hasNext();) {
				ModelNode child = it.next();
				Rectangle childBounds = child.getBounds();
				double childWeight = child.getWeight();
				double allocatedHeight = 0;
				if (!it.hasNext())
					child.layout(this, container, ModelNode.boundsWithYandHeight(bounds, y, bounds.getMaxY() - y)); // layout the last element
				else if (availableHeight <= 0 || childWeight <= 0) {
					// In a column, an unweighted child is also clamped between its minimum and
					// maximum height.
					double height = Math.min(Math.max(childBounds.getHeight(), child.minimumSize(container).height),
							child.maximumSize(container).height);
					child.layout(this, container, ModelNode.boundsWithYandHeight(bounds, y, height));
				} else {
					double allocated = child.equals(getLastWeightedChild(split)) ? availableHeight
							: Math.rint(childWeight * extraHeight);
					// Capped at the child's maximum height. The unused part stays in
					// availableHeight for later weighted children and the last child.
					allocatedHeight = Math.min(allocated,
							Math.max(0, child.maximumSize(container).height - childBounds.getHeight()));
					child.layout(this, container,
							ModelNode.boundsWithYandHeight(bounds, y, childBounds.getHeight() + allocatedHeight));
					availableHeight -= allocatedHeight; // decrement
				}
				y = child.getBounds().getMaxY(); // take into account rounding
			}
		}
	}

	/**
	 * Shrink layout.
	 * @param split {@link Split}
	 * @param container {@link FlexGridPane}
	 * @param bounds bounds assigned to the split
	 */
	private void layoutShrink(Split split, FlexGridPane container, Rectangle bounds) {
		Rectangle splitBounds = split.getBounds();

		if (split.isRowLayout()) {
			int totalWidth = 0, minWeightedWidth = 0, totalWeightedWidth = 0;

			// sum up total, weighted and minimum weighted widths
			for (ModelNode child : split.children()) {
				int nodeWidth = child.getBounds().width;
				int nodeMinWidth = Math.min(nodeWidth, child.minimumSize(container).width); // minimum available width
				totalWidth += nodeWidth;
				if (child.getWeight() > 0) { // keep track of [weighted] components
					minWeightedWidth += nodeMinWidth;
					totalWeightedWidth += nodeWidth;
				}
			}

			double x = bounds.getX();
			double extraWidth = splitBounds.getWidth() - bounds.getWidth();
			double availableWidth = extraWidth;

			// If the weighted children can give up more than the shrink needs, only they shrink,
			// by weight. For example, weighted widths 300 with minimums 100 and extra 150 give
			// 200>150. Otherwise every child shrinks in proportion to its current width.
			boolean onlyShrikWeightedComponents = totalWeightedWidth - minWeightedWidth > extraWidth;
			for (Iterator<ModelNode> it = split.children().iterator(); it.hasNext();) {
				ModelNode child = it.next();
				Rectangle childBounds = child.getBounds();
				double minChildWidth = child.minimumSize(container).width;
				double childWeight = onlyShrikWeightedComponents ? child.getWeight() : childBounds.getWidth() / totalWidth;
				double allocatedWidth , newWidth;
				if (!it.hasNext()) {
					// The last child never goes below its minimum width, even if that runs past
					// the right edge of bounds.
					newWidth = Math.max(minChildWidth, bounds.getMaxX() - x);
					child.layout(this, container, ModelNode.boundsWithXandWidth(bounds, x, newWidth));
				} else if (availableWidth <= 0 || childWeight <= 0)
					child.layout(this, container, ModelNode.boundsWithXandWidth(bounds, x, childBounds.getWidth()));
				else {
					allocatedWidth = Math.rint(childWeight * extraWidth);
					double oldWidth = childBounds.getWidth();
					newWidth = Math.max(minChildWidth, oldWidth - allocatedWidth);
					child.layout(this, container, ModelNode.boundsWithXandWidth(bounds, x, newWidth));
					// Decrements by the shrink actually applied, which the minimum width can
					// limit.
					availableWidth -= oldWidth - child.getBounds().getWidth(); // decrement
				}
				x = child.getBounds().getMaxX();
			}

		} else {

			int totalHeight = 0, minWeightedHeight = 0, totalWeightedHeight = 0;

			// children ordered by preferred height
			List<ModelNode> byPreferredHeight = new ArrayList<>();
			for (ModelNode child : split.children()) {
				byPreferredHeight.add(child);
			}
			// Children are added greedily in order of increasing preferred height. The comparison
			// is strict, so a child that would exactly fill the bounds lands in too_big.
			byPreferredHeight.sort(Comparator.comparingInt(node -> node.preferredSize(container).height));
			int common_height = 0; // Common layout height
			List<ModelNode> too_big = new ArrayList<>(); // Components that do not fit
			// Go through the sorted children accumulating the ones that fit
			for (ModelNode node : byPreferredHeight) {
				int preferredHeight = node.preferredSize(container).height;
				if (common_height + preferredHeight < bounds.height) {
					common_height += preferredHeight;
				} else
					too_big.add(node); // collect components too big to fit into bounds
			}

			// sum up total, weighted and minimum weighted heights
			for (ModelNode child : split.children()) {
				int nodeHeight = child.getBounds().height;
				// minimum available height
				int nodeMinHeight = Math.min(nodeHeight, child.minimumSize(container).height); 
				// Children that do not fit are counted at their minimum height. Their proportional
				// share of the shrink is then based on that height instead of their current
				// height.
				totalHeight += too_big.contains(child) ? nodeMinHeight : nodeHeight;
				if (child.getWeight() > 0) { // keep track of [weighted] components
					minWeightedHeight += nodeMinHeight;
					totalWeightedHeight += too_big.contains(child) ? nodeMinHeight : nodeHeight;
				}
			}

			double y = bounds.getY();
			double extraHeight = splitBounds.getHeight() - bounds.getHeight();
			double availableHeight = extraHeight;

			boolean onlyShrinkWeightedComponents = totalWeightedHeight - minWeightedHeight > extraHeight;
			for (Iterator<ModelNode> it = split.children().iterator(); it.hasNext();) {
				ModelNode child = it.next();
				Rectangle childBounds = child.getBounds();
				double minChildHeight = child.minimumSize(container).getHeight();
				// components that do not fit are weighted by their minimum height
				double childWeight = onlyShrinkWeightedComponents ? child.getWeight()
						: (too_big.contains(child) ? minChildHeight : childBounds.getHeight()) / totalHeight;
				double allocatedHeight;
				double newHeight;
				if (!it.hasNext()) {
					double oldHeight = childBounds.getHeight(); // actual height
					newHeight = Math.max(minChildHeight, bounds.getMaxY() - y);
					Rectangle newChildBounds = ModelNode.boundsWithYandHeight(bounds, y, newHeight);
					child.layout(this, container, newChildBounds);
					availableHeight -= oldHeight - child.getBounds().getHeight();
				} else if (availableHeight <= 0 || childWeight <= 0) {
					double existingHeight = childBounds.getHeight(); // actual height
					child.layout(this, container, ModelNode.boundsWithYandHeight(bounds, y, existingHeight));
				} else {
					allocatedHeight = Math.rint(childWeight * extraHeight);
					double oldHeight = childBounds.getHeight(); // actual height
					newHeight = Math.max(minChildHeight, oldHeight - allocatedHeight);
					Rectangle newChildBounds = ModelNode.boundsWithYandHeight(bounds, y, newHeight);
					child.layout(this, container, newChildBounds);
					availableHeight -= oldHeight - child.getBounds().getHeight(); // decrement
				}
				y = child.getBounds().getMaxY(); // take into account rounding
			}
		}

		minimizeSplitBounds(split, bounds); // minimize split bounds to fit its children
	}

	/**
	 * Finds the last child with a positive weight.
	 * @param split {@link Split}
	 * @return the last weighted child, or {@code null} if there is none
	 */
	private ModelNode getLastWeightedChild(Split split) {
		// Returns null when no child has a positive weight.
		ModelNode weightedChild = null;
		for (ModelNode child : split.children())
			if (child.getWeight() > 0)
				weightedChild = child;
		return weightedChild;
	}

}
