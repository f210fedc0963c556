/*
 * Shows a base-currency picker next to two panels that display live quotes for the forex symbols
 * mapped to the chosen currency. Choosing a currency asks the map agent for its symbol map, and
 * the agent reports back through symbolsUpdated. That callback points the map panel at the chosen
 * currency and subscribes the quote agent to its symbols. Each quote update is rebuilt into one
 * filtered list that goes to both panels. The chosen currency is saved to and restored from
 * preferences.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ForexCurrencyMapGadget extends AbstractGadget
		implements FullQuoteListener, ForexCurrencyMapListener, ItemListener {

	/**
	 * Preference key for the chosen base currency; USD is returned when nothing has been stored.
	 */
	private static final Node<ForexCurrencyMapEntity> BASE_CURRENCY = Node.ofEnum("BASE_CURRENCY",
			ForexCurrencyMapEntity.USD, ForexCurrencyMapEntity.class);

	private static final float MINIMUM_HEIGHT_FS = 3;
	private static final float DEFAULT_HEIGHT_FS = 12;

	private final JComboBox<ForexCurrencyMapEntity> baseCurrencyComboBox;

	private final ForexCurrencyMapPanel currencyMapPanel;
	private final ForexSymbolListPanel symbolListPanel;

	private final ForexCurrencyMapAgent fxMapAgent;
	private final FullQuoteAgent fqAgent;

	public ForexCurrencyMapGadget(ContextDescriptor cd) {
		super(cd, GadgetType.FX_CURRENCY_MAP);

		fxMapAgent = new ForexCurrencyMapAgent(cd, this);

		currencyMapPanel = UIName.set(new ForexCurrencyMapPanel(cd), "ForexCurrencyMapGadget.1");
		currencyMapPanel.setPreferredSize(new Dimension(387, 174));
		symbolListPanel = UIName.set(new ForexSymbolListPanel(cd), "ForexCurrencyMapGadget.2");

		JPanel content = UIName.set(new JPanel(new BorderLayout()), "ForexCurrencyMapGadget.3");
		setContent(content);

		JPanel panel = UIName.set(new JPanel(new BorderLayout()), "ForexCurrencyMapGadget.4");
		panel.add(currencyMapPanel, BorderLayout.NORTH);
		panel.add(symbolListPanel, BorderLayout.CENTER);

		content.add(panel, BorderLayout.CENTER);

		// AGAINST is declared further down but is a static field, so it is set when the class
		// loads, before any constructor runs.
		baseCurrencyComboBox = UIName.set(new LabeledFlatComboBox<ForexCurrencyMapEntity>(ForexCurrencyMapEntity.values(), AGAINST), "ForexCurrencyMapGadget.5");
		baseCurrencyComboBox.addItemListener(this);

		fqAgent = new FullQuoteAgent(cd);
		fqAgent.setListener(this);

		// Runs last so that the combo box and fqAgent already exist if symbolsUpdated is called
		// back during this request.
		fxMapAgent.requestFxMapSymbols();
	}

	private static final String AGAINST = LocalizerHook.getString_u("userbase.gadgets.ForexCurrencyMapGadget.Against", "Against: ");

	@Override
	public void itemStateChanged(ItemEvent e) {
		// A selection change fires DESELECTED for the old item and SELECTED for the new one, so
		// reacting only to SELECTED sends one request per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			fxMapAgent.requestFxMapSymbols();
		}
	}

	public void symbolsUpdated() {
		subscribe();
	}

	private void subscribe() {
		// The map panel is updated before the subscription changes, so quotes that arrive next
		// match the currency it shows.
		currencyMapPanel.setSelectedEntity(getSelectedEntity());
		fqAgent.setSubscription(getSubscription());
	}

	private ForexCurrencyMapEntity getSelectedEntity() {
		return (ForexCurrencyMapEntity) baseCurrencyComboBox.getSelectedItem();
	}

	private Collection<String> getSubscription() {
		// The map is keyed by currency; a currency with no entry yields null, which becomes an
		// empty subscription and clears the lists.
		Collection<String> symbols = fxMapAgent.getFxMapSymbols().get(getSelectedEntity());
		return symbols == null ? Collections.emptyList() : symbols;
	}

	public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
		// Visual-only updates are dropped while the list panel is off screen; other update types
		// are still processed.
		if (updateType.isVisual() && !symbolListPanel.isShowing())
			return;
		List<FullQuoteEntity> fqEntities = new ArrayList<>();

		for (String s : getSubscription()) {
			FullQuote fq = fqAgent.getFullQuote(s);
			// Quotes with no instrument, or whose instrument is not in traded status, are left out
			// of both panels.
			if (fq.getInstrument() != null && fq.getInstrument().isTradedStatus())
				fqEntities.add(new FullQuoteEntity(fq));
		}

		symbolListPanel.setFullQuoteEntities(fqEntities);
		currencyMapPanel.setFullQuoteEntities(fqEntities);
	}

	@Override
	public Component[] getRightManagementControls() {
		return new Component[] { baseCurrencyComboBox };
	}

	public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
		// No minimum width; height is 132 pixels plus font size 3 in pixels, e.g. 132 + 4 = 136 if
		// the resolver gives 4.
		return new Dimension(0, HEIGHT_PX + fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
	}

	private static final int HEIGHT_PX = 132;

	public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
		// The same 132-pixel base plus font size 12 in pixels, so the default height grows with
		// the font scale.
		return HEIGHT_PX + fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
	}

	@Override
	public void configure(Preferences node) {
		// Loading the stored value is all the configuration needed.
		loadConfiguration(node);
	}

	@Override
	public void loadConfiguration(Preferences node) {
		// If this changes the selection, itemStateChanged fires and a new symbol request is sent.
		baseCurrencyComboBox.setSelectedItem(node.get(BASE_CURRENCY));
	}

	@Override
	public void storeConfiguration(Preferences node) {
		node.put(BASE_CURRENCY, getSelectedEntity());
	}
}
