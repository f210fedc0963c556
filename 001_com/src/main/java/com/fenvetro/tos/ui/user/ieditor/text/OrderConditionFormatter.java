/*
 * Builds the readable text for a list of order conditions. The public list method turns each
 * condition into a sentence through the private per-condition method, which builds either a trail
 * stop sentence or a comparison sentence. One condition is returned bare, while two or more become
 * bullet lines separated by semicolons. Comparison sentences pair a localized name from
 * OrderConditionMethodFormatter with the price, formatted by the method's own format. Trail
 * sentences take the price name from StopTypeFormatter and the offset text from
 * OrderVerboseDescriptionFormatter. All templates are localized once at class load and are only
 * read afterwards.
 */
package com.fenvetro.tos.ui.user.ieditor.text;

import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.DataFormatters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for the order condition text description.
 */
class OrderConditionFormatter {

	/**
	 * Comparison templates take the method name as %1$s and the formatted price as %2$s, and are
	 * keyed by operator in OPERATOR_DESC_FORMATS below.
	 */
	private static final String LESS_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.LessDescription",
			"%1$s of the security is less than %2$s");
	private static final String GREATER_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.GreaterDescription",
			"%1$s of the security is greater than %2$s");
	private static final String LESS_OR_EQUAL_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.LessOrEqualDescription",
			"%1$s of the security is less or equal to %2$s");
	private static final String GREATER_OR_EQUAL_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.GreaterOrEqualDescription",
			"%1$s of the security is greater or equal to %2$s");

	/**
	 * Trail templates take the stop price name as %1$s, which is used several times, the price
	 * link's long name as %2$s and the formatted offset as %3$s; getTrailDescFormat picks one of
	 * the four.
	 */
	private static final String PLUS_TRAIL_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.PlusTrailDescription", "%1$s price " +
		"is at or above the calculated TRAIL STOP price. The trail stop price is calculated from %2$s plus %3$s. The trail " +
		"stop price is continually updated if and when the %1$s price moves lower, but does not change if the %1$s price " +
		"moves up. That is, the trail stop price is automatically adjusted when the %1$s price moves in a \"favorable\" " +
		"direction");
	private static final String MINUS_TRAIL_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.MinusTrailDescription", "%1$s price " +
			"is at or below the calculated TRAIL STOP price. The trail stop price is calculated from %2$s minus %3$s. The trail " +
			"stop price is continually updated if and when the %1$s price moves up, but does not change if the %1$s price " +
			"moves lower. That is, the trail stop price is automatically adjusted when the %1$s price moves in a \"favorable\" " +
			"direction");
	private static final String SECUR_PLUS_TRAIL_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.SecurPlusTrailDescription", "%1$s price " +
			"is at or above the calculated TRAIL STOP price. The trail stop price is calculated from %2$s of the underlying " +
			"security when the order is submitted plus %3$s. The trail stop price is continually updated if and when the %1$s " +
			"price moves lower, but does not change if the %1$s price moves up. That is, the trail stop price is automatically " +
			"adjusted when the %1$s price moves in a \"favorable\" direction");
	private static final String SECUR_MINUS_TRAIL_DESC =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.SecurMinusTrailDescription", "%1$s price " +
			"is at or below the calculated TRAIL STOP price. The trail stop price is calculated from %2$s of the underlying " +
			"security when the order is submitted minus %3$s. The trail stop price is continually updated if and when the %1$s " +
			"price moves up, but does not change if the %1$s price moves lower. That is, the trail stop price is automatically " +
			"adjusted when the %1$s price moves in a \"favorable\" direction");

	/**
	 * The first bullet opens the list and each next bullet prepends ";\n", so a separator falls
	 * between items and none trails the last.
	 */
	private static final String CONDITIONS_FIRST_LINE =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.ConditionsFirstLine", "    *) %1$s");
	private static final String CONDITIONS_NEXT_LINE =
		LocalizerHook.getString_u("userbase.ieditor.text.OrderConditionFormatter.ConditionsNextLine", ";\n" +
			"    *) %1$s");

	/**
	 * Holds only the four comparison operators; TRAIL is handled on its own path, and any other
	 * operator falls back in getDescFormat.
	 */
	private static final Map<ConditionOperator, String> OPERATOR_DESC_FORMATS = new HashMap<>();
	static {
		OPERATOR_DESC_FORMATS.put(ConditionOperator.LESS, LESS_DESC);
		OPERATOR_DESC_FORMATS.put(ConditionOperator.GREATER, GREATER_DESC);
		OPERATOR_DESC_FORMATS.put(ConditionOperator.LESS_OR_EQUAL, LESS_OR_EQUAL_DESC);
		OPERATOR_DESC_FORMATS.put(ConditionOperator.GREATER_OR_EQUAL, GREATER_OR_EQUAL_DESC);
	}

	/**
	 * Returns "" for an empty list and throws NullPointerException on a null one. With one
	 * condition the bare sentence is returned with no bullet. With conditions A, B and C the
	 * default templates give "    *) A;\n    *) B;\n    *) C".
	 */
	public static String formatDescription(List<OrderCondition> conditions) {
		if (conditions.isEmpty())
			return "";
		final String firstDesc = formatDescription(conditions.get(0));
		if (conditions.size() == 1)
			return firstDesc;
		final String firstLine = String.format(CONDITIONS_FIRST_LINE, firstDesc);
		StringBuilder sb = new StringBuilder(firstLine);
		for (int i = 1; i < conditions.size(); i++) {
			final OrderCondition condition = conditions.get(i);
			final String desc = formatDescription(condition);
			final String line = String.format(CONDITIONS_NEXT_LINE, desc);
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Makes text description for an Order Condition.
	 */
	private static String formatDescription(OrderCondition condition) {
		// TRAIL is checked first because it has no entry in OPERATOR_DESC_FORMATS and its
		// templates need three arguments, not two.
		if (condition.getOperator() == ConditionOperator.TRAIL) {
			return formatTrailDescription(condition);
		} else {
			final OrderConditionMethod method = condition.getMethod();
			// An unmapped method gives an empty name, so the sentence still formats but without
			// its subject, e.g. " of the security is less than ...".
			final String methodName = OrderConditionMethodFormatter.formatName(method);
			final String price = method.getFormat().format(condition.getPrice());
			final String format = getDescFormat(condition);

			return String.format(format, methodName, price);
		}
	}

	private static String getDescFormat(OrderCondition condition) {
		final ConditionOperator operator = condition.getOperator();
		String format = OPERATOR_DESC_FORMATS.get(operator);
		// With no template, the operator's own condition text from DataFormatters becomes the
		// format; String.format ignores the two extra arguments when that text has no
		// placeholders.
		if (format == null)
			format = DataFormatters.DEFAULT.appendOrderCondition(new StringBuilder(), condition, false).toString();
		return format;
	}

	private static String formatTrailDescription(OrderCondition condition) {
		// For a trail condition the condition's price field holds the offset. The price link's
		// stop type names the price being trailed, and its format group formats the offset.
		final PriceLink priceLink = condition.getMethod().getPriceLink();
		final String stopType = StopTypeFormatter.formatPriceName(priceLink.getStopType());
		final String priceLinkName = priceLink.getLongName();
		final String priceOffset = OrderVerboseDescriptionFormatter.formatPriceOffset(condition.getPrice(),
			priceLink.getFormatGroup().getFormat());
		final String format = getTrailDescFormat(condition);
		return String.format(format, stopType, priceLinkName, priceOffset);
	}

	private static String getTrailDescFormat(OrderCondition condition) {
		final PriceLink priceLink = condition.getMethod().getPriceLink();
		final double priceOffset = condition.getPrice();
		final String format;
		// Order-triggered links use templates that trail from the link price itself; other links
		// use templates that speak of the underlying security's price at submission. The offset's
		// sign then picks plus or minus. For example, an offset of 0.5 that isPositive accepts, on
		// an order-triggered link, gives PLUS_TRAIL_DESC; any offset it rejects gives a MINUS
		// template.
		if (priceLink.isTriggeredByOrder()) {
			if (TosMath.isPositive(priceOffset))
				format = PLUS_TRAIL_DESC;
			else
				format = MINUS_TRAIL_DESC;
		} else {
			if (TosMath.isPositive(priceOffset))
				format = SECUR_PLUS_TRAIL_DESC;
			else
				format = SECUR_MINUS_TRAIL_DESC;
		}
		return format;
	}
}
