/*
 * Serves one ColorSpace's colors by ColorKey. A subclass fills colorMap through createColorsMap,
 * and getColor first checks that the key belongs to this palette's space, then reads the map,
 * yielding null for a key never put. A static map, built once at class load from every ColorKey,
 * turns configuration strings back into constants.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.palette;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.util.ColorUtil;

import java.awt.Color;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 *  If ColorKey matches ColorSpace, this class makes access to colors easier
 */
public abstract class ColorPalette {

	/**
	 * getColorKey returns null for any string that no constant declares.
	 */
	private static final Map<String, ColorKey> SEAHORSE_COLOR_ID_MAP = createSeahorseColorIdMap();

	protected final ColorSpace colorSpace;
	protected Map<ColorKey, Color> colorMap = new EnumMap<ColorKey, Color>(ColorKey.class);

	ColorPalette(ColorSpace colorSpace) {
		this.colorSpace = colorSpace;
	}

	public ColorSpace getColorSpace() {
		return colorSpace;
	}

	public static ColorKey getColorKey(String configKey) {
		return SEAHORSE_COLOR_ID_MAP.get(configKey);
	}

	public Color getColor(ColorKey colorKey, float alpha) {
		return ColorUtil.getColor(getColor(colorKey), alpha);
	}

	public Color getColor(ColorKey colorKey) {
		checkColorKey(colorKey);
		return colorMap.get(colorKey);
	}

	protected void checkColorKey(ColorKey key) {
		// For example, asking a DARK palette for B_FOCUS throws here rather than returning a
		// color, and a null key fails with NullPointerException.
		if(!key.getColorSpace().equals(colorSpace)) {
			throw new IllegalArgumentException(key + " - key ColorSpace doesn't match palette colorSpace - " + colorSpace);
		}
	}

	public Color getTransparent(){
		return ColorUtil.TRANSPARENT_COLOR;
	}


	/**
	 * Fill {@link #colorMap} with data (it should NOT be initialized in constructor)
	 */
	protected abstract void createColorsMap();

	private static Map<String, ColorKey> createSeahorseColorIdMap() {
		Map<String, ColorKey> map = new HashMap<String, ColorKey>();
		for(ColorKey colorKey : ColorKey.values()) {
			map.put(colorKey.getOriginalConfigKey(), colorKey);
		}
		return map;
	}
}
