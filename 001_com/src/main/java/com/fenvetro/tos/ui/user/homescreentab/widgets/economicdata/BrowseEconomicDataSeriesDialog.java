/*
 * Shows a modal 800 by 600 dialog that hosts a FredPanel for browsing economic data series, owned
 * by the frame found for the caller's context. The constructor creates its own context cd from the
 * caller's. The inner ContentPane, built last, asks the outer class for its content through
 * createFredPanel, which connects category loading, look and feel, chart placeholders and search
 * to that context. When the panel reports a chosen instrument, selectInstrument writes its symbol
 * into cd and hides the dialog; Cancel also only hides it. dispose detaches cd from its parent
 * before releasing the window.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.economicdata;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.panel.dialog.DialogContentPane;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.fred.FredCentral;
import com.fenvetro.tos.ui.user.fred.FredSearchAgent;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.techchart.TosChartPlaceholderComponentProvider;
import com.fenvetro.tos.ui.user.techchart.laf.TosFredLookAndFeel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;
import com.fenvetro.toschart.fred.search.FredSearchEngine;
import com.fenvetro.toschart.fred.ui.FredPanel;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Displays "Browse Economic Data Series" dialog window
 */
@SuppressWarnings("WeakerAccess")
class BrowseEconomicDataSeriesDialog extends JDialog {

	private static final String TITLE = LocalizerHook.getString_u("userbase.homescreentab.widgets.economicdata" +
		".BrowseEconomicDataSeriesDialog.Title", "Browse Economic Data Series");

	private final ContextDescriptor cd;

	public BrowseEconomicDataSeriesDialog(ContextDescriptor parentCd) {
		super(DetachedFrame.lookup(parentCd));

		// cd must be assigned before the ContentPane is built below, because building it calls
		// createFredPanel, which reads cd.
		cd = new ContextDescriptor(parentCd);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setTitle(TITLE);
		setModal(true);
		setSize(800, 600);

		setLocationRelativeTo(getOwner());
		setContentPane(new ContentPane());
	}

	/**
	 * Creates {@link FredPanel} instance.
	 */
	private JComponent createFredPanel(JComponent owner) {
		CategoryProvider categoryProvider = FredCentral.lookup(cd)::loadCategory;
		FredPanelLafOwner lafOwner = new TosFredLookAndFeel(cd, LAFUtil.getCurrent(owner));
		Supplier<StubComponentProvider> stubCreator = () -> new TosChartPlaceholderComponentProvider(cd);
		FredSearchEngine searchEngine = new FredSearchAgent(cd);
		return (JComponent) UIName.set(new FredPanel(lafOwner, stubCreator,
			categoryProvider, searchEngine, this::selectInstrument), "BrowseEconomicDataSeriesDialog.1");
	}

	/**
	 * Sets selected instrument symbol and closes the dialog.
	 */
	private void selectInstrument(FredInstrument instrument) {
		SymbolProperty.KEY.setValue(cd, instrument.getSymbol());
		close();
	}

	@Override
	public void dispose() {
		cd.detachFromParent();
		super.dispose();
	}

	/**
	 * Only hides the dialog; for a modal dialog this returns control to the code that showed it,
	 * while the title-bar close button disposes it through DISPOSE_ON_CLOSE.
	 */
	private void close() {
		setVisible(false);
	}

	private class ContentPane extends DialogContentPane {

		protected ContentPane() {
			createContent();
			getCancelButton().addActionListener(e -> BrowseEconomicDataSeriesDialog.this.close());
		}

		@Override
		protected Component createContentPanel() {
			// This content pane is passed as owner so the FRED look and feel takes the current LAF
			// from it.
			return BrowseEconomicDataSeriesDialog.this.createFredPanel(this);
		}

		@Override
		protected JButton createOkButton() {
			// don't create OK button
			return null;
		}

	}

}
