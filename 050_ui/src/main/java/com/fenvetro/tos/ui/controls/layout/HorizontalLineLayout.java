package com.fenvetro.tos.ui.controls.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;

/**
 * Layout manager similar to {@code FlowLayout} but with ability to skip components when calculating layout size
 * and to put components closer to the center
 */
public class HorizontalLineLayout implements LayoutManager {
  /**
   * Width of gap between components in pixels
   */
  private int gap;
  /**
   * LEFT packs from the left inset, RIGHT packs leftwards from the right inset, CENTER centers the
   * preferred width.
   */
  private final HorizontalAlign align;

  /**
   * Components added with the "phantom" constraint; they get bounds but add no size and do not
   * push later components.
   */
  private final Set<Component> phantoms = new HashSet<>();

  /**
   * Creates layout manager with gap == 0 and left align
   */
  public HorizontalLineLayout() {
    this(0);
  }

  /**
   * Creates layout manager with given gap and left align
   *
   * @param gap gap in pixels
   */
  public HorizontalLineLayout(int gap) {
    this(gap, HorizontalAlign.LEFT);
  }

  /**
   * Creates layout manager with given align and gap == 0
   *
   * @param align align
   */
  public HorizontalLineLayout(HorizontalAlign align) {
    this(0, align);
  }

  /**
   * Creates layout manager with given align and gap
   *
   * @param gap   gap in pixels
   * @param align align
   */
  public HorizontalLineLayout(int gap, HorizontalAlign align) {
    this.gap = gap;
    this.align = align;
  }

  /**
   * Sets the gap between components in pixels
   *
   * @param gap gap in pixels
   */
  public void setGap(int gap) {
    this.gap = gap;
  }

  @Override
  public void addLayoutComponent(@NonNls String name, Component comp) {
    //we can have phantom components that do not affect layout
    if ("phantom".equals(name)) {
      phantoms.add(comp);
    }
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    //all Constraints are passed via addLayoutComponent
    phantoms.remove(comp);
  }

  @Override
  public Dimension preferredLayoutSize(Container container) {
    return calculateLayoutSize(container, Component::getPreferredSize);
  }

  @Override
  public Dimension minimumLayoutSize(Container container) {
    // Minimum equals preferred, so the container never reports needing less than its preferred
    // size.
    return preferredLayoutSize(container);
  }

  /**
   * Calculates size of the container using given procedure
   *
   * @param container container
   * @param getSize   procedure that calculates size of the given component
   * @return size of the container
   */
  public Dimension calculateLayoutSize(Container container, Function<Component, Dimension> getSize) {
    Dimension result = new Dimension();
    // Component list and sizes are read under the AWT tree lock so they cannot change mid-loop.
    synchronized (container.getTreeLock()) {
      int componentCount = container.getComponentCount();
      if (componentCount != 0) {
        boolean isFirst = true;
        for (int i = 0; i < componentCount; i++) {
          Component c = container.getComponent(i);
          if (componentParticipateInLayout(c)) {
            Dimension size = getSize.apply(c);
            // Phantoms and zero-width components add neither width nor a gap. Example: widths 10,
            // 0, 20 with gap 5 give 35 plus insets.
            if (componentAffectsLayout(c) && size.width != 0) {
              result.width += size.width;
              if (isFirst) {
                isFirst = false;
              } else {
                result.width += gap;
              }
              result.height = Math.max(result.height, size.height);
            }
          }
        }
      }
      // Insets are added even with no components, so an empty container reports just its insets.
      Insets insets = container.getInsets();
      result.width += insets.left + insets.right;
      result.height += insets.top + insets.bottom;
    }
    return result;
  }

  @Override
  public void layoutContainer(Container container) {
    synchronized (container.getTreeLock()) {
      int componentCount = container.getComponentCount();
      if (componentCount == 0) {
        return;
      }

      Insets insets = container.getInsets();
      int y = insets.top;
      int x;
      boolean leftToRight;
      if (align == HorizontalAlign.LEFT) {
        x = insets.left;
        leftToRight = true;
      } else if (align == HorizontalAlign.RIGHT) {
        // RIGHT starts at the inner right edge, so the first component ends up rightmost.
        x = container.getWidth() - insets.right;
        leftToRight = false;
      } else if (align == HorizontalAlign.CENTER) {
        Dimension prefSize = preferredLayoutSize(container);
        // Example: width 200, no insets, preferred 100 gives x = 50; x goes below the left inset
        // when the container is narrower than preferred.
        x = insets.left + (container.getWidth() - insets.left - insets.right - prefSize.width) / 2;
        leftToRight = true;
      } else {
        throw new IllegalStateException("Not implemented " + align);
      }
      // Every component gets the full inner height regardless of its preferred height.
      int h = container.getHeight() - y - insets.bottom;

      for (int i = 0; i < componentCount; i++) {
        Component c = container.getComponent(i);
        if (componentParticipateInLayout(c)) {
          Dimension prefSize = c.getPreferredSize();
          // Zero-width components are skipped and keep whatever bounds they had.
          if (componentWithPrefSizeParticipateInLayout(c, prefSize)) {
            int w = prefSize.width;
            if (!leftToRight) {
              // Going right to left, x steps back first so it becomes the component's left edge.
              x -= w;
            }

            // A phantom is placed at the current x and x does not move, so the next component
            // overlaps it.
            c.setBounds(x, y, w, h);
            if (componentAffectsLayout(c)) {
              if (leftToRight) {
                x += w + gap;
              } else {
                x -= gap;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns if the component should participate in layout (regarding it in calculation of container's size
   * and performing layout)
   *
   * @param component component
   * @return {@code true} if the component participates in layout
   */
  protected boolean componentParticipateInLayout(Component component) {
    return component.isVisible();
  }

  /**
   * Returns if the component with the given preferred size should participate in layout
   *
   * @param component component
   * @param dimension preferred size of the component
   * @return {@code true} if the component participates in layout
   */
  protected boolean componentWithPrefSizeParticipateInLayout(Component component, Dimension dimension) {
    return dimension.width != 0;
  }

  /**
   * Returns if the component affects layout (this component participates in layout,
   * layout position and size of other components depend on its size
   *
   * @param component component
   * @return {@code true} if the component affects layout
   */
  protected boolean componentAffectsLayout(Component component) {
    return !phantoms.contains(component);
  }
}
