/*
 * Reuses the popup menu size values inherited from PopupMenuMenuSizeSchemeImpl, but replaces both
 * popup content margins, vertical and horizontal, with 1f.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;

/**
 * Balloon tip menu size scheme.
 */
public class BalloonTipMenuSizeSchemeImpl extends PopupMenuMenuSizeSchemeImpl implements BalloonTipMenuSizeScheme {

    public BalloonTipMenuSizeSchemeImpl() {}

    @Override
    public float getPopupContentVerticalMargin() {
        return 1f;
    }

    @Override
    public float getPopupContentHorizontalMargin() {
        return 1f;
    }
}
