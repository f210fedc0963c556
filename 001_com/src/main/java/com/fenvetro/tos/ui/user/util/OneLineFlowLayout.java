/*
 * Lays out a container's visible components side by side in a single row at their preferred
 * widths. Size queries and layout both run under the container's tree lock. layoutContainer first
 * sizes components in order until the usable width runs out. moveComponents then positions the
 * ones that fit by alignment and component orientation, and every component after the cutoff gets
 * zero bounds. When addContainerGaps is set, the gaps also serve as outer margins.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.function.Function;

/**
 * Layout that arranges components in one horizontal line.
 * It will not put any component on the next row.
 * 
 * Supports left, center and right horizontal alignment and trimming of container components. 
 */
public class OneLineFlowLayout implements LayoutManager, Serializable {
	private static final long serialVersionUID = 20150424001L;

	/**
	 * LEFT and RIGHT are physical sides. LEADING and TRAILING follow the container's orientation
	 * and are what the positioning code acts on after resolvePhysicalAlign.
	 */
	public enum Align {
		LEFT, RIGHT, CENTER, LEADING, TRAILING
	}

	private boolean verticalFill = true;
	private boolean trimComponents;
	private boolean addContainerGaps =true;
	private Align align = Align.LEADING;
	private int hgap;
	private int vgap;

	public OneLineFlowLayout() {
	}

	public OneLineFlowLayout(Align align) {
		this.align = align;
	}

	public OneLineFlowLayout(Align align, int hgap, int vgap) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public OneLineFlowLayout(Align align, boolean verticalFill, int hgap, int vgap) {
		this.align = align;
		this.verticalFill = verticalFill;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	public OneLineFlowLayout(boolean trimComponents) {
		this.trimComponents = trimComponents;
	}

	public OneLineFlowLayout(Align align, boolean verticalFill, boolean trimComponents, int hgap, int vgap) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
		this.verticalFill = verticalFill;
		this.trimComponents = trimComponents;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {}

	@Override
	public void removeLayoutComponent(Component comp) {}

	@Override
	public Dimension preferredLayoutSize(Container container) {
		return calculateLayoutSize(container, Component::getPreferredSize);
	}

	@Override
	public Dimension minimumLayoutSize(Container container) {
		return calculateLayoutSize(container, Component::getMinimumSize);
	}

	/**
	 * Components that are invisible or report zero width add neither width nor height, and hgap
	 * goes only between counted components. For widths 100 and 80, hgap 5, no insets and container
	 * gaps on, the result is 100 + 5 + 80 + 2*5 = 195.
	 */
	public Dimension calculateLayoutSize(Container container, Function<Component, Dimension> getSize) {
		synchronized (container.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			for (int i = 0; i < container.getComponentCount(); i++) {
				Component component = container.getComponent(i);
				if (component.isVisible()) {
					Dimension d = getSize.apply(component);
					if (d.width != 0) {
						dim.height = Math.max(dim.height, d.height);
						if (dim.width > 0)
							dim.width += hgap;
						dim.width += d.width;
					}
				}
			}

			Insets insets = container.getInsets();
			dim.width += insets.left + insets.right + getHContainerGap() * 2;
			dim.height += insets.top + insets.bottom + getVContainerGap() * 2;
			return dim;
		}
	}

	@Override
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			// For example, width 200 with no insets and hgap 5 used as a container gap leaves 200
			// - 10 = 190 to fill.
			int availableWidth = target.getWidth() - (insets.left + insets.right + getHContainerGap() * 2);
			int availableHeight = target.getHeight() - (insets.top + insets.bottom + getVContainerGap() * 2);

			int outstandingWidth = availableWidth;
			int componentEnd = 0;
			for (Component component : target.getComponents()) {
				// componentEnd counts every component examined, invisible ones included, so after
				// a break it marks the first component left out.
				if (outstandingWidth <= 0)
					break;
				if (component.isVisible()) {
					Dimension d = component.getPreferredSize();
					if (d.width > 0) {
						// The first sized component takes no leading gap; it is recognized by
						// nothing having been consumed yet.
						int addWidth = outstandingWidth == availableWidth ? d.width : hgap + d.width;
						if (addWidth > outstandingWidth) {
							// With trimming, the overflowing component shrinks to fill the rest
							// and the loop stops next step. For example, with 20 left, hgap 5 and
							// a width of 50, addWidth is 55 and the width becomes 50 - 35 = 15.
							// Without trimming, this component and all later ones are left out.
							if (trimComponents) {
								d.width -= addWidth - outstandingWidth;
								addWidth = outstandingWidth;
							} else
								break;
						}
						// The size is set here because moveComponents centres vertically by
						// getHeight; with verticalFill, each kept component spans the full
						// available height.
						component.setSize(d.width, verticalFill ? availableHeight : d.height);
						outstandingWidth -= addWidth;
					}
				}
				componentEnd++;
			}

			// The leftover width drives alignment: centring adds half of it to the start x, and
			// trailing adds all of it.
			moveComponents(target, insets, outstandingWidth, availableHeight, 0, componentEnd);

			// components that did not fit are hidden
			for (int i = componentEnd; i < target.getComponentCount(); i++)
				target.getComponent(i).setBounds(0, 0, 0, 0);
		}
	}

	private void moveComponents(Container target, Insets insets, int outstandingWidth, int availableHeight,
			int componentStart, int componentEnd) {
		boolean ltr = target.getComponentOrientation().isLeftToRight();
		int x = (ltr ? insets.left : insets.right) + getHContainerGap();
		int y = insets.top + getVContainerGap();
		switch (resolvePhysicalAlign(getAlign(), ltr)) {
		case CENTER:
			x += outstandingWidth / 2;
			break;
		case TRAILING:
			x += outstandingWidth;
			break;
		default:
			break;
		}

		for (int i = componentStart; i < componentEnd; i++) {
			Component m = target.getComponent(i);
			if (m.isVisible()) {
				int w = m.getPreferredSize().width;
				// For right-to-left, the x offset is mirrored from the container's right edge.
				int mx = ltr ? x : (target.getWidth() - x - w);
				int my = y + (availableHeight - m.getHeight()) / 2;
				m.setLocation(mx, my);
				if (w > 0)
					x += w + hgap;
			}
		}
	}

	/**
	 * For example, LEFT becomes LEADING in left-to-right and TRAILING in right-to-left; other
	 * values pass through.
	 */
	private static Align resolvePhysicalAlign(Align align, boolean ltr) {
		return align == Align.LEFT ? (ltr ? Align.LEADING : Align.TRAILING)
				: (align == Align.RIGHT ? (ltr ? Align.TRAILING : Align.LEADING) : align);
	}

	public Align getAlign() {
		return align;
	}

	public void setAlign(Align align) {
		this.align = align;
	}

	public int getHgap() {
		return hgap;
	}

	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	public int getVgap() {
		return vgap;
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	public void setVerticalFill(boolean verticalFill) {
		this.verticalFill = verticalFill;
	}

	public void setTrimComponents(boolean trimComponents) {
		this.trimComponents = trimComponents;
	}
	
	public int getHContainerGap() {
		return addContainerGaps ? hgap : 0;
	}
	
	public int getVContainerGap() {
		return addContainerGaps ? vgap : 0;
	}
	
	public boolean isAddContainerGaps() {
		return addContainerGaps;
	}

	public void setAddContainerGaps(boolean addContainerGaps) {
		this.addContainerGaps = addContainerGaps;
	}
}
