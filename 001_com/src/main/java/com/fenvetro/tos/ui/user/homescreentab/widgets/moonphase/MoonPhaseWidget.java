/*
 * Pairs the moon display panel with a preferences panel, with the image style as the only setting.
 * Applying copies the preference choice into the display, and cancelling resets the preference
 * from the display. Loading sets both panels from the stored node, while storing saves the
 * display's style. The display panel therefore holds the committed style.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;

public class MoonPhaseWidget extends ConfigurableWidget<MoonPhasePanel, MoonPhasePreferencesPanel> {

	/**
	 * The style is stored under the key "STYLE" as an enum value and defaults to HAND_DRAWN.
	 */
	private final static Node<MoonPhaseStyle> STYLE = Node.ofEnum("STYLE", MoonPhaseStyle.getDefaultStyle(), MoonPhaseStyle.class);

	public MoonPhaseWidget(ContextDescriptor cd, String guiName, ActionListener listener) {
		super(cd, guiName, listener);
	}

	@Override
    protected MoonPhasePanel createWidgetContentView() {
		return UIName.set(new MoonPhasePanel(getContextDescriptor()), "MoonPhaseWidget.1");
	}

	@Override
    protected MoonPhasePreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
		return UIName.set(new MoonPhasePreferencesPanel(), "MoonPhaseWidget.2");
	}

	@Override
    protected void cancelChanges() {
		// Discards an unapplied toggle change by restoring the style the display currently uses.
		preferencesContent.setStyle(widgetContent.getStyle());
	}

	@Override
    protected void applyChanges() {
		widgetContent.setStyle(preferencesContent.getStyle());
	}

	@Override
    public void loadConfiguration(Preferences node) {
		MoonPhaseStyle style = node.get(STYLE);
		preferencesContent.setStyle(style);
		widgetContent.setStyle(style);
	}

	@Override
    public void storeConfiguration(Preferences node) {
		node.put(STYLE, widgetContent.getStyle());
	}
}
