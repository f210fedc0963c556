/*
 * Maps an order's special instruction to a localized explanatory paragraph. The paragraphs are
 * resolved once at class load into an EnumMap that callers only read.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.EnumMap;
import java.util.Map;

/**
 * This class is responsible for the order special instruction text description.
 */
class OrderSpecialInstructionFormatter {

	/**
	 * Long defaults are split across concatenated literals; only the joined text serves as the
	 * fallback for its key.
	 */
	private static final String FILL_OR_KILL_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderSpecialInstructionFormatter.FOKDescription", "The " +
			"order has Fill or Kill special instruction. Choosing FOK indicates you want the immediate purchase " +
			"or sale of a specified amount of stock. If the order cannot be filled immediately, in its entirety, " +
			"it is automatically canceled.");
	private static final String ALL_OR_NONE_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderSpecialInstructionFormatter.AONDescription", "The " +
			"order has All or None(AON) special instruction. Choosing AON indicates that you want your order to be executed in " +
			"its entirety or not at all. Please note: AON orders have the lowest priority in the market.");
	private static final String DO_NOT_REDUCE_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderSpecialInstructionFormatter.DNRDescription", "The " +
			"order has a Do not Reduce(DNR) special instruction. Choosing do not reduce (DNR) indicates you do not " +
			"want the price of your order to be reduced to reflect future dividend payments.");
	private static final String ALL_OR_NONE_DO_NOT_REDUCE_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderSpecialInstructionFormatter.AONDNRDescription", "The " +
			"order has All or None/Do not Reduce (AON/DNR) special instruction. Choosing AON/DNR means you wish to " +
			"specify the instructions for both all or none (AON) and do not reduce (DNR).");

	/**
	 * EnumMap returns null for a null key instead of throwing, so the lookup below needs no
	 * separate null check.
	 */
	private static final Map<OrderSpecialInstruction, String> SPECIAL_INSTRUCTION_DESCRIPTIONS = new EnumMap<>
		(OrderSpecialInstruction.class);
	static {
		SPECIAL_INSTRUCTION_DESCRIPTIONS.put(OrderSpecialInstruction.FILL_OR_KILL, FILL_OR_KILL_DESC);
		SPECIAL_INSTRUCTION_DESCRIPTIONS.put(OrderSpecialInstruction.ALL_OR_NONE, ALL_OR_NONE_DESC);
		SPECIAL_INSTRUCTION_DESCRIPTIONS.put(OrderSpecialInstruction.DO_NOT_REDUCE, DO_NOT_REDUCE_DESC);
		SPECIAL_INSTRUCTION_DESCRIPTIONS.put(OrderSpecialInstruction.ALL_OR_NONE_DO_NOT_REDUCE,
			ALL_OR_NONE_DO_NOT_REDUCE_DESC);
		// NONE is mapped explicitly to "", so it reads the same as an instruction with no entry.
		SPECIAL_INSTRUCTION_DESCRIPTIONS.put(OrderSpecialInstruction.NONE, "");
	}

	/**
	 * Never returns null: NONE, any instruction without an entry, and null all give "". A caller
	 * can append the result directly, or test it for emptiness to skip the paragraph.
	 */
	public static String formatDescription(OrderSpecialInstruction instruction) {
		final String desc = SPECIAL_INSTRUCTION_DESCRIPTIONS.get(instruction);
		return desc != null ? desc : "";
	}
}
