// Stand-in for the chart engine (com.fenvetro.toschart): lays components out in one row and, when
// the row does not fit, shrinks them one state at a time as its logic picks.
package com.fenvetro.toschart.widgets.shrinkable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Components stand left to right at their preferred widths; the spare room goes to them by weight.
 * A component is counted at no width in the last state of a logic with more than one state (it is
 * hidden then). States are handed to the logics only when they change, so a component that the
 * program itself hides is left alone: it takes no part while hidden.
 */
public class ShrinkableLayoutManager implements LayoutManager2 {
    private static final ShrinkableConstraints<NotShrinkableLogic> NOT_SHRINKABLE =
        new ShrinkableConstraints<>(NotShrinkableLogic.INSTANCE);

    private final ShrinkableLayoutLogic logic;
    private final VerticalAlignment verticalAlignment;
    private final Map<Component, ShrinkableConstraints<?>> constraints = new HashMap<>();
    /** The state each component was last put in; a missing one is in state 0. */
    private final Map<Component, Integer> appliedStates = new HashMap<>();

    public ShrinkableLayoutManager(ShrinkableLayoutLogic logic, VerticalAlignment verticalAlignment) {
        this.logic = logic;
        this.verticalAlignment = verticalAlignment;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        constraints.put(comp,
                constraint instanceof ShrinkableConstraints ? (ShrinkableConstraints<?>) constraint : NOT_SHRINKABLE);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        constraints.put(comp, NOT_SHRINKABLE);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
        appliedStates.remove(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5F;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5F;
    }

    @Override
    public void invalidateLayout(Container target) {
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int available = parent.getWidth() - insets.left - insets.right;
            Component[] components = parent.getComponents();
            List<ShrinkableConstraints<?>> taking = new ArrayList<>(components.length);
            int[] rates = new int[components.length];
            for (Component component : components) {
                taking.add(takesPart(component) ? constraintsOf(component) : null);
            }

            int next = 0;
            while (totalWidth(components, taking, rates) > available && next != -1) {
                next = logic.updateRatesArray(next, rates, taking);
            }

            for (int i = 0; i < components.length; i++) {
                ShrinkableConstraints<?> constraint = taking.get(i);
                if (constraint != null && rates[i] != appliedStates.getOrDefault(components[i], 0)) {
                    constraint.getLogic().setState(components[i], rates[i]);
                    appliedStates.put(components[i], rates[i]);
                }
            }

            int spare = Math.max(0, available - totalWidth(components, taking, rates));
            float weights = 0;
            for (int i = 0; i < components.length; i++) {
                if (width(components[i], taking.get(i), rates[i]) > 0) {
                    weights += taking.get(i).getWeight();
                }
            }
            int x = insets.left;
            int height = parent.getHeight() - insets.top - insets.bottom;
            for (int i = 0; i < components.length; i++) {
                int width = width(components[i], taking.get(i), rates[i]);
                if (width == 0 && (taking.get(i) == null || !components[i].isVisible())) {
                    components[i].setBounds(x, insets.top, 0, 0);
                    continue;
                }
                if (weights > 0) {
                    width += Math.round(spare * taking.get(i).getWeight() / weights);
                }
                components[i].setBounds(x, insets.top, width, componentHeight(components[i], height));
                x += width;
            }
        }
    }

    private int componentHeight(Component component, int height) {
        return verticalAlignment == VerticalAlignment.FILL ? height : Math.min(height,
                component.getPreferredSize().height);
    }

    /**
     * A component hidden by the program, not by this layout, takes no part.
     */
    private boolean takesPart(Component component) {
        return component.isVisible() || appliedStates.getOrDefault(component, 0) > 0;
    }

    private ShrinkableConstraints<?> constraintsOf(Component component) {
        ShrinkableConstraints<?> constraint = constraints.get(component);
        return constraint != null ? constraint : NOT_SHRINKABLE;
    }

    private static int totalWidth(Component[] components, List<ShrinkableConstraints<?>> taking, int[] rates) {
        int total = 0;
        for (int i = 0; i < components.length; i++) {
            total += width(components[i], taking.get(i), rates[i]);
        }
        return total;
    }

    private static int width(Component component, ShrinkableConstraints<?> constraint, int rate) {
        if (constraint == null) {
            return 0;
        }
        int states = constraint.getLogic().getStatesCount();
        if (states > 1 && rate == states - 1) {
            return 0;
        }
        return component.getPreferredSize().width;
    }

    private Dimension size(Container parent, boolean minimum) {
        synchronized (parent.getTreeLock()) {
            int width = 0;
            int height = 0;
            for (Component component : parent.getComponents()) {
                if (!takesPart(component)) {
                    continue;
                }
                Dimension preferred = component.getPreferredSize();
                height = Math.max(height, preferred.height);
                if (!minimum || constraintsOf(component).getLogic().getStatesCount() == 1) {
                    width += preferred.width;
                }
            }
            Insets insets = parent.getInsets();
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }
    }
}
