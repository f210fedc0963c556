/*
 * Holds an immutable pair of positive and negative quantities plus an empty flag. It turns them
 * into order or position side icons, or reports them to a Processor callback.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.ui.user.util.OrderSideIcon;
import com.fenvetro.tos.ui.user.util.PositionSideIcon;

import javax.swing.Icon;

public class IconData {
    public static final IconData NONE = new IconData(0, 0, true);

    private final double positiveQuantity;
    private final double negativeQuantity;
    private final boolean empty;

    public IconData(double positiveQuantity, double negativeQuantity, boolean empty) {
        // The positive quantity must be zero or more and the negative zero or less, so (5, -3) is
        // accepted and (-1, 0) throws.
        if (positiveQuantity < 0 || negativeQuantity > 0)
            throw new IllegalArgumentException("Incorrect quantities: " + positiveQuantity + ", " + negativeQuantity);
        this.positiveQuantity = positiveQuantity;
        this.negativeQuantity = negativeQuantity;
        this.empty = empty;
    }

    public Icon getOrderIcon() {
        return OrderSideIcon.getIcon(hasPosQty(), hasNegQty());
    }

    public Icon getNullOrderIcon() {
        return OrderSideIcon.getNullIcon(hasPosQty(), hasNegQty());
    }

    public Icon getPositionIcon() {
        // A non-null icon from the quantity flags wins. Only when it is null does the empty flag
        // choose between the none and closed icons.
        Icon icon = getNullPositionIcon();
        if (icon != null)
            return icon;
        return empty ? PositionSideIcon.NONE_ICON.createIcon() : PositionSideIcon.CLOSED_ICON.createIcon();
    }

    public Icon getNullPositionIcon() {
        return PositionSideIcon.getNullIcon(hasPosQty(), hasNegQty());
    }

    public boolean hasPosQty() {
        return positiveQuantity > 0;
    }

    public boolean hasNegQty() {
        return negativeQuantity < 0;
    }

    private boolean isZeroQty() {
        return negativeQuantity == 0 && positiveQuantity == 0;
    }

    public void process(Processor processor) {
        // With both quantities zero, only processZeroQty runs. Otherwise the negative side is
        // reported before the positive side, and both run when both are non-zero, as in (5, -3).
        if (isZeroQty())
            processor.processZeroQty(empty);
        else {
            if (hasNegQty())
                processor.processNegativeQty(negativeQuantity);
            if (hasPosQty())
                processor.processPositiveQty(positiveQuantity);
        }
    }

    public interface Processor {
        void processZeroQty(boolean empty);

        void processPositiveQty(double q);

        void processNegativeQty(double q);
    }
}
