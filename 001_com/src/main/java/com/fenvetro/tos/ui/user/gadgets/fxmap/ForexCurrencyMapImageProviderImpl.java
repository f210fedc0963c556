/*
 * Holds a single shared instance that maps each currency to four pictures: an open-market image, a
 * closed-market image, a flag and a city icon. A static block fills four enum-keyed maps from the
 * resource constants, one putImages call per currency. Eleven currencies are registered. A lookup
 * for any other currency returns null.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapImageProvider;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;

import static com.fenvetro.tos.ui.user.gadgets.fxmap.ForexCurrencyMapResources.*;

public class ForexCurrencyMapImageProviderImpl implements ForexCurrencyMapImageProvider {

	/**
	 * EnumMap keeps entries in the enum's declaration order, and its get returns null for a
	 * missing or null key.
	 */
	private static final Map<ForexCurrencyMapEntity, BufferedImage> OPEN_MARKET_IMAGES = new EnumMap<>(ForexCurrencyMapEntity.class);
	private static final Map<ForexCurrencyMapEntity, BufferedImage> CLOSED_MARKET_IMAGES = new EnumMap<>(ForexCurrencyMapEntity.class);
	private static final Map<ForexCurrencyMapEntity, BufferedImage> FLAG_IMAGES = new EnumMap<>(ForexCurrencyMapEntity.class);
	private static final Map<ForexCurrencyMapEntity, Icon> CITY_IMAGES = new EnumMap<>(ForexCurrencyMapEntity.class);

	static {
		// Each call fills all four maps for one currency, so the maps always share the same key
		// set.
		putImages(ForexCurrencyMapEntity.USD, CURRENCY_USD_OPEN, CURRENCY_USD_CLOSED, FLAG_USD, CITY_ICON_USD);

		putImages(ForexCurrencyMapEntity.CAD, CURRENCY_CAD_OPEN, CURRENCY_CAD_CLOSED, FLAG_CAD, CITY_ICON_CAD);

		putImages(ForexCurrencyMapEntity.GBP, CURRENCY_GBP_OPEN, CURRENCY_GBP_CLOSED, FLAG_GBP, CITY_ICON_GBP);

		putImages(ForexCurrencyMapEntity.EUR, CURRENCY_EUR_OPEN, CURRENCY_EUR_CLOSED, FLAG_EUR, CITY_ICON_EUR);

		putImages(ForexCurrencyMapEntity.NOK, CURRENCY_NOK_OPEN, CURRENCY_NOK_CLOSED, FLAG_NOK, CITY_ICON_NOK);

		putImages(ForexCurrencyMapEntity.DKK, CURRENCY_DKK_OPEN, CURRENCY_DKK_CLOSED, FLAG_DKK, CITY_ICON_DKK);

		putImages(ForexCurrencyMapEntity.SEK, CURRENCY_SEK_OPEN, CURRENCY_SEK_CLOSED, FLAG_SEK, CITY_ICON_SEK);

		putImages(ForexCurrencyMapEntity.CHF, CURRENCY_CHF_OPEN, CURRENCY_CHF_CLOSED, FLAG_CHF, CITY_ICON_CHF);

		putImages(ForexCurrencyMapEntity.AUD, CURRENCY_AUD_OPEN, CURRENCY_AUD_CLOSED, FLAG_AUD, CITY_ICON_AUD);

		putImages(ForexCurrencyMapEntity.JPY, CURRENCY_JPY_OPEN, CURRENCY_JPY_CLOSED, FLAG_JPY, CITY_ICON_JPY);

		putImages(ForexCurrencyMapEntity.NZD, CURRENCY_NZD_OPEN, CURRENCY_NZD_CLOSED, FLAG_NZD, CITY_ICON_NZD);
	}

	/**
	 * Stores the four pictures under one key; registering a currency twice overwrites its earlier
	 * pictures.
	 */
	private static void putImages(ForexCurrencyMapEntity entity, BufferedImage openMarket, BufferedImage closedMarket, BufferedImage flag, Icon city) {
		OPEN_MARKET_IMAGES.put(entity, openMarket);
		CLOSED_MARKET_IMAGES.put(entity, closedMarket);
		FLAG_IMAGES.put(entity, flag);
		CITY_IMAGES.put(entity, city);
	}

	/**
	 * The constructor is private, so this is the only instance; by the time it is built, the
	 * static block above has already filled the maps.
	 */
	public static final ForexCurrencyMapImageProviderImpl INSTANCE = new ForexCurrencyMapImageProviderImpl();

	private ForexCurrencyMapImageProviderImpl() {}

	/**
	 * Returns null for a currency not registered in the static block.
	 */
	public BufferedImage getOpenMarketImage(ForexCurrencyMapEntity entity) {
		return OPEN_MARKET_IMAGES.get(entity);
	}

	public BufferedImage getClosedMarketImage(ForexCurrencyMapEntity entity) {
		return CLOSED_MARKET_IMAGES.get(entity);
	}

	public BufferedImage getFlagImage(ForexCurrencyMapEntity entity) {
		return FLAG_IMAGES.get(entity);
	}

	public Icon getCityIcon(ForexCurrencyMapEntity entity) {
		return CITY_IMAGES.get(entity);
	}
}
