/*
 * Lays out visible components in one column, top to bottom, each at its preferred height with a
 * fixed gap between them. calculateLayoutSize adds up the heights and gaps, takes the widest width
 * and adds the insets. layoutContainer uses that preferred height through calculateYOffset to
 * place the whole column vertically. It then uses calculateXOffset to place each component
 * horizontally. Components of zero height take no space and add no gap.
 */
package com.fenvetro.tos.ui.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.function.Function;

public class VerticalLineLayout implements LayoutManager {
  private int gap;
  private final VAlign vAlign;
  private final HAlign hAlign;
  /**
   * When true, a component wider than the inner width is narrowed to that width before its x
   * offset is computed.
   */
  private final boolean trimComponents;

  public VerticalLineLayout() {
    this(0);
  }

  public VerticalLineLayout(int gap) {
    // By default each component is stretched to the full inner width and the column starts at the
    // top.
    this(gap, VAlign.TOP, HAlign.ALL);
  }

  public VerticalLineLayout(int gap, VAlign vAlign, HAlign hAlign) {
    this(gap, vAlign, hAlign, false);
  }

  public VerticalLineLayout(int gap, VAlign vAlign, HAlign hAlign, boolean trimComponents) {
    this.gap = gap;
    this.vAlign = vAlign;
    this.hAlign = hAlign;
    this.trimComponents = trimComponents;
  }

  public void setGap(int gap) {
    this.gap = gap;
  }

  public int getGap() {
    return gap;
  }

  /**
   * Constraint names are ignored, so every child is handled the same way.
   */
  public void addLayoutComponent(String name, Component comp) {}

  public void removeLayoutComponent(Component comp) {}

  public Dimension preferredLayoutSize(Container container) {
    return calculateLayoutSize(container, Component::getPreferredSize);
  }

  public Dimension minimumLayoutSize(Container container) {
    return preferredLayoutSize(container);
  }

  /**
   * Skips invisible components and zero heights, so these add neither height nor gap, and adds the
   * gap only between counted components. Example: heights 20 and 30, gap 5 and insets of 2 on
   * every side give height 20+5+30+4=59. Visibility and height are checked directly here, so
   * overriding the participation predicates below does not change this size.
   */
  public Dimension calculateLayoutSize(Container container, Function<Component, Dimension> getSize) {
    Dimension result = new Dimension();
    synchronized (container.getTreeLock()) {
      int componentCount = container.getComponentCount();
      if (componentCount != 0) {
        boolean isFirst = true;
        for (int i = 0; i < componentCount; i++) {
          Component c = container.getComponent(i);
          if (c.isVisible()) {
            Dimension size = getSize.apply(c);
            if (size.height != 0) {
              result.height += size.height;
              if (isFirst) {
                isFirst = false;
              } else {
                result.height += gap;
              }
              result.width = Math.max(result.width, size.width);
            }
          }
        }
      }
      Insets insets = container.getInsets();
      result.width += insets.left + insets.right;
      result.height += insets.top + insets.bottom;
    }
    return result;
  }

  public void layoutContainer(Container container) {
    synchronized (container.getTreeLock()) {
      int componentCount = container.getComponentCount();
      if (componentCount == 0) {
        return;
      }

      Insets insets = container.getInsets();
      int y = calculateYOffset(vAlign, insets, container);
      // Inner width between the side insets, used both for trimming and for ALL.
      int maxWidth = container.getWidth() - insets.left - insets.right;
      for (int i = 0; i < componentCount; i++) {
        Component c = container.getComponent(i);
        if (componentParticipateInLayout(c)) {
          Dimension size = c.getPreferredSize();
          if(componentWithPrefSizeParticipateInLayout(size)) {
            // Trimming happens before the offset, so CENTER and RIGHT use the narrowed width.
            // Example: maxWidth 100 and preferred width 150 give 100.
            if (trimComponents && size.width > maxWidth) {
              size.width = maxWidth;
            }
            int x = calculateXOffset(hAlign, insets, container, size.width);
            // ALL replaces the width after the offset is taken, and calculateXOffset's default
            // branch puts x at insets.left.
            if (hAlign == HAlign.ALL) {
              size.width = maxWidth;
            }
            c.setBounds(x, y, size.width, size.height);
            // A gap follows every placed component, including the last one, which has no effect.
            y += size.height + gap;
          }
        }
      }
    }
  }

  protected int calculateXOffset(HAlign align, Insets insets, Container container, int prefWidth) {
    switch (align) {
      // Centers within the full width and ignores the insets. Example: width 200 and prefWidth 50
      // give 75.
      case CENTER: return (container.getWidth() - prefWidth) / 2;
      case RIGHT: return container.getWidth() - insets.right - prefWidth;
      case LEFT:
      default:
        return insets.left;
    }
  }

  protected int calculateYOffset(VAlign align, Insets insets, Container container) {
    // The preferred height already includes the top and bottom insets.
    int prefferedHeight = preferredLayoutSize(container).height;
    switch (align) {
      case CENTER: {
        // Example: height 100, preferred 60 and top inset 5 give dy 20 and y 25. A column taller
        // than the container starts at insets.top.
        int dy = (container.getHeight() - prefferedHeight) / 2;
        return insets.top + (dy > 0 ? dy : 0);
      }
      // Ends the column at the bottom inset. Example: height 100, preferred 60 and insets of 5
      // give y 45, so 50 pixels of content end at 95. The result goes below insets.top when the
      // column is taller than the container.
      case BOTTOM: return container.getHeight() - prefferedHeight + insets.top;
      default:
      case TOP:
        return insets.top;
    }
  }

  protected boolean componentParticipateInLayout(Component component) {
    return component.isVisible();
  }

  /**
   * Zero-height components get no bounds and add no gap.
   */
  protected boolean componentWithPrefSizeParticipateInLayout(Dimension dimension) {
    return dimension.height != 0;
  }

  public enum VAlign {
    TOP, CENTER, BOTTOM;
  }

  public enum HAlign {
    /**
     * ALL stretches each component to the inner width, starting at the left inset.
     */
    LEFT, CENTER, RIGHT, ALL;
  }
}
