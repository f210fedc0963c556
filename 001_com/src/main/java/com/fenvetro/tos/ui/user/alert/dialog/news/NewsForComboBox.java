package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

public class NewsForComboBox extends CustomComboBox<NewsForType> {

	public NewsForComboBox(NewsAlertModel alertModel) {
		super(new NewsForComboBoxModel(alertModel));
		setRenderer(new NewsForRenderer());
		// The model's scope is selected before the action listener is added, so this call does not
		// write into the model.
		setSelectedItem(alertModel.getNewsForType());
		setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(7.2f, null));
		// Every action event copies the current selection into the model.
		addActionListener( e -> alertModel.setNewsForType((NewsForType) getSelectedItem()));
	}

	private static class NewsForRenderer extends SeahorseComboBoxRenderer<NewsForType> {

		@Override
		public void setValue(NewsForType value) {
			setText(value.getGuiName());
		}

	}

}
