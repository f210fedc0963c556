/*
 * Holds display texts for condition operators as string constants, each computed once when the
 * class initializes by passing a resource key and an English text to LocalizerHook.getString_u.
 * Plain comparisons, percentage-based comparisons, true/false tests and a less-or-greater operator
 * each get their own constant, and the private constructor keeps the class from being
 * instantiated.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

public class ConditionOperatorText {
	
	/**
	 * All keys share the prefix commoninstrument.enums.ConditionOperatorText followed by the
	 * operator name.
	 */
	public static final String LESS_OR_EQUAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.LessOrEqual",
			"less or equal to");
	public static final String GREATER_OR_EQUAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.GreaterOrEqual",
			"greater or equal to");
	public static final String LESS = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.Less",
			"less than");
	public static final String GREATER = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.Greater",
			"greater than");
	public static final String TRUE = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.True",
			"is true");
	public static final String FALSE = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.False",
			"is false");
	public static final String EQUAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.Equal",
			"equal to");
	
	/**
	 * The percentage variants use the same key pattern with a Percental suffix and append "(as %)"
	 * to the English text, so a UI can tell them apart from the plain comparisons above.
	 */
	public static final String LESS_OR_EQUAL_PERCENTAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.LessOrEqualPercental",
			"less or equal to(as %) ");
	public static final String GREATER_OR_EQUAL_PERCENTAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.GreaterOrEqualPercental",
			"greater or equal to(as %)");
	public static final String LESS_PERCENTAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.LessPercental",
			"less than(as %) ");
	public static final String GREATER_PERCENTAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.GreaterPercental",
			"greater than(as %)");
	public static final String EQUAL_PERCENTAL = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.EqualPercental",
			"equal to(as %)");
	public static final String LESS_OR_GREATER = LocalizerHook.getString_u(
			"commoninstrument.enums.ConditionOperatorText.LessOrGreater",
			"less or greater");
	public final static String TRAIL = null;
	public final static String CROSSES_BELOW = null;
	public final static String CROSSES_ABOVE = null;
	public final static String CROSSES = null;
	
	/**
	 * Only static constants are exposed, so no instance is ever needed.
	 */
	private ConditionOperatorText() {}
}
