/*
 * Declares the colors of a balloon tip: everything a popup scheme supplies plus a content
 * foreground, with a builder entry point.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicBalloonTipColorScheme;

import java.awt.Color;

public interface BalloonTipColorScheme extends PopupColorScheme {

    Color getContentForeground();

    static BasicBalloonTipColorScheme.Builder builder() {
        return new BasicBalloonTipColorScheme.Builder();
    }
}
