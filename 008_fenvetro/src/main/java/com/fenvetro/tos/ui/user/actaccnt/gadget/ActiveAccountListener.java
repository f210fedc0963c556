/*
 * Callback fired by ActiveAccountAgent when the active account context changes.
 */
package com.fenvetro.tos.ui.user.actaccnt.gadget;

public interface ActiveAccountListener {
    void accountChanged();
}
