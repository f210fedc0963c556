/*
 * Visual states a control can be painted in for styling.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.common;

public enum ComponentState {
    NORMAL,
    HOVER,
    PRESSED,
    DISABLED
}
