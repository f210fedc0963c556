/*
 * Supplies a display component and refreshes it from one datum.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import java.awt.Component;

public interface BigNumberRenderer<D> {

    Component getRendererComponent();

    void update(D data);
}
