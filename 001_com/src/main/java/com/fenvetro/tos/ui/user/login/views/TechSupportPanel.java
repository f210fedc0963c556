/*
 * Shows a small centered column with a translated heading above a fixed technical support phone
 * number. The heading text is filled in, and refreshed, only when the look and feel is updated,
 * and it is read from the localizable string each time.
 */
package com.fenvetro.tos.ui.user.login.views;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

public class TechSupportPanel extends CustomPanel implements LAFAware {

	public static final LocalizableString TECHNICAL_SUPPORT = new LocalizableString(
		"userbase.login.views.TechSupportPanel.TechnicalSupport", "Technical support:");

	// ---------------------------------------- constructor ----------------------------------------

	private final CustomLabel techSupportLabel = UIName.set(new SchwabLabel(), "TechSupportPanel.1");

	public TechSupportPanel(String techSupportPhone) {
		super(new SeahorseVerticalLineLayout(0.5f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));

		// The heading is drawn with the secondary colour scheme; the number keeps the label
		// default.
		techSupportLabel.setColorSchemeGetter(SchwabLabelDefaults.SECONDARY_COLOR_SCHEME_GETTER);
		add(techSupportLabel);


		// The phone text is shown as given and is never localized or changed afterwards.
		CustomLabel techSupportPhoneLabel = UIName.set(new SchwabLabel(techSupportPhone), "TechSupportPanel.2");
		add(techSupportPhoneLabel);
	}

	// ---------------------------------------- private methods ----------------------------------------

	private void updateLocalizableText() {
		techSupportLabel.setText(TECHNICAL_SUPPORT.getLocalized());
	}

	// ---------------------------------------- interface implementation (LAFAware) ----------------------------------------

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		// A look and feel change is the only point where the heading text is set, so the label
		// stays blank until the first update arrives.
		updateLocalizableText();
	}
}
