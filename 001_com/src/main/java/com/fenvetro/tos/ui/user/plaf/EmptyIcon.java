/*
 * Icon that paints nothing but still reports a size, so it takes layout space without drawing. It
 * reads its size from suppliers on every query. These hold either fixed numbers or another icon's
 * current width and height, so a copy follows later size changes of its source.
 */
package com.fenvetro.tos.ui.user.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.util.function.IntSupplier;

import javax.swing.Icon;

public class EmptyIcon implements Icon {
    private final IntSupplier widthSupplier;
    private final IntSupplier heightSupplier;

    public EmptyIcon(int width, int height) {
        this(() -> width, () -> height);
    }

    public EmptyIcon(Icon icon) {
        // Method references on a null icon throw at construction, not at the first size query.
        this(icon::getIconWidth, icon::getIconHeight);
    }

    private EmptyIcon(IntSupplier widthSupplier, IntSupplier heightSupplier) {
        this.widthSupplier = widthSupplier;
        this.heightSupplier = heightSupplier;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // intentionally empty
    }

    @Override
    public int getIconWidth() {
        return widthSupplier.getAsInt();
    }

    @Override
    public int getIconHeight() {
        return heightSupplier.getAsInt();
    }
}
