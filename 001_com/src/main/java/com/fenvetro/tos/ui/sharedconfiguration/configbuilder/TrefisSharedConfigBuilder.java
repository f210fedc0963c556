/*
 * Shares a Trefis view under the TREFIS type. Each time the string is requested, a fresh
 * LayoutPreferences node is filled by the model's storeConfigurationForSharing and exported as a
 * string. The preview comes from the base class's default image builder.
 */
package com.fenvetro.tos.ui.sharedconfiguration.configbuilder;

import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;

public class TrefisSharedConfigBuilder extends SharedConfigBuilder {
	public TrefisSharedConfigBuilder(final TrefisModel trefisModel) {
		super(SharedConfigType.TREFIS, new SharedConfigStringBuilder() {
			@Override
			public String buildConfigurationString() {
				Preferences node = new LayoutPreferences();
				trefisModel.storeConfigurationForSharing(node);
				return LayoutConfigurationManager.exportAsString(node);
			}
		});
	}
}
