/*
 * Describes one leg of an option template relative to an anchor instrument. It records whether the
 * leg is stock or an option of the same or opposite type, how many series months and strike steps
 * away it lies, and its quantity ratio. Legs are immutable and travel as four comma-separated
 * fields through packToString and unpack.
 */
package com.fenvetro.tos.orders.template;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.util.StringPackable;

import java.io.Serializable;

public class OrderTemplateLeg implements Serializable, StringPackable {
	private static final long serialVersionUID = -942220663217659181L;
	private static final String DIVIDOR = ",";

	/**
	 * The codes 0, 1 and -1 let unpack accept a numeric form as well as the name.
	 */
	public enum TemplateType {
		STOCK(0), SAME(1), OPPOSITE(-1);

		private final int code;

		TemplateType(int code) {
			this.code = code;
		}

		public static TemplateType find(int code) {
			for (TemplateType t : values())
				if (t.code == code)
					return t;
			throw new IllegalStateException("No such TemplateType: " + code);
		}

		/**
		 * The XOR picks the call when the anchor is a call and the type is not OPPOSITE, or when
		 * the anchor is not a call and the type is OPPOSITE. STOCK behaves like SAME here. For a
		 * put anchor with OPPOSITE it returns the call.
		 */
		public static Instrument getInstrument(OptionPair optionPair, Instrument anchor, TemplateType optionType) {
			return (anchor.getOptionType() == OptionType.CALL) ^ (optionType == OPPOSITE) ? optionPair.getCallInstrument() : optionPair.getPutInstrument();
		}

		public int getCode() {
			return code;
		}
	}

	private final TemplateType option_type;
	private final int month_steps;
	private final int strike_steps;
	private final double quantity;

	public OrderTemplateLeg(TemplateType option_type, int month_steps, int strike_steps, double quantity) {
		this.option_type = option_type;
		this.month_steps = month_steps;
		this.strike_steps = strike_steps;
		this.quantity = quantity;
	}

	/**
	 * Exactly four fields are required, otherwise null is returned. The first field may be a name
	 * such as SAME or a code such as 1, tried in that order. For SAME,1,-2,0.5 the leg gets month
	 * step 1, strike step -2 and quantity 0.5. A non-numeric number field throws.
	 */
	public static OrderTemplateLeg unpack(String packedLeg) {
		String[] split = packedLeg.split(DIVIDOR);
		if (split.length != 4)
			return null;
		TemplateType option_type;
		try {
			option_type = TemplateType.valueOf(split[0]);
		} catch (IllegalArgumentException e) {
			option_type = TemplateType.find(Integer.parseInt(split[0]));
		}
		int month_steps = Integer.parseInt(split[1]);
		int strike_steps = Integer.parseInt(split[2]);
		double quantity = DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP.parse(split[3]);
		return new OrderTemplateLeg(option_type, month_steps, strike_steps, quantity);
	}

	@Override
	public String packToString() {
		// Writes the enum name and the quantity in Double string form, for example SAME,1,-2,0.5,
		// which unpack reads back.
		return option_type + DIVIDOR + month_steps + DIVIDOR + strike_steps + DIVIDOR + quantity;
	}

	public TemplateType getOptionType() {
		return option_type;
	}

	public int getMonthSteps() {
		return month_steps;
	}

	public int getStrikeSteps() {
		return strike_steps;
	}

	public double getQuantity() {
		return quantity;
	}

	@Override
	public String toString() {
		// Maps every value that is neither STOCK nor SAME, null included, to OPPOSITE.
		return "OrderTemplateLeg{" +
			"option_type=" + (TemplateType.STOCK == option_type ? "STOCK" :
			(TemplateType.SAME == option_type ? "SAME" : "OPPOSITE")) +
			", month_steps=" + month_steps + ", strike_steps=" + strike_steps +
			", quantity=" + quantity + "}";
	}
}
