/*
 * Shows a verbose, formatted description of an order as a multiline label. The width comes from a
 * fixed layout-size scheme, so text wraps against that width. setDescriptionFor resizes the pane
 * to its preferred size before formatting; the editable flag is passed to the formatter.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.controls.selections.SelectedText;
import com.fenvetro.tos.ui.user.controls.selections.SelectedTextUtil;
import com.fenvetro.tos.ui.user.ieditor.text.OrderVerboseDescriptionFormatter;

public class OrderDescriptionControl extends MultilineLabelPane {

	/** Dummy dialog width to properly display text */
	private static final float DIALOG_WIDTH = 91f;
	/**
	 * Extra bottom padding in the border; the other sides use 1.
	 */
	private static final float BOTTOM_GAP = 3.5f;
	private final boolean editable;
	
	public OrderDescriptionControl(boolean editable) {
		this.editable = editable;
		setBorder(new SeahorseEmptyBorder(1f, 1f, BOTTOM_GAP, 1f));
		setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(DIALOG_WIDTH, null));
	}

	public void setDescriptionFor(final OrderData order, final ContextDescriptor cd) {
		// force to recalculate this component size based on dialog width settings
		setSize(getPreferredSize());
		SelectedText selectedText = OrderVerboseDescriptionFormatter.format(order, editable, cd);
		SelectedTextUtil.setFormattedText(this, selectedText);
	}
}
