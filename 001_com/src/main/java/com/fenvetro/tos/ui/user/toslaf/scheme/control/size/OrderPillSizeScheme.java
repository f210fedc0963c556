/*
 * Read-only contract for an order pill's vertical gap, horizontal gap and border radius.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.control.size;

public interface OrderPillSizeScheme {
    float getVerticalGapFs();
    float getHorizontalGapFs();
    float getBorderRadiusFs();
}
