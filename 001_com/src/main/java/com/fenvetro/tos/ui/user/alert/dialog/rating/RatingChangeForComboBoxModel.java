/*
 * List model for the rating-for combo box. It rebuilds its items from every RatingChangeForType
 * value and takes its selection from the alert model each time the model's rating-for type
 * changes.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class RatingChangeForComboBoxModel extends AbstractListModel<RatingChangeForType> implements ComboBoxModel<RatingChangeForType> {
	private static final long serialVersionUID = -2131434656645645644L;

	private final List<RatingChangeForType> elements;
	private final RatingChangeAlertModel model;
	private RatingChangeForType selected;

	public RatingChangeForComboBoxModel(RatingChangeAlertModel model) {
		this.model = model;
		this.elements = new ArrayList<>();
		this.selected = RatingChangeAlertModel.DEFAULT_RATING_FOR;

		// Registered last because modelChanged uses elements and selected, which must already be
		// set.
		model.addAndFireRatingChangeForListener(this::modelChanged);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		this.selected = (RatingChangeForType)anItem;
	}

	@Override
	public Object getSelectedItem() {
		return selected;
	}

	@Override
	public int getSize() {
		return elements.size();
	}

	@Override
	public RatingChangeForType getElementAt(int index) {
		return elements.get(index);
	}

	private void modelChanged() {
		elements.clear();
		fillElements();
		this.selected = model.getRatingChangeForType();
		// A type that is not in the list, such as null, falls back to DEFAULT_RATING_FOR.
		if (!elements.contains(selected)) {
			selected = RatingChangeAlertModel.DEFAULT_RATING_FOR;
		}
		// With both enum values listed, the range is 0 to 1.
		fireContentsChanged(this, 0, elements.size() - 1);
	}

	private void fillElements() {
		elements.addAll(Arrays.asList(RatingChangeForType.values()));
	}
}
