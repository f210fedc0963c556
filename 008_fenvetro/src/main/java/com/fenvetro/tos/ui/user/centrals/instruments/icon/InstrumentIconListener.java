/*
 * Callback receiving an icon for the symbol an agent currently holds.
 */
package com.fenvetro.tos.ui.user.centrals.instruments.icon;

import java.awt.image.BufferedImage;

public interface InstrumentIconListener {
    void instrumentIconUpdated(String symbol, BufferedImage icon);
}
