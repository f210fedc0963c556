/*
 * Hands out palette colors to objects and keeps a usage count for each palette index, so a new
 * object gets the least-used color. Each object's chosen index is remembered in a map until the
 * object is released. The palette can be swapped at any time, and counts for indexes that still
 * exist are carried over.
 */
package com.fenvetro.tos.ui.user.productdepth;

import java.awt.Color;
import java.util.HashMap;

public class PaletteColorDispenser {
	private Color[] colors = new Color[0];
	private int[] usages = new int[0];

	private final HashMap<Object, Integer> itemColorIndexes = new HashMap<Object, Integer>();

	public PaletteColorDispenser() {
		// Starting with a one-color palette keeps colors non-empty, so the modulo in getColor
		// never divides by zero.
		setPalette(Color.WHITE);
	}

	public Color getColor(Object object) {
		// The modulo wraps indexes stored before the palette shrank. For example, index 4 with
		// three colors maps to 1.
		return colors[getColorIndex(object) % colors.length];
	}

	public int getColorIndex(Object object) {
		// Unboxing throws NullPointerException for an object that has no assigned color.
		return itemColorIndexes.get(object);
	}

	private int correctColorIndex(int colorIndex) {
		// Clamps an index that is too large to the last color. For example, 7 with five colors
		// becomes 4.
		return Math.min(colors.length - 1, colorIndex);
	}

	// Picks the least used palette color, stopping early at an unused one
	private int getFreeColorIndex() {
		Integer colorIndex = null;
		int color_use_count = 0;
		for (int i = 0; i < colors.length; i++) {
			int use_count = usages[i];

			// Ties keep the earlier index. For example, usages [2,1,0] select 0, then 1, then
			// return 2 at once because its count is 0. An empty palette yields 0.
			if (colorIndex != null) {
				if (use_count < color_use_count) {
					colorIndex = Integer.valueOf(i);
					color_use_count = use_count;
					if (use_count == 0) {
						return colorIndex;
					}
				}
			} else {
				colorIndex = Integer.valueOf(i);
				color_use_count = use_count;
			}
		}

		return colorIndex == null ? 0 : colorIndex;
	}

	public Color assignColorForObject(Object object) {
		return colors[dispenseColor(object, getFreeColorIndex())];
	}

	public Color assignColorForObject(Object object, int colorIndex) {
		if (itemColorIndexes.containsKey(object)) {
			// Releasing first decrements the old index's count, so a reassigned object is not
			// counted twice.
			releaseColorForObject(object);
		}
		return colors[dispenseColor(object, colorIndex)];
	}

	private int dispenseColor(Object object, int colorIndex) {
		colorIndex = correctColorIndex(colorIndex);
		itemColorIndexes.put(object, colorIndex);
		usages[colorIndex]++;
		return colorIndex;
	}

	public void releaseColorForObject(Object object) {
		// The object must currently hold a color, or unboxing the removed value throws
		// NullPointerException.
		int colorIndex = itemColorIndexes.remove(object);
		// Counts beyond the current palette were dropped when it shrank.
		if (colorIndex < usages.length) {
			usages[colorIndex]--;
		}
	}

	public void setPalette(Color... palette) {
		colors = palette;
		// Counts are kept for indexes that survive the palette change. Newly added slots start at
		// zero.
		if (usages.length != palette.length) {
			int[] copy = new int[palette.length];
			System.arraycopy(usages, 0, copy, 0, Math.min(usages.length, copy.length));
			usages = copy;
		}
	}
}
