/*
 * Card-layout panel for the futures product depth view, switching between the controller's chart
 * view and an empty card wrapped with a progress view. The constructor creates the toolbar
 * controls and registers them with the header's manage panel for the FUTURES mode. It builds both
 * cards with EMPTY shown, listens for the symbol property on the descriptor, and starts hidden.
 * Each symbol change enables or disables the controls, picks the card by symbol validity, and asks
 * the controller to update. reset and applyConfiguration pass straight to the controls.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.CardLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.ui.user.pcontext.SymbolProperty.KEY;
import static com.fenvetro.tos.ui.user.productdepth.ProductDepthMode.FUTURES;

public class FuturesChartLayout extends JPanel implements PropertyListener, Resettable {

	/**
	 * The enum names serve as the CardLayout card keys.
	 */
	private enum Mode {
		CHART,
		EMPTY
	}

	private final ContextDescriptor cd;

	private final FuturesChartLayoutController controller;
	private final FuturesChartControls controls;

	FuturesChartLayout(ContextDescriptor cd, FuturesChartLayoutController controller) {
		super(new CardLayout());
		this.cd = cd;
		this.controller = controller;
		controls = set(new FuturesChartControls(cd, controller), "FuturesChartLayout.3");
		ProductDepthHeaderPanel.MANAGE_PANEL_KEY.getValue(cd).register(FUTURES, controls);
		layoutControls();
		cd.addListener(KEY, this);
		setVisible(false);
	}

	private void layoutControls() {
		// Zero insets and fill, with the chart added as "grow" so it takes the whole card.
		JPanel container = set(new JPanel(new MigLayout("ins 0, fill", "[]")), "FuturesChartLayout.1");
		container.add(createChartComponent(), "grow");
		add(container, Mode.CHART.name());
		JComponent emptyPanel =
				ViewWithTrailingIconFactory.wrapWithProgress(cd, set(new JLabel(), "FuturesChartLayout.4"));
		add(emptyPanel, Mode.EMPTY.name());
		((CardLayout)getLayout()).show(this, Mode.EMPTY.name());
	}

	private JComponent createChartComponent() {
		Container productCurvePanel = controller.getView();
		return set(new OnDemandDisabledWrapper(cd, productCurvePanel), "FuturesChartLayout.2");
	}

	@Override
	public void reset() {
		controls.reset();
	}

	@Override
	public void propertyFired(final PropertyKey<?> key) {
		// Only the symbol key is handled; other keys are ignored.
		if (KEY == key) {
			updateSymbolInternal(KEY.getValue(cd));
		}
	}

	private void updateSymbolInternal(final String symbol) {
		boolean validSymbol = FuturesChartLayoutController.isValidSymbol(symbol);
		controls.setAvailable(validSymbol);
		((CardLayout)getLayout()).show(this, validSymbol ? Mode.CHART.name() : Mode.EMPTY.name());
		// Called on every symbol change, valid or not.
		controller.update();
	}

	public void applyConfiguration() {
		controls.applyConfiguration();
	}
}
