/*
 * Lets calendar parts ask their enclosing popup menu to re-pack itself.
 */
package com.fenvetro.tos.ui.user.datepicker;

interface MenuPackable {
    void packMenu();
}
