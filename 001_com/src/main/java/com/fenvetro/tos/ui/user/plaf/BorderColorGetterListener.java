/*
 * Single-method callback; implementers are notified with no arguments.
 */
package com.fenvetro.tos.ui.user.plaf;

public interface BorderColorGetterListener {
    void borderColorGetterChanged();
}
