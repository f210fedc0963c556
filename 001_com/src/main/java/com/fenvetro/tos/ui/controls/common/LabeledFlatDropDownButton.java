/*
 * Panel-style drop-down button that shows a key label followed by a value label. Each setter
 * updates one label's text. Compact mode hides the key label and leaves only the value.
 */
package com.fenvetro.tos.ui.controls.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;

public class LabeledFlatDropDownButton extends FlatDropDownPanelButton implements CompactComponent {

	private final KeyLabel keyLabel;
	private final ValueLabel valueLabel;

	public LabeledFlatDropDownButton(String keyLabelText, String valueLabelText) {
		super();
		// The labels are added as child components because the parent rejects setText with
		// anything but its default text.
		keyLabel = UIName.set(new KeyLabel(keyLabelText), "LabeledFlatDropDownButton.2");
		add(keyLabel);
		valueLabel = UIName.set(new ValueLabel(valueLabelText), "LabeledFlatDropDownButton.1");
		add(valueLabel);
	}

	public void setValueLabelText(String valueLabelText) {
		this.valueLabel.setText(valueLabelText);
	}

	public void setKeyLabelText(String keyLabelText) {
		this.keyLabel.setText(keyLabelText);
	}

	@Override
	public void setCompact(boolean compact) {
		keyLabel.setVisible(!compact);
	}
}
