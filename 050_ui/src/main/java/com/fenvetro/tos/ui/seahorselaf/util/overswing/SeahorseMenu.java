/*
 * Menu element that can also report the component that invoked it.
 */
package com.fenvetro.tos.ui.seahorselaf.util.overswing;

import java.awt.Component;

import javax.swing.MenuElement;

public interface SeahorseMenu extends MenuElement {
    Component getInvoker();
}
