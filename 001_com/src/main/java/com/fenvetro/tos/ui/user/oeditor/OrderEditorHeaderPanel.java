/*
 * Shows a one-line banner at the top of the order editor whose text and icon depend on the
 * connection context, or hides the panel when neither case applies. The constructor builds the
 * label, applies the size and color schemes, and then registers the panel for the on-demand mode
 * property. Every firing of that property runs update(), which re-reads both the on-demand flag
 * and the demo-server check, so the demo-server state is only re-evaluated when the on-demand
 * property fires.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

public class OrderEditorHeaderPanel extends CustomPanel implements PropertyListener {
	private static final String PM_TEXT = LocalizerHook.getString_u("userbase.oeditor.OrderEditorHeaderPanel.PaperMoney",
			"This is a simulation, not a real trade");
	private static final String ON_DEMAND_TEXT = LocalizerHook.getString_u("userbase.oeditor.OrderEditorHeaderPanel.OnDemand",
			"OnDemand Virtual Order");

	private static final float HGAP = 1f;

	/**
	 * Label sizing with both the left gap and the gap between icon and text set to HGAP (1), so
	 * the icon sits tight against the text.
	 */
	private static final ResourceGetter<LabelSizeScheme> LABEL_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
			laf -> new LabelSizeSchemeImpl() {
				@Override
				public Float getLabelLeftGap() {
					return HGAP;
				}

				@Override
				public Float getIconTextGap() {
					return HGAP;
				}
			});

	private static final SimpleForegroundLabelResourceGetter LABEL_COLOR_SCHEME_GETTER =
			new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_201);

	private static final SimpleBackgroundPanelResourceGetter PANEL_COLOR_SCHEME_GETTER =
			new SimpleBackgroundPanelResourceGetter(ColorKey.D_131, ColorKey.B_227);

	private final CustomLabel label;

	private final ContextDescriptor cd;

	public OrderEditorHeaderPanel(ContextDescriptor cd) {
		super(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0, 0));
		this.cd = cd;
		label = UIName.set(new CustomLabel(), "OrderEditorHeaderPanel.1");
		label.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);
		label.setColorSchemeGetter(LABEL_COLOR_SCHEME_GETTER);

		add(label);
		setColorSchemeGetter(PANEL_COLOR_SCHEME_GETTER);
		// Registration comes last, so any firing of this listener finds the label already added
		// and styled.
		cd.addAndFireListener(OnDemandModeProperty.KEY, this);
	}

	/**
	 * On-demand mode is checked first and wins over demo-server mode: if both are true, the banner
	 * shows the on-demand text and icon.
	 */
	private void update() {
		if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
			label.setText(ON_DEMAND_TEXT);
			label.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.ONDEMAND));
			setVisible(true);
		} else if (ConnectionStrategy.isDemoServer(cd)) {
			label.setText(PM_TEXT);
			label.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.PAPER_MONEY));
			setVisible(true);
		} else {
			setVisible(false);
		}
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		update();
	}
}
