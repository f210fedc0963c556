/*
 * Supplies the side a drop-down should open on, relative to its area.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

public interface DropDownSideProvider {
    DropDownSide getDropDownSide();
}
