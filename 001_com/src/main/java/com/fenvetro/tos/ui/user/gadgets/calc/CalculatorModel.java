/*
 * Holds the state of a four-function calculator: the text being edited, its numeric value, a
 * pending operator with its operands, a memory register and an error message. action dispatches
 * each CalculatorAction, updates that state and then notifies registered listeners, which read it
 * back through the getters. Once an error is set, only C or CE have any effect, and they clear it.
 */
package com.fenvetro.tos.ui.user.gadgets.calc;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CalculatorModel {
	private static final String MSG_NAN = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorModel.NotANumber",
        "Result of function is undefined."
    );

	private static final String MSG_DIVIDE_BY_ZERO = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorModel.DivideByZero",
        "Cannot divide by zero."
    );
	private static final String MSG_INVALID_INPUT = LocalizerHook.getString_u(
        "userbase.gadgets.calc.CalculatorModel.InvalidInput",
        "Invalid input for function."
    );

	/**
	 * Copy-on-write, so a listener may add or remove listeners during notification without
	 * disturbing the loop in progress.
	 */
	protected List<CalculatorModelListener> listener_list =
		new CopyOnWriteArrayList<>();

	private String error;

	private CalculatorAction   operator;
	private Double             first_operand;
	private Double             second_operand;

	/**
	 * Unrounded value used for arithmetic, while field_value holds the rounded text shown.
	 */
	private double internal_field_value;
	private String field_value;

	private double             memory;

	/**
	 * True when the field shows a result or a fresh zero, so the next digit starts a new entry and
	 * backspace is ignored.
	 */
	private boolean fld_dirty;
	/**
	 * Set by every setFieldValue call and cleared after operators and equals, so it tells whether
	 * the field changed since the last operator or result.
	 */
	private boolean fld_changed_by_user;
	/**
	 * True from an operator until the next equals, enabling chained evaluation such as 2 + 3 +
	 * showing 5.
	 */
	private boolean op_armed;

	public CalculatorModel() {
		init(true);
	}

	/**
	 * Handles specified calculator action
	 */
	public void action(CalculatorAction calc_action) {
		if (calc_action == null) return;

		// C and CE clear any error and fall through; since neither matches a branch below, they go
		// straight to the listener notification.
		if (calc_action == CalculatorAction.C)
			init(true);
		else
		if (calc_action == CalculatorAction.CE)
			init(false);

		if (error != null)
			return;

		if (calc_action == CalculatorAction.MC)
			memory = 0;
		else
		if (calc_action == CalculatorAction.MR)
			setFieldValue(memory);
		else
		if (calc_action == CalculatorAction.MS)
			memory = getFieldValue();
		else
		if (calc_action == CalculatorAction.M_PLUS)
			memory += getFieldValue();
		else
		if (calc_action == CalculatorAction.BACKSPACE) {
			if (fld_dirty) return;
			if (!field_value.equals("0"))
				setFieldValue(field_value.substring(0, field_value.length() - 1));
			// Removing the last digit of "-5" leaves "-", which is reset to "0" just as an empty
			// string is.
			if (field_value.length() == 0 || field_value.equals("-"))
				setFieldValue("0");
		}
		else
		if ((calc_action.code >= CalculatorAction._0.code && calc_action.code <= CalculatorAction._9.code) ||
			calc_action == CalculatorAction.COMMA)
		{
			if (fld_dirty) {
				fld_dirty = false;
				setFieldValue("0");
			}

			// Input stops once the text exceeds 10 characters, so at most 11 are kept, and a
			// second decimal point is ignored.
			if (field_value.length() > 10 || (field_value.contains(CalculatorAction.COMMA.gui_name) &&
				calc_action == CalculatorAction.COMMA)) return;

			// A leading zero is replaced by a digit but kept before a decimal point, giving "0.".
			if (field_value.equals("0") && calc_action != CalculatorAction.COMMA)
				setFieldValue(calc_action.name);
			else
				setFieldValue(field_value + calc_action.name);
		}
		else
		if (calc_action.code >= CalculatorAction.DIVISION.code && calc_action.code <= CalculatorAction.PLUS.code) {
			fld_dirty = true;

			// Evaluates the pending operation only if a value was entered since the last operator,
			// so pressing + twice does not add the operand to itself.
			if (op_armed && fld_changed_by_user) {
				second_operand = getFieldValue();
				setFieldValue(calculate());
				fld_changed_by_user = false;
			}

			operator = calc_action;
			first_operand = getFieldValue();
			second_operand = null;
			op_armed = true;
			fld_changed_by_user = false;
		}
		else
		if (calc_action == CalculatorAction.EQUAL) {
			fld_dirty = true;

			if (first_operand == null || operator == null)
				return;

			// Repeated equals reuses the last second operand: 2 + 3 = shows 5, and another = shows
			// 8.
			if (second_operand == null || fld_changed_by_user)
				second_operand = getFieldValue();

			double result = calculate();
			first_operand = result;
			setFieldValue(result);
			op_armed = false;
			fld_changed_by_user = false;
		}
		else
		if (calc_action == CalculatorAction.PERCENT) {
			// Takes the entered value as a percentage of the first operand, so 200 + 10 % shows 20
			// and = then gives 220; without a first operand the result is 0.
			double result = 0;
			if (first_operand != null)
				result = first_operand * getFieldValue() / 100;
			setFieldValue(result);
			fld_dirty = true;
		}
		else
		if (calc_action == CalculatorAction.SQRT ||
			calc_action == CalculatorAction.INVERSE_MULT ||
			calc_action == CalculatorAction.INVERSE_PLUS) {

			double result;
			double value = getFieldValue();

			if (calc_action == CalculatorAction.SQRT) {
				// The error is recorded but the NaN or infinite result is still shown, and the
				// early return on error then blocks further input.
				if (value < 0)
					error = MSG_INVALID_INPUT;
				result = Math.sqrt(value);
				fld_dirty = true;
			}
			else
			if (calc_action == CalculatorAction.INVERSE_MULT) {
				if (value == 0)
					error = MSG_DIVIDE_BY_ZERO;
				result = 1 / value;
				fld_dirty = true;
			}
			else {
				// Zero is left unnegated so the field never shows "-0".
				if (value != 0) value = -value;
				result = value;
			}

			setFieldValue(result);
		}

		fireModelChanged();
	}

	private void init(boolean all) {
		if (all) {
			first_operand = null;
			operator = null;
			op_armed = false;
		}

		error = null;
		second_operand = null;
		setFieldValue(0.0);
		fld_dirty = true;
		fld_changed_by_user = false;
	}

	/**
	 * Expects both operands to be non-null, since unboxing a null throws, and callers set both
	 * beforehand. 0 / 0 reports the undefined-result message and any other x / 0 the
	 * divide-by-zero message, while the division still yields NaN or infinity.
	 */
	private double calculate() {
		double op_1 = first_operand;
		double op_2 = second_operand;

		if (operator == CalculatorAction.DIVISION) {
			if (op_2 == 0)
				error = op_1 == 0 ? MSG_NAN : MSG_DIVIDE_BY_ZERO;
			op_1 /= op_2;
		}
		if (operator == CalculatorAction.MULTIPLICATION)
			op_1 *= op_2;
		if (operator == CalculatorAction.MINUS)
			op_1 -= op_2;
		if (operator == CalculatorAction.PLUS)
			op_1 += op_2;

		return op_1;
	}

	/**
	 * Only the displayed text is rounded: 0.1 + 0.2 keeps 0.30000000000000004 internally but shows
	 * 0.3.
	 */
	private void setFieldValue(double value) {
		internal_field_value = value;
		field_value = formatValue(round(value));
		fld_changed_by_user = true;
	}

	private void setFieldValue(String value) {
		// Text that does not parse yields NaN rather than an exception.
		internal_field_value = parseValue(value);
		field_value = value;
		fld_changed_by_user = true;
	}

	public double getFieldValue() {
		return internal_field_value;
	}

	public boolean hasStoredValue() {
		// A stored zero counts as no stored value.
		return memory != 0;
	}

	public String getError() {
		return error;
	}

	public String getEditingValue() {
		return field_value;
	}

	private void fireModelChanged() {
		for (CalculatorModelListener l : listener_list) l.modelStateChanged();
	}

	/**
	 * Notifies every registered listener, not only the new one, so the new one receives the
	 * current state at once.
	 */
	public void addAndFireCalculatorModelListener(CalculatorModelListener l) {
		if (l == null) return;
		listener_list.add(l);
		fireModelChanged();
	}

	public void removeCalculatorModelListener(CalculatorModelListener l) {
		if (l == null) return;
		listener_list.remove(l);
	}

	// Misc
	private static String formatValue(double value) {
		String formatted = String.valueOf(value);
		// Drops a trailing ".0" so whole numbers show as "5"; other forms such as scientific
		// notation are kept.
		if (formatted.endsWith(".0"))
			formatted = formatted.substring(0, formatted.length() - 2);
		return formatted;
	}

	private static double parseValue(String formatted_value) {
		double current_value = Double.NaN;
		try { current_value = Double.parseDouble(formatted_value); }
		catch (NumberFormatException e) {
		}
		return current_value;
	}

	public static double round(double v) {
		// Rounds half up at the twelfth decimal place: 0.30000000000000004 times 1e12, plus 0.5,
		// floors to 300000000000, giving 0.3.
		return Math.floor(v * 1.0e12 + 0.5) / 1.0e12;
	}
}
