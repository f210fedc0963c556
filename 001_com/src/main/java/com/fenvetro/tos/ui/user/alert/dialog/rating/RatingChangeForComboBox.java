/*
 * Combo box for choosing whether a rating-change alert covers all symbols or a symbol or
 * watchlist. It shows each type's GUI name and copies the user's choice into the alert model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

public class RatingChangeForComboBox extends CustomComboBox<RatingChangeForType> {

	@SuppressWarnings("unchecked")
	public RatingChangeForComboBox(RatingChangeAlertModel alertModel) {
		super(new RatingChangeForComboBoxModel(alertModel));
		setRenderer(new RatingChangeForRenderer());
		setSelectedItem(RatingChangeAlertModel.DEFAULT_RATING_FOR);
		setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(7.2F, null));

		// Added after the default is selected, so that initial selection does not reach the alert
		// model through this listener.
		addActionListener(e -> alertModel.setRatingChangeForType((RatingChangeForType) getSelectedItem()));
	}

	private static class RatingChangeForRenderer extends SeahorseComboBoxRenderer<RatingChangeForType> {
		@Override
		public void setValue(RatingChangeForType value) {
			setText(value.getGuiName());
		}
	}
}
