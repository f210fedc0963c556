/*
 * Read-only source of a price indicator's natural, middle and order prices, order side and
 * composite, with change-listener registration.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Composite;

import javax.swing.event.ChangeListener;

public interface PriceIndicatorModel {
    Composite<?> getComposite();

    double getNaturalPrice();

    double getMiddlePrice();

    double getOrderPrice();

    boolean isBuyOrder();

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}
