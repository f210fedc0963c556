/*
 * Callback meant to switch dependent components on or off.
 */
package com.fenvetro.tos.ui.user.acttrader;

public interface QtyControlListener {
    void enableComponents(boolean enable);
}
