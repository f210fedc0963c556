/*
 * Supplies the chart's aggregation-period icons and the colors of the time-period menu. A fixed
 * table maps each known period to an icon-font glyph. Periods outside that table fall back to a
 * generic custom tick or custom time icon. Every icon returned passes through initIcon, inherited
 * from TosChartIconLookAndFeel. Colors are resolved against the inherited laf on each call from
 * static pairs of color keys.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class TosChartAggregationLookAndFeel extends TosChartIconLookAndFeel implements AggregationLookAndFeel {

	/**
	 * Filled once in the static initializer and only read afterwards; any period without an entry
	 * gets one of the custom fallback icons.
	 */
	private static final Map<ChartAggregationPeriod, IconFontCharacter> ICONS_MAP;

	static {
		ICONS_MAP = new HashMap<>();

		ICONS_MAP.put(ChartAggregationPeriod.TICK, IconFontCharacter.AGGREGATION_TICK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_133, IconFontCharacter.AGGREGATION_133TK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_144, IconFontCharacter.AGGREGATION_144TK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_233, IconFontCharacter.AGGREGATION_233TK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_333, IconFontCharacter.AGGREGATION_333TK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_400, IconFontCharacter.AGGREGATION_400TK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_512, IconFontCharacter.AGGREGATION_512TK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_1600, IconFontCharacter.AGGREGATION_1600TK);
		ICONS_MAP.put(ChartAggregationPeriod.TICK_3200, IconFontCharacter.AGGREGATION_3200TK);

		ICONS_MAP.put(ChartAggregationPeriod.MIN1, IconFontCharacter.AGGREGATION_1M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN2, IconFontCharacter.AGGREGATION_2M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN3, IconFontCharacter.AGGREGATION_3M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN4, IconFontCharacter.AGGREGATION_4M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN5, IconFontCharacter.AGGREGATION_5M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN10, IconFontCharacter.AGGREGATION_10M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN15, IconFontCharacter.AGGREGATION_15M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN20, IconFontCharacter.AGGREGATION_20M);
		ICONS_MAP.put(ChartAggregationPeriod.MIN30, IconFontCharacter.AGGREGATION_30M);
		ICONS_MAP.put(ChartAggregationPeriod.HOUR1, IconFontCharacter.AGGREGATION_1H);
		ICONS_MAP.put(ChartAggregationPeriod.HOUR2, IconFontCharacter.AGGREGATION_2H);
		ICONS_MAP.put(ChartAggregationPeriod.HOUR4, IconFontCharacter.AGGREGATION_4H);
		ICONS_MAP.put(ChartAggregationPeriod.HOUR6, IconFontCharacter.AGGREGATION_6H);
		ICONS_MAP.put(ChartAggregationPeriod.HOUR12, IconFontCharacter.AGGREGATION_12H);
		ICONS_MAP.put(ChartAggregationPeriod.HOUR24, IconFontCharacter.AGGREGATION_24H);
		ICONS_MAP.put(ChartAggregationPeriod.DAY, IconFontCharacter.AGGREGATION_1D);
		ICONS_MAP.put(ChartAggregationPeriod.DAY2, IconFontCharacter.AGGREGATION_2D);
		ICONS_MAP.put(ChartAggregationPeriod.DAY3, IconFontCharacter.AGGREGATION_3D);
		ICONS_MAP.put(ChartAggregationPeriod.DAY4, IconFontCharacter.AGGREGATION_4D);
		ICONS_MAP.put(ChartAggregationPeriod.WEEK, IconFontCharacter.AGGREGATION_WK);
		ICONS_MAP.put(ChartAggregationPeriod.MONTH, IconFontCharacter.AGGREGATION_MO);
		ICONS_MAP.put(ChartAggregationPeriod.OPT_EXP, IconFontCharacter.AGGREGATION_OPT_X);
		ICONS_MAP.put(ChartAggregationPeriod.QUARTER, IconFontCharacter.AGGREGATION_QR);
		ICONS_MAP.put(ChartAggregationPeriod.YEAR, IconFontCharacter.AGGREGATION_YR);
	}

	/**
	 * Each getter pairs two ColorKeys, and LAFUtil.resolve picks the right one for the given look
	 * and feel at call time.
	 */
	private static final SimpleColorGetter DISABLED_FOREGROUND_COLOR_GETTER =
		new SimpleColorGetter(ColorKey.D_116, ColorKey.B_206);
	private static final SimpleColorGetter SELECTED_FOREGROUND_COLOR_GETTER =
		new SimpleColorGetter(ColorKey.D_102, ColorKey.B_201);
	private static final SimpleColorGetter SELECTED_BACKGROUND_COLOR_GETTER =
		new SimpleColorGetter(ColorKey.D_110, ColorKey.B_211);
	private static final SimpleColorGetter FOREGROUND_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_113, ColorKey.B_203);
	private static final SimpleColorGetter BACKGROUND_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_132, ColorKey.B_232);


	public TosChartAggregationLookAndFeel(SeahorseLookAndFeel laf) {
		super(laf);
	}

	@Override
	public Icon getAggregationPeriodIcon(ChartAggregationPeriod period) {
		// A null glyph means the period is not in the table. In that case isTick chooses the
		// fallback: TICK_133 gets its own glyph, while a tick period not listed gets the custom
		// tick icon and an unlisted time period gets the custom time icon.
		IconFontCharacter character = ICONS_MAP.get(period);
		if (character == null) {
			return period.isTick() ? getCustomTickPeriodIcon() : getCustomTimePeriodIcon();
		}
		// Cached icon-font icons go through initIcon before being returned, just like the
		// fallbacks.
		return initIcon(SeahorseIconsCache.getIcon(character));
	}

	@Override
	public Icon getFavoriteTimePeriodSelectedIcon() {
		// The filled star marks a favorite period and the outlined star a non-favorite one.
		return initIcon(SeahorseIconsCache.getIcon(IconFontCharacter.STAR));
	}

	@Override
	public Icon getFavoriteTimePeriodUnselectedIcon() {
		return initIcon(SeahorseIconsCache.getIcon(IconFontCharacter.OUTLINED_STAR));
	}

	@Override
	public Color getTimePeriodMenuForeground() {
		// Menu colors are resolved on every call rather than cached, so they follow whatever laf
		// holds at that moment.
		return LAFUtil.resolve(laf, FOREGROUND_COLOR_GETTER);
	}

	@Override
	public Color getTimePeriodMenuBackground() {
		return LAFUtil.resolve(laf, BACKGROUND_COLOR_GETTER);
	}

	@Override
	public Color getTimePeriodMenuSelectedForeground() {
		return LAFUtil.resolve(laf, SELECTED_FOREGROUND_COLOR_GETTER);
	}

	@Override
	public Color getTimePeriodMenuSelectedBackground() {
		return LAFUtil.resolve(laf, SELECTED_BACKGROUND_COLOR_GETTER);
	}

	@Override
	public Color getTimePeriodMenuDisabledForeground() {
		return LAFUtil.resolve(laf, DISABLED_FOREGROUND_COLOR_GETTER);
	}

	@Override
	public Icon getCustomTimePeriodIcon() {
		// Also serves as the fallback for time periods that have no glyph in the table.
		return initIcon(SeahorseIconsCache.getIcon(IconFontCharacter.AGGREGATION_CUSTOM_TIME));
	}

	@Override
	public Icon getCustomTickPeriodIcon() {
		// Also serves as the fallback for tick periods that have no glyph in the table.
		return initIcon(SeahorseIconsCache.getIcon(IconFontCharacter.AGGREGATION_CUSTOM_TICK));
	}
}
