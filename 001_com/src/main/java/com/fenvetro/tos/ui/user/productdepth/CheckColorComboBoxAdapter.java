/*
 * Empty implementations of both listener callbacks, so subclasses override only the one they need.
 */
package com.fenvetro.tos.ui.user.productdepth;

public class CheckColorComboBoxAdapter implements CheckColorComboBoxListener {

    @Override
    public void dataChanged() {
    }

    @Override
    public void titleChanged() {
    }
}
