/*
 * Keeps two editable combo boxes of memory sizes consistent so that the minimum does not exceed
 * the maximum. initialize() copies each box's items, and a focus listener on each box's editor
 * narrows that box's list when it gains focus. When a box loses focus, its typed text becomes the
 * bound for the other box, and the other box's selection is corrected. Values are parsed as
 * integers, and a value that does not parse skips the check or the filter. The two bound strings
 * are the state shared between validation and filtering.
 */
package com.fenvetro.tos.ui.user.login.views;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemoryValidator {

	private final JComboBox<String> minMemoryComboBox;

	private final JComboBox<String> maxMemoryComboBox;

	/**
	 * These hold the full item lists copied by initialize(). Filtering rebuilds each model from
	 * them, so items dropped by a tight bound come back when the bound loosens.
	 */
	private final List<String> minMemoryValues = new ArrayList<>();

	private final List<String> maxMemoryValues = new ArrayList<>();


	/**
	 * This bound comes from the minimum box and is used to check and filter the maximum box. An
	 * empty string means there is no bound.
	 */
	private String minMemoryValue = "";

	/**
	 * This bound comes from the maximum box and is used to check and filter the minimum box. An
	 * empty string means there is no bound.
	 */
	private String maxMemoryValue = "";


	public MemoryValidator(
			@NotNull final JComboBox<String> minMemoryComboBox,
			@NotNull final JComboBox<String> maxMemoryComboBox
	) {
		this.minMemoryComboBox = minMemoryComboBox;
		this.maxMemoryComboBox = maxMemoryComboBox;

		initListeners();
	}


	/**
	 * Call this after the boxes are filled, because filtering empties each model and refills it
	 * only from the lists copied here.
	 */
	public void initialize() {
		minMemoryValues.clear();
		final int n = minMemoryComboBox.getItemCount();
		for (int i = 0; i < n; i++) {
			minMemoryValues.add(minMemoryComboBox.getItemAt(i));
		}

		maxMemoryValues.clear();
		final int n1 = maxMemoryComboBox.getItemCount();
		for (int i = 0; i < n1; i++) {
			maxMemoryValues.add(maxMemoryComboBox.getItemAt(i));
		}

		// The minimum is checked first. For example, with min 8 and max 4, min is reset to 4, and
		// max is then checked against the min as it now reads.
		validateMinValue(getValue(maxMemoryComboBox));
		validateMaxValue(getValue(minMemoryComboBox));

		filterMinValues();
		filterMaxValues();
	}

	void validateMinValue(@Nullable final String maxValue) {
		this.maxMemoryValue = maxValue == null ? "" : maxValue;

		validateMinValue();
	}

	void validateMaxValue(@Nullable final String minValue) {
		this.minMemoryValue = minValue == null ? "" : minValue;

		validateMaxValue();
	}

	void filterMinValues() {
		filterItems(minMemoryComboBox, minMemoryValues, createMinMemoryFilter());
	}

	void filterMaxValues() {
		filterItems(maxMemoryComboBox, maxMemoryValues, createMaxMemoryFilter());
	}


	private void initListeners() {
		initListener(minMemoryComboBox, this::validateMaxValue, this::filterMinValues);
		initListener(maxMemoryComboBox, this::validateMinValue, this::filterMaxValues);
	}


	/**
	 * With a bound set, an empty minimum takes the maximum, and a minimum above it, such as 8
	 * against 4, is reset to 4. Text that is not a number is left unchanged.
	 */
	private void validateMinValue() {
		if (maxMemoryValue.isEmpty()) {
			return;
		}

		final String value = getValue(minMemoryComboBox);
		if (value.isEmpty()) {
			minMemoryComboBox.setSelectedItem(maxMemoryValue);
			return;
		}

		try {
			int minMem = Integer.parseInt(value);
			int maxMem = Integer.parseInt(maxMemoryValue);
			if (maxMem < minMem) {
				minMemoryComboBox.setSelectedItem(maxMemoryValue);
			}
		} catch (final NumberFormatException ex) {
		}
	}

	/**
	 * This mirrors the minimum check: an empty or smaller maximum is raised to the minimum bound.
	 */
	private void validateMaxValue() {
		if (minMemoryValue.isEmpty()) {
			return;
		}

		final String value = getValue(maxMemoryComboBox);
		if (value.isEmpty()) {
			maxMemoryComboBox.setSelectedItem(minMemoryValue);
			return;
		}

		try {
			int minMem = Integer.parseInt(minMemoryValue);
			int maxMem = Integer.parseInt(value);
			if (minMem > maxMem) {
				maxMemoryComboBox.setSelectedItem(minMemoryValue);
			}
		} catch (final NumberFormatException ex) {
		}
	}

	@NotNull
	private Predicate<String> createMinMemoryFilter() {
		// Keeps minimum items that are not above the current maximum. With a max of 8, items 4 and
		// 8 pass and 16 is dropped.
		return createMemoryFilter(maxMemoryValue, (max, min) -> max >= min);
	}

	@NotNull
	private Predicate<String> createMaxMemoryFilter() {
		return createMemoryFilter(minMemoryValue, (min, max) -> min <= max);
	}

	@NotNull
	private static Predicate<String> createMemoryFilter(
			@NotNull final String baseValue,
			@NotNull final IntBiPredicate predicate
	) {
		// With no bound, or a bound that does not parse, every item passes. With a valid bound,
		// any item that is not a whole number is dropped.
		if (baseValue.isEmpty()) {
			return value -> true;
		}

		final int baseIntValue;
		try {
			baseIntValue = Integer.parseInt(baseValue);
		} catch (final NumberFormatException ignored) {
			return value -> true;
		}

		return value -> {
			try {
				int intValue = Integer.parseInt(value);

				return predicate.test(baseIntValue, intValue);
			} catch (final NumberFormatException ignored) {
			}

			return false;
		};
	}


	private static void filterItems(
			@NotNull final JComboBox<String> comboBox,
			@NotNull final List<String> values,
			@NotNull final Predicate<String> filter
	) {
		final ComboBoxModel<String> comboBoxModel = comboBox.getModel();
		// Only a DefaultComboBoxModel can be rebuilt here, so any other model is left unfiltered.
		if (!(comboBoxModel instanceof DefaultComboBoxModel)) {
			return;
		}

		// The selection is saved before removeAllElements clears it and is restored after the
		// refill, even when the filter removed that item.
		final Object value = comboBox.getSelectedItem();

		final DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) comboBoxModel;
		model.removeAllElements();

		values.stream().filter(filter).forEach(model::addElement);

		comboBox.setSelectedItem(value);
	}

	private static void initListener(
			@NotNull final JComboBox<String> comboBox,
			@NotNull final Consumer<String> onChange,
			@NotNull final Runnable onFilter
	) {
		// The listeners are attached to the editor's text field, so nothing is wired when the
		// editor component is not a JTextField.
		final Component editor = comboBox.getEditor().getEditorComponent();
		if (!(editor instanceof JTextField)) {
			return;
		}

		final JTextField textField = (JTextField) editor;
		textField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent e) {
				onFilter.run();
			}

			@Override
			public void focusLost(final FocusEvent e) {
				// The typed text, not the selected item, becomes the bound for the other box.
				onChange.accept(textField.getText());
			}
		});
	}

	@NotNull
	private static String getValue(@NotNull final JComboBox<String> comboBox) {
		final Object value = comboBox.getSelectedItem();

		return value == null ? "" : value.toString();
	}


	/**
	 * Arguments are passed as (bound, candidate), so each filter lambda names them in that order.
	 */
	@FunctionalInterface
	private interface IntBiPredicate {
		boolean test(int base, int value);
	}
}
