/*
 * Callbacks that ZoomControl's three buttons invoke, one per button.
 */
package com.fenvetro.tos.ui.user.acttrader;

public interface Zoomable {
    public void zoomReset();

    public void zoomOut();

    public void zoomIn();
}
