/*
 * Links each registered control's enabled state to one selected flag. Each control keeps its own
 * enabled flag, and its effective state is selected AND that flag. setSelected pushes this state
 * to every registered control. setEnabled records a control's own flag and applies it at once only
 * while the registry is selected. The factory methods register each control they create and give
 * check boxes one shared size scheme.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JRadioButton;

public class ComponentRegistry {
	/**
	 * A control whose own flag is false stays disabled even after setSelected(true).
	 */
	private final Map<Component, Boolean> components = new HashMap<>(); // component <-> enabled flag
	private boolean selected;

	private static final CheckBoxSizeScheme CHECK_BOX_SIZE_SCHEME = CheckBoxSizeScheme.builder()
			.iconTextGap(0.2f)
			.build();

	/**
	 * Returns the same scheme, with a 0.2 icon-text gap, whatever look and feel is asked for.
	 */
	private final ResourceGetter<CheckBoxSizeScheme> sizeSchemeResourceGetter = new SingleResourceGetter<>(laf -> CHECK_BOX_SIZE_SCHEME);

	void setSelected(boolean selected) {
		this.selected = selected;

		for (Map.Entry<Component, Boolean> entry : components.entrySet()) {
			entry.getKey().setEnabled(selected && entry.getValue());
		}
	}

	boolean isSelected() {
		return selected;
	}

	/**
	 * While the registry is unselected the control is not touched, so the stored flag takes effect
	 * only on the next setSelected(true). A control that is not registered is not recorded, but it
	 * is still enabled or disabled directly while the registry is selected.
	 */
	void setEnabled(Component c, boolean enabled) {
		if (components.containsKey(c)) { // if c is registered component
			components.put(c, enabled);
		}

		if (selected) { // if this registry is selected
			c.setEnabled(enabled);
		}
	}

	/**
	 * Registers with the flag true but does not change the control's current state until the next
	 * setSelected.
	 */
	void registerComponent(Component c) {
		components.put(c, true);
	}

	CustomCheckBox createCheckBox(String text) {
		CustomCheckBox checkBox = UIName.set(new CustomCheckBox(text), "ComponentRegistry.1");
		registerComponent(checkBox);
		checkBox.setSizeSchemeGetter(sizeSchemeResourceGetter);
		return checkBox;
	}

	JRadioButton createRadioButton(String text, boolean selected) {
		JRadioButton radioButton = UIName.set(new JRadioButton(text, selected), "ComponentRegistry.2");
		registerComponent(radioButton);
		return radioButton;
	}
}
