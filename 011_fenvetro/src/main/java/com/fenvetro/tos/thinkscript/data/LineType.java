/*
 * Maps the chart painting strategies to integer ids and to their script constant names. It also
 * groups those ids into sets that callers can test against. TS_CONSTANTS fixes the order in which
 * the constants are listed. The two sets and isBoolean classify a raw id without looking up the
 * enum value first. getConstantName builds the script-side name from the enum name.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum LineType implements ThinkScriptEnum<Integer> {

	_LINE (0),

	_HISTOGRAM (1),

	_POINTS (2),

	_LINE_VS_POINTS (3),

	_LINE_VS_SQUARES (4),

	_LINE_VS_TRIANGLES (5),

	_ARROW_DOWN (6),

	_ARROW_UP (7),

	_BOOLEAN_POINTS (8),

	_BOOLEAN_ARROW_DOWN (9),

	_BOOLEAN_ARROW_UP (10),

	_DASHES (11),

	_HORIZONTAL (12),

	_VALUES_ABOVE (13),

	_VALUES_BELOW (14),

	_TRIANGLES (15),

	_SQUARES (16),

	_SQUARED_HISTOGRAM (17),

	_BOOLEAN_WEDGE_DOWN (18),

	_BOOLEAN_WEDGE_UP (19),

	/**
	 * _AUTO is the only constant with a negative id, and it is left out of TS_CONSTANTS and both
	 * style sets.
	 */
	_AUTO (-1);

    /**
     * Lists all 20 constants except _AUTO, in an order that does not follow the ids.
     */
    public static final LineType[] TS_CONSTANTS = new LineType[] {
			_BOOLEAN_ARROW_DOWN, _BOOLEAN_ARROW_UP, _BOOLEAN_POINTS, _LINE, _HISTOGRAM,
			_SQUARED_HISTOGRAM, _POINTS, _SQUARES, _TRIANGLES, _DASHES, _HORIZONTAL,
			_ARROW_UP, _ARROW_DOWN, _LINE_VS_POINTS, _LINE_VS_SQUARES, _LINE_VS_TRIANGLES,
            _VALUES_ABOVE, _VALUES_BELOW, _BOOLEAN_WEDGE_DOWN, _BOOLEAN_WEDGE_UP
    };

	/**
	 * Holds raw ids rather than enum values, so callers test membership with an int. _LINE, the
	 * three _LINE_VS_ kinds and _AUTO are not in it.
	 */
	public static final Set<Integer> FIXED_CURVE_STYLE = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    _SQUARED_HISTOGRAM.id,
                    _HISTOGRAM.id,
                    _POINTS.id,
                    _SQUARES.id,
                    _TRIANGLES.id,
                    _ARROW_UP.id,
                    _ARROW_DOWN.id,
                    _BOOLEAN_ARROW_DOWN.id,
                    _BOOLEAN_ARROW_UP.id,
                    _BOOLEAN_WEDGE_DOWN.id,
                    _BOOLEAN_WEDGE_UP.id,
                    _DASHES.id,
                    _HORIZONTAL.id,
                    _BOOLEAN_POINTS.id,
                    _VALUES_ABOVE.id,
                    _VALUES_BELOW.id)));

	/**
	 * Both ids in this set are also in FIXED_CURVE_STYLE.
	 */
	public static final Set<Integer> FIXED_LINE_STYLE = Collections.unmodifiableSet(
			new HashSet<>(Arrays.asList(
                        _VALUES_ABOVE.id,
                        _VALUES_BELOW.id)));

	/**
	 * Gives true only for ids 8, 9, 10, 18 and 19. Every other id gives false, including -1 and
	 * ids with no constant.
	 */
	public static boolean isBoolean(int id) {
		return id == _BOOLEAN_POINTS.id ||
               id == _BOOLEAN_ARROW_DOWN.id ||
			   id == _BOOLEAN_ARROW_UP.id ||
               id == _BOOLEAN_WEDGE_DOWN.id ||
               id == _BOOLEAN_WEDGE_UP.id;
	}

	public final Integer id;

	LineType(final int id) {
		this.id = id;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public static final String FAMILY = "PaintingStrategy";
	public static final String PREFIX = FAMILY + '.';

	@Override
	public String getConstantName() {
		// substring(1) drops the leading underscore, so _LINE_VS_POINTS becomes
		// "PaintingStrategy.LINE_VS_POINTS". This relies on every constant name starting with an
		// underscore.
		return PREFIX + name().substring(1);
	}

	@Override
	public List<String> getConstantNames() {
		return ThinkScriptEnumHelper.getConstantNames(this);
	}

}
