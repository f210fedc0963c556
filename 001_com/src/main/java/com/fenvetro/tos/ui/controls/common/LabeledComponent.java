/*
 * Panel that shows a text label followed by a given component in one left-aligned row, with
 * horizontal padding on both sides. Compact mode hides the label and leaves the component.
 */
package com.fenvetro.tos.ui.controls.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Component that has a text label and a custom component
 */
public class LabeledComponent extends JPanel implements CompactComponent {
	private static final float INSET_FS = 0.5F;
	/**
	 * One static border instance is shared by the labels of every LabeledComponent.
	 */
	private static final SeahorseEmptyBorder LABEL_INSETS = new SeahorseEmptyBorder(0, 0.1F, 0, 0.4F);

	private final JLabel label;

	public LabeledComponent(String labelText, JComponent component) {
		super(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, 0, 0));
		setBorder(new SeahorseEmptyBorder(0, INSET_FS, 0, INSET_FS));
		label = UIName.set(new JLabel(labelText), "LabeledComponent.1");
		label.setBorder(LABEL_INSETS);
		add(label);
		add(component);
	}

	@Override
	public void setCompact(boolean compact) {
		// Hiding the label, rather than removing it, keeps it in the panel, so turning compact off
		// shows it again.
		label.setVisible(!compact);
	}
}
