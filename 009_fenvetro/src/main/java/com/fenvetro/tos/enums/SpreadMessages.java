/*
 * Holds spread validation messages as format templates. Each one is resolved once, when the class
 * loads, by passing LocalizerHook.getString_u a key under commonorder.enums.SpreadMessages
 * together with English default text. Most templates take the spread name as their first argument,
 * either as a lone %s or as a positional %1$s followed by further indexed arguments. The class is
 * package-private, so only code in this package can reach the constants.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Centralizes message strings for resources.
 */
class SpreadMessages {
	/**
	 * These are leg-count rules: this one takes only the name, COUNT_COMPONENT fixes the count at
	 * one, and COUNT_COMPONENTS takes the required count as a second argument.
	 */
	public static final String FROM_2_TO_4_COMPONENTS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.From2To4Components", "%s must have from 2 to 4 components.");
	public static final String COUNT_COMPONENT = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.CountComponent", "%s must have 1 component.");
	/**
	 * The %2$d slot needs an integral value; with String.format, passing 3 for a spread named X
	 * gives "X must have 3 components.", while a String in that slot raises
	 * IllegalFormatConversionException.
	 */
	public static final String COUNT_COMPONENTS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.CountComponents", "%1$s must have %2$d components.");
	public static final String UNDEFINED_INSTRUMENT = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.UndefinedInstrument", "%1$s may not use undefined instrument in %2$s.");
	public static final String ZERO_COMPONENT_QUANTITY = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.ZeroComponentQuantity", "%s may not have zero component quantity.");
	/**
	 * Takes three positional slots: the name, a label as a string, then the leg number as an
	 * integer, so X, "CALL", 2 reads "X must have CALL component number 2".
	 */
	public static final String COMPONENT_NUMBER = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.ComponentNumber", "%1$s must have %2$s component number %3$d");
	public static final String IDENTICAL_COMPONENTS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.IdenticalComponents", "%s may not have identical components.");
	public static final String NORMALIZED = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.Normalized", "%s must be normalized.");

	public static final String SAME_UNDERLYING_SYMBOL = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.SameUnderlyingSymbol", "%s must have same underlying symbol");
	public static final String SAME_SPC = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.SameSpc", "%s must have same SPC");
	public static final String SAME_ADDITIONAL_UNDERLYINGS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.SameAdditionalUnderlyings", "%s must have same additional underlyings");
	/**
	 * Expirations, strikes and option types each come as a pair: the plain name forbids equal
	 * values and the MUST_HAVE_ name requires them, so the constant chosen must match the rule
	 * being checked.
	 */
	public static final String IDENTICAL_EXPIRATIONS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.IdenticalExpirations", "%s may not have identical expirations.");
	public static final String MUST_HAVE_IDENTICAL_EXPIRATIONS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.MustHaveIdenticalExpirations", "%s must have identical expirations.");
	public static final String IDENTICAL_STRIKES = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.IdenticalStrikes", "%s may not have identical strikes.");
	public static final String MUST_HAVE_IDENTICAL_STRIKES = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.MustHaveIdenticalStrikes", "%s must have identical strikes.");
	public static final String IDENTICAL_OPTION_TYPES = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.IdenticalOptionTypes", "%s may not have identical option types.");
	public static final String MUST_HAVE_IDENTICAL_OPTION_TYPES = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.MustHaveIdenticalOptionTypes", "%s must have identical option types.");

	public static final String EXACTLY_2_EXPIRATION_MONTHS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.Exactly2ExpirationMonths", "%s must have exactly 2 expiration months");
	public static final String TWO_CALL_AND_TWO_PUT_OPTIONS = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.TwoCallAndTwoPutOptions", "%s must have 2 CALL and 2 PUT options.");
	public static final String PUT_VERTICAL_WITH_LOWER_STRIKES = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.PutVerticalWithLowerStrikes", "%s must have PUT vertical with lower strikes.");
	public static final String COVER_UNDERLYING = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.CoverUnderlying", "%s must cover underlying.");
	public static final String BUY_SELL_OR_SELL_BUY_SIDE_PATTERN = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.BuySellOrSellBuySidePattern", "%s must have BUY/SELL or SELL/BUY side pattern.");
	/**
	 * This and the next constant state mirrored conditions: the CALL form applies when the short
	 * strike is above the long one, the PUT form when it is below, and both then require the
	 * larger quantity on the short side.
	 */
	public static final String CALL_WITH_SHORT_STRIKE = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.CallWithShortStrike", "%s CALL with short strike higher than long strike must have short quantity greater than long quantity.");
	public static final String PUT_WITH_SHORT_STRIKE = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.PutWithShortStrike", "%s PUT with short strike lower than long strike must have short quantity greater than long quantity.");

	/**
	 * This backratio pair reverses both the strike direction and the quantity rule of the two
	 * messages above: the short strike is below the long strike for CALL and above it for PUT,
	 * with the short quantity smaller.
	 */
	public static final String CALL_BACKRATIO_WITH_SHORT_STRIKE = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.CallBackratioWithShortStrike", "%s CALL BACKRATIO with short strike lower than long strike must have short quantity less than long quantity.");
	public static final String PUT_BACKRATIO_WITH_SHORT_STRIKE = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.PutBackratioWithShortStrike", "%s PUT BACKRATIO with short strike higher than long strike must have short quantity less than long quantity.");

	public static final String UNBALANCED = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.Unbalanced", "%s must be unbalanced");

	/**
	 * N and M are part of the text, not format arguments; with N=1 and M=2 the pattern it
	 * describes is 1x-3x2.
	 */
	public static final String NXNMXM_QUANTITY_PATTERN = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.NxnmxmQuantityPattern", "%s must have Nx-(N+M)xM quantity pattern.");
	/**
	 * %2$s carries the pattern wording supplied by the caller, so one template serves any named
	 * quantity pattern.
	 */
	public static final String QUANTITY_PATTERN = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.QuantityPattern", "%1$s must have %2$s quantity pattern.");


	/**
	 * These six have no format specifiers, so they read the same whatever arguments are passed;
	 * each one states the opposite of its neighbour in the pair.
	 */
	public static final String EXPIRATIONS_DIFFER = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.ExpirationsDiffer", "Expirations must differ");
	public static final String EXPIRATIONS_AGREE = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.ExpirationsAgree", "Expirations must agree");
	public static final String STRIKES_DIFFER = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.StrikesDiffer", "Strikes must differ");
	public static final String STRIKES_AGREE = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.StrikesAgree", "Strikes must agree");
	public static final String OPTION_TYPES_DIFFER = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.OptionTypesDiffer", "Option types must differ");
	public static final String OPTION_TYPES_AGREE = LocalizerHook.getString_u("commonorder.enums.SpreadMessages.OptionTypesAgree", "Option types must agree");

	/**
	 * Messages may not be instantiated.
	 */
	private SpreadMessages() {
	}
}
