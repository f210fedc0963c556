/*
 * Base layout manager whose add and remove hooks do nothing, so subclasses read the children
 * straight from the container, and whose minimum size is always 0x0.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.function.BinaryOperator;
import java.util.function.Function;

public abstract class AbstractLayoutManager implements LayoutManager {
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    /**
     * Folds every child's size into one Dimension, starting from 0x0. With Math::max for width and
     * Integer::sum for height, children of 10x5 and 20x7 give 20x12. An empty container gives 0x0,
     * and the container's insets are not added.
     */
    protected Dimension aggregateSizes(Container parent, Function<Component, Dimension> sizeFunction,
                                       BinaryOperator<Integer> widthOperator, BinaryOperator<Integer> heightOperator) {
        return Arrays.stream(parent.getComponents()).map(sizeFunction).reduce(new Dimension(0, 0),
                (d1, d2) -> new Dimension(widthOperator.apply(d1.width, d2.width), heightOperator.apply(d1.height, d2.height)));
    }
}
