/*
 * Supplies the open-market, closed-market and flag images and the city icon for a forex map entry;
 * ForexCurrencyMapEntity delegates its image getters here.
 */
package com.fenvetro.tos.data.forex.fxmap;

import java.awt.image.BufferedImage;

import javax.swing.Icon;

public interface ForexCurrencyMapImageProvider {

    BufferedImage getOpenMarketImage(ForexCurrencyMapEntity entity);

    BufferedImage getClosedMarketImage(ForexCurrencyMapEntity entity);

    BufferedImage getFlagImage(ForexCurrencyMapEntity entity);

    Icon getCityIcon(ForexCurrencyMapEntity entity);

}
