/*
 * Combo box model listing each NewsForType and mirroring the news-for scope of NewsAlertModel.
 * setSelectedItem only stores the item locally, writing nothing to the alert model and firing no
 * event. Each model change rebuilds the list and re-reads the selection.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class NewsForComboBoxModel extends AbstractListModel<NewsForType>
		implements ComboBoxModel<NewsForType> {

	private static final long serialVersionUID = -2131434656645645644L;

	private final List<NewsForType> elements;

	private final NewsAlertModel model;

	private NewsForType selected;

	public NewsForComboBoxModel(NewsAlertModel model) {
		this.model = model;
		this.elements = new ArrayList<>();
		// The default is set before registering, though the immediate fire below replaces it with
		// the model's value.
		this.selected = NewsAlertModel.DEFAULT_NEWS_FOR;
		model.addAndFireNewsForListener(this::modelChanged);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selected = (NewsForType) anItem;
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
	public NewsForType getElementAt(int index) {
		return elements.get(index);
	}

	private void modelChanged() {
		// Clearing first keeps the list from growing on each model change.
		elements.clear();
		fillElements();
		selected = model.getNewsForType();
		// Falls back to the default when the model's type is not in the list, for example when it
		// is null.
		if (!elements.contains(selected)) {
			selected = NewsAlertModel.DEFAULT_NEWS_FOR;
		}
		// Reports the whole range; with the two constants that is indices 0 to 1.
		fireContentsChanged(this, 0, elements.size() - 1);
	}

	private void fillElements() {
		elements.addAll(Arrays.asList(NewsForType.values()));
	}

}
