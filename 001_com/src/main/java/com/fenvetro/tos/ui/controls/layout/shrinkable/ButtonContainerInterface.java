/*
 * Pairs the component a layout places with the button component whose state shrinkable logic
 * controls.
 */
package com.fenvetro.tos.ui.controls.layout.shrinkable;

import java.awt.Container;

import javax.swing.AbstractButton;

public interface ButtonContainerInterface {
    Container getContainerComponent();

    AbstractButton getButtonComponent();
}
