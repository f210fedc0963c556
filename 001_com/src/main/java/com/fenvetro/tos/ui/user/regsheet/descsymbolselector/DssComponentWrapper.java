package com.fenvetro.tos.ui.user.regsheet.descsymbolselector;

import java.awt.Component;

/**
 * Wrapper for components that need to be added to a {@link DescriptiveSymbolSelectorContentPanel}.
 */
public class DssComponentWrapper {
    /**
     * The panel matches this component by identity when removing it.
     */
    private final Component component;
    /**
     * Also acts as the wrapper's identity in the panel's sorted set: below 500 means the left
     * area, and equal weights collide.
     */
    private final int orderWeight;
    /**
     * The panel multiplies this by 10 to form the layout shrink priority, so 3 becomes 30.
     */
    private final int shrinkPriority;
    /**
     * When true the panel wraps the component in a HideOnShrinkContainer instead of adding it
     * directly.
     */
    private final boolean hideOnShrink;
    /**
     * When true the panel adds growx to the component's constraint.
     */
    private final boolean stretch;

    /**
     * Creates component with the given priority.
     * This constructor is equal to {@link #DssComponentWrapper(Component, int, int, boolean)}
     * with hideOnShrink parameter of {@code true}.
     *
     * @param component component
     * @param orderWeight component ordering weight in the panel. Components, whose weight is below {@code 500}
     *                    go in left aligned area, others - in right aligned
     * @param shrinkPriority in case horizontal space is not enough this value will determine what component to shrink first.
     */
    public DssComponentWrapper(Component component, int orderWeight, int shrinkPriority) {
        // Defaults hideOnShrink to true.
        this(component, orderWeight, shrinkPriority, true);
    }

    /**
     * Creates component with the given priorities and of the given nature.
     *
     * @param component component
     * @param orderWeight component ordering weight in the panel. Components, whose weight is below {@code 500}
     *                    go in left aligned area, others - in right aligned
     * @param shrinkPriority in case horizontal space is not enough this value will determine what component to shrink first.
     * @param hideOnShrink if {@code true} when space is not enough, the component should be hidden. Otherwise it should
     *                     shrink to minimum accessible space.
     */
    public DssComponentWrapper(Component component, int orderWeight, int shrinkPriority, boolean hideOnShrink) {
        // Defaults stretch to false.
        this(component, orderWeight, shrinkPriority, hideOnShrink, false);
    }

    /**
     * Creates component with the given priorities and of the given nature.
     *
     * @param component component
     * @param orderWeight component ordering weight in the panel. Components, whose weight is below {@code 500}
     *                    go in left aligned area, others - in right aligned
     * @param shrinkPriority in case horizontal space is not enough this value will determine what component to shrink first.
     * @param hideOnShrink if {@code true} when space is not enough, the component should be hidden. Otherwise it should
     *                     shrink to minimum accessible space.
     * @param stretch if the components should be stretched horizontally or not
     */
    public DssComponentWrapper(Component component, int orderWeight, int shrinkPriority, boolean hideOnShrink, boolean stretch) {
        // Values are stored unchecked; a null component is accepted here.
        this.component = component;
        this.orderWeight = orderWeight;
        this.shrinkPriority = shrinkPriority;
        this.hideOnShrink = hideOnShrink;
        this.stretch = stretch;
    }

    /**
     * Returns wrapped component.
     *
     * @return wrapped component
     */
    public Component getComponent() {
        return component;
    }

    /**
     * Returns order weight used to arrange the components in {@link DescriptiveSymbolSelectorContentPanel}.
     * Components whose weight is below {@code 500} go in the left aligned area, others - in the right aligned one.
     *
     * @return weight
     */
    public int getOrderWeight() {
        return orderWeight;
    }

    /**
     * Returns the shrink priority of the component, used when horizontal space
     * is not enough to accommodate all components.
     *
     * @return priority
     */
    public int getShrinkPriority() {
        return shrinkPriority;
    }

    /**
     * Returns {@code true} if the component should be hidden in case horizontal space is not
     * enough in the panel to accommodate all components. If {@code false} is returned
     * the component is shrunk instead.
     *
     * @return flag
     */
    public boolean isHideOnShrink() {
        return hideOnShrink;
    }

    /**
     * Returns {@code true} if the component should be stretched horizontally or not.
     * @return flag
     */
    public boolean isStretch() {
        return stretch;
    }
}
