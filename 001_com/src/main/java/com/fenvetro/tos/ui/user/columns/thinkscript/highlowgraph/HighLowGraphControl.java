/*
 * JLabel holding the HighLowGraphValue to draw; its UI class ID is the key Swing's UIManager uses
 * to find the delegate that paints it.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph;

import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class HighLowGraphControl extends JLabel {

	@NonNls
	private static final String UI_CLASS_ID = "HighLowGraphControlUI";

	@NotNull
	private HighLowGraphValue value;

	public HighLowGraphControl() {
		value = HighLowGraphValue.EMPTY;
		setHorizontalAlignment(CENTER);
	}

	@NotNull
	public HighLowGraphValue getValue() {
		return value;
	}

	public void setValue(Object value) {
		// Text and tooltip start empty and are always set, so a graph value clears earlier text, a
		// plain value clears the earlier graph and tooltip, and null leaves all three empty.
		String text = "";
		String toolTip = "";

		if (value instanceof HighLowGraphValue) {
			this.value = (HighLowGraphValue) value;

			if (!this.value.isEmpty()) {
				toolTip = HighLowGraphValue.FORMATTER.formatPercents(this.value);
			}
		} else {
			this.value = HighLowGraphValue.EMPTY;

			if (value != null) {
				text = value.toString();
			}
		}

		setText(text);
		setToolTipText(toolTip);
	}

	@Override
	public String getUIClassID() {
		return UI_CLASS_ID;
	}
}
