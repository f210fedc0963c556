/*
 * Drop-down button for choosing which rating providers an alert listens to, offering only the
 * providers of the platform read from global parameters. A MultiSelectionModel holds the choice
 * and is kept in step with the alert model in both directions. Source changes in the model are
 * copied into the selection, and each selection change updates the button text and writes the
 * selected items back to the model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.alerts.RatingChange;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.util.selection.DefaultLabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.LabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionPopupMenu;

import java.util.EnumSet;
import java.util.Set;

public class RatingChangeAlertProvidersSelector extends DropDownButton {
	
	private static final String ALL_SOURCES = LocalizerHook.getString_u(
			"userbase.alert.dialog.rating.RatingChangeAlertProvidersSelector.AllProviders",
			"All providers");
	private static final String OF_TOTAL = LocalizerHook.getString_u("userbase.alert.dialog.rating.RatingChangeAlertProvidersSelector.OfTotal", "%d sources");
	
	private final MultiSelectionModel<RatingChange.Provider> selectionModel;
	private final LabelBuilder<RatingChange.Provider> labelBuilder = new RatingSourceLabelBuilder();
	private final RatingChangeAlertModel alertModel;

	public RatingChangeAlertProvidersSelector(RatingChangeAlertModel alertModel, ContextDescriptor cd) {
		this.alertModel = alertModel;

		GlobalParameters gp = GlobalParametersProperty
				.getGlobalParameters(cd);
		PlatformDcType pType = gp.getPlatformDc();

		selectionModel = new MultiSelectionModel<>(
				RatingChange.Provider.values(pType));

		// Registered before the selection listener so the model's stored sources are applied
		// first. The selection listener's first run then writes back those sources instead of the
		// selection model's starting state.
		alertModel.addAndFireRatingChangeSourcesListeners(this::setSelection);

		selectionModel.addAndFireSelectionChangeListener(() -> {
			updateText();
			alertModel.setRatingProviders(selectionModel.getSelectedItems());
		});

		setPopupMenu(new MultiSelectionPopupMenu<>(selectionModel, labelBuilder, true));
	}

	private void setSelection() {
		Set<RatingChange.Provider> sources = alertModel.getRatingSources();
		// Null or empty sources means no filter, so everything is deselected, which the label
		// builder shows as all providers. The else branch only runs for a non-empty set, because
		// EnumSet.copyOf throws on an empty collection that is not an EnumSet.
		if (sources == null || sources.isEmpty()) {
			selectionModel.setAllSelected(false);
		} else {
			selectionModel.setSelectedItems(EnumSet.copyOf(sources));
		}
	}

	private void updateText() {
		setText(labelBuilder.getDescription(selectionModel));
	}

	private static class RatingSourceLabelBuilder extends DefaultLabelBuilder<RatingChange.Provider> {
	
		@Override
		public String getAll() {
			return ALL_SOURCES;
		}

		/**
		 * An empty selection gets the same label as a full one, because no chosen provider means
		 * every provider.
		 */
		@Override
		public String getNone() {
			return ALL_SOURCES;
		}

		@Override
		public String getSingle(RatingChange.Provider selected) {
			return selected.getName();
		}

		@Override
		public String getLabel(RatingChange.Provider provider) {
			return provider.getName();
		}

		@Override
		public String getMultiple(Set<RatingChange.Provider> selected) {
			// Shows only the count: with the default text, three selected providers format as "3
			// sources".
			return String.format(OF_TOTAL, selected.size());
		}
	}
}
