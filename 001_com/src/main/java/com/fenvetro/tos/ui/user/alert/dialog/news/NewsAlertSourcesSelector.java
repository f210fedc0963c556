/*
 * Drop-down button for picking which news sources a news alert watches, kept in two-way sync with
 * NewsAlertModel. A MultiSelectionModel over every NewsSources constant backs a multi-selection
 * popup. Model changes reset the selection, and selection changes rewrite the button text and push
 * the chosen sources back to the model as NewsSource values.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.data.NewsSources;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.util.selection.DefaultLabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.LabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionPopupMenu;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

public class NewsAlertSourcesSelector extends DropDownButton {

	private static final String ALL_SOURCES = LocalizerHook.getString_u("userbase.alert.dialog.news.NewsAlertSourcesSelector.AllSources",
			"All sources");
	private static final String OF_TOTAL = LocalizerHook.getString_u("userbase.alert.dialog.news.NewsAlertSourcesSelector.OfTotal",
			"%d sources");
	private final MultiSelectionModel<NewsSources> selectionModel;
	private final LabelBuilder<NewsSources> labelBuilder = new NewsSourceLabelBuilder();
	private final NewsAlertModel alertModel;

	public NewsAlertSourcesSelector(NewsAlertModel alertModel) {
		this.alertModel = alertModel;
		selectionModel = new MultiSelectionModel<>(EnumSet.allOf(NewsSources.class));
		// Registered before the selection listener, so this first fire only sets up the selection
		// model.
		alertModel.addAndFireNewsSourcesListeners(this::setSelection);
		// The immediate fire sets the initial button text and writes the current selection back to
		// the model once.
		selectionModel.addAndFireSelectionChangeListener( () -> {
			updateText();
			// Maps each selected NewsSources constant to its NewsSource; an empty selection yields
			// an empty set.
			alertModel.setNewsSources(selectionModel.getSelectedItems()
					.stream()
					.map(NewsSources::getSource)
					.collect(Collectors.toSet()));
		});
		setPopupMenu(new MultiSelectionPopupMenu<>(selectionModel, labelBuilder, true));
	}

	private void setSelection() {
		Set<NewsSource> sources = alertModel.getNewsSources();
		// Null or empty sources from the model clear every item, which the label builder shows as
		// all sources.
		if (sources == null || sources.isEmpty()) {
			selectionModel.setAllSelected(false);
		} else {
			// Each model source is mapped back to its NewsSources constant through byNewsSource.
			selectionModel.setSelectedItems(sources
					.stream()
					.map(NewsSources::byNewsSource)
					.collect(Collectors.toList()));
		}
	}

	private void updateText() {
		setText(labelBuilder.getDescription(selectionModel));
	}

	private static class NewsSourceLabelBuilder extends DefaultLabelBuilder<NewsSources> {

		@Override
		public String getAll() {
			return ALL_SOURCES;
		}

		/**
		 * No selection reads the same as a full one. This matches NewsAlertUtils, which treats an
		 * empty set or string as every source.
		 */
		@Override
		public String getNone() {
			return ALL_SOURCES;
		}

		@Override
		public String getSingle(NewsSources selected) {
			return selected.getUiName();
		}

		@Override
		public String getLabel(NewsSources sources) {
			return sources.getUiName();
		}

		@Override
		public String getMultiple(Set<NewsSources> selected) {
			// With three sources chosen, OF_TOTAL is formatted with 3, giving "3 sources" in the
			// default text.
			return String.format(OF_TOTAL, selected.size());
		}

	}

}
