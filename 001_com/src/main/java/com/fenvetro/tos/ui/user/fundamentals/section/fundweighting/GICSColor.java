/*
 * Maps a numeric code to a pair of dark and bright color keys by finding the constant whose
 * inclusive code range contains it. Codes outside every range fall back to UNCATEGORIZED, and each
 * lookup result is kept in a static cache keyed by code.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public enum GICSColor {

	/**
	 * Ranges are inclusive at both ends; for example code 30 lies in 25 to 49 and gets the
	 * INDUSTRIALS colors.
	 */
	ENERGY(1, 7, ColorKey.D_150, ColorKey.B_253),
	MATERIALS(8, 24, ColorKey.D_194, ColorKey.B_285),
	INDUSTRIALS(25, 49, ColorKey.D_133, ColorKey.B_240),
	CONSUMER_DISCRETIONARY(50, 78, ColorKey.D_160, ColorKey.B_247),
	CONSUMER_STAPLES(79, 90, ColorKey.D_193, ColorKey.B_284),
	HEALTH_CARE(91, 100, ColorKey.D_125, ColorKey.B_216),
	FINANCIALS(101, 117, ColorKey.D_129, ColorKey.B_283),
	INFORMATION_TECHNOLOGY(118, 130, ColorKey.D_111, ColorKey.B_282),
	COMMUNICATION(131, 140, ColorKey.D_153, ColorKey.B_226),
	UTILITIES(141, 146, ColorKey.D_117, ColorKey.B_249),
	REAL_ESTATE(147, 158, ColorKey.D_156, ColorKey.B_286),
	// Total range: 1 -> 158
	UNCATEGORIZED(0, 0, ColorKey.D_151, ColorKey.B_231);

	private final int minCode;
	private final int maxCode;
	private final ColorCodes codes;
	/**
	 * Shared by all lookups and grows by one entry per distinct code asked for.
	 */
	private static final Map<Integer, ColorCodes> CACHE = new HashMap<>();

	GICSColor(int minCode, int maxCode, ColorKey dark, ColorKey bright) {
		this.minCode = minCode;
		this.maxCode = maxCode;
		codes = new ColorCodes(dark, bright);
	}

	/**
	 * Constants are checked in declaration order and the first matching range wins; code 0 matches
	 * UNCATEGORIZED's 0 to 0 range, while codes such as 200 or -5 match nothing and reach the
	 * orElse fallback.
	 */
	public static ColorCodes getCodes(int gicsCode) {
		return CACHE.computeIfAbsent(gicsCode, code -> Stream.of(values())
				.filter(it -> gicsCode >= it.minCode && gicsCode <= it.maxCode)
				.findFirst()
				.orElse(UNCATEGORIZED)
				.codes
		);
	}

	public ColorCodes getCodes() {
		return codes;
	}

	/**
	 * The first element holds the dark key and the second the bright key.
	 */
	public static class ColorCodes extends Pair<ColorKey, ColorKey> {

		ColorCodes(ColorKey darkColorCode, ColorKey brightColorCode) {
			super(darkColorCode, brightColorCode);
		}

		ColorKey getDarkColorKey() {
			return first;
		}

		ColorKey getBrightColorKey() {
			return second;
		}
	}
}
