/*
 * Shows how many characters remain before a limit for a text component, as a label that other
 * panels place in their own layouts. A document listener recomputes the label on every edit. The
 * constructor runs the same update once, so existing text is counted from the start.
 */
package com.fenvetro.tos.ui.sharedconfiguration.controls;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;

import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class TextCounter {
	private final JTextComponent textComponent;
	private final CustomLabel counter;
	private final int maximumChars;
	/**
	 * The limit is not enforced; text may exceed it, and the count then goes negative.
	 */
	public TextCounter(JTextComponent textComponent, int maximumChars) {
		this.textComponent = textComponent;
		this.maximumChars = maximumChars;
		textComponent.getDocument().addDocumentListener((DocumentListenerAdapter) e -> {
            textUpdated();
        });
		counter = UIName.set(new CustomLabel(), "TextCounter.1");
		counter.setHorizontalAlignment(SwingConstants.RIGHT);
		counter.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(2.5f, null));
		// Runs after counter is assigned, since textUpdated writes to it.
		textUpdated();
	}
	
	private void textUpdated() {
		String text = textComponent.getText();
		// With a limit of 150 and 160 characters of text, charsLeft is -10, shown as "-10" in red;
		// at exactly 150 characters it shows 0 in the normal colors.
		int charsLeft = maximumChars - text.length();
		counter.setText(String.valueOf(charsLeft));
		if (charsLeft < 0) {
			counter.setColorSchemeGetter(ColoredCustomLabel.RED);
		} else {
			counter.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(
                    new SimpleColorGetter(ColorKey.D_109, ColorKey.B_205)));
		}
	}
	
	public CustomLabel getCounterLabel () {
		return counter;
	}
}
