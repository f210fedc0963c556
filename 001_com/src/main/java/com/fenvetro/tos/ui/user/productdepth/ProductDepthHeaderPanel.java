/*
 * Builds the header strip of a product depth view: a two-position toggle that picks options or
 * futures, and a card panel that shows the component registered for the current mode. The toggle
 * only writes ProductDepthMode.KEY on the context descriptor, and the panel listens to that same
 * key to move both the toggle and the visible card, so the property is where the mode lives. With
 * a symbol selector, the toggle and card panel sit inside a DescriptiveSymbolSelector. Without
 * one, they go in a one-line flow panel, and the header also follows the symbol property to set
 * the mode and enable the toggle. The card panel is published on the context under
 * MANAGE_PANEL_KEY.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.FlatToggle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProductDepthHeaderPanel implements PropertyListener {

	private static final String TOGGLE_TEXT_OPTIONS =
		LocalizerHook.getString_u("userbase.productdepth.ProductDepthHeaderPanel.ToggleTextOptions", "OPTIONS");
    private static final String TOGGLE_TEXT_FUTURES =
    	LocalizerHook.getString_u("userbase.productdepth.ProductDepthHeaderPanel.ToggleTextFutures", "FUTURES");

	private final JPanel content;
	private final ManagePanel managePanel;
	private final ContextDescriptor cd;
	private final FlatToggle modeToggle;
	private final boolean allTradeMode;
	/**
	 * Null until the first symbol event in all-trade mode, then records whether the previous
	 * symbol was a futures or futures-option symbol.
	 */
	private Boolean wasFutures;

    public static final PropertyKey<ManagePanel> MANAGE_PANEL_KEY = new PropertyKey<>(ManagePanel.class);

	ProductDepthHeaderPanel(ContextDescriptor cd, boolean hasSymbolSelector) {
		this.cd = cd;
		//toggle
        modeToggle = UIName.set(
					   new FlatToggle(TOGGLE_TEXT_OPTIONS, TOGGLE_TEXT_FUTURES),
					   "ProductDepthHeaderPanel.4"
        			);
		modeToggle.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// LEFT maps to OPTIONS, matching the toggle's text order and the inverse mapping
				// in setModeToToggle.
				ProductDepthMode selectedMode = modeToggle.getPosition() == TogglePosition.LEFT ?
						ProductDepthMode.OPTIONS :
						ProductDepthMode.FUTURES;
				// Writing the key fires propertyFired on every listener, which is what actually
				// switches the card panel.
				ProductDepthMode.KEY.setValue(cd, selectedMode);
			}
		});
		//manage
		managePanel = new ManagePanel();

		// All-trade mode is the case without a symbol selector; only then does the header react to
		// symbol changes.
		this.allTradeMode = !hasSymbolSelector;
		//build content layout
		if (hasSymbolSelector) {
            DescriptiveSymbolSelector symbolSelector = UIName.set(
                new DescriptiveSymbolSelector(cd) {
                    @Override
                    protected boolean shouldCreateDefaultStreichableComponent() {
                        return false;
                    }
                },
                "ProductDepthHeaderPanel.2"
            );
			symbolSelector.addComponent(modeToggle, 601, 101);
			symbolSelector.addStreitchableComponent(managePanel, 600, 800);
			content = symbolSelector;
		} else {
            content = UIName.set(new JPanel(new OneLineFlowLayout()), "ProductDepthHeaderPanel.1");
            content.add(modeToggle);
            content.add(UIName.set(new SegmentSeparator(), "ProductDepthHeaderPanel.3"));
			content.add(managePanel);
		}

        // The card panel is stored on the context so code holding only the descriptor can call
        // register on it.
        cd.bind(MANAGE_PANEL_KEY);
        MANAGE_PANEL_KEY.setValue(cd, managePanel);
		//bind
		cd.bind(ProductDepthMode.KEY);
		cd.addListener(ProductDepthMode.KEY, this);
		if (allTradeMode) {
            // Only registered when there is no symbol selector, matching the allTradeMode check in
            // propertyFired.
            cd.addListener(SymbolProperty.KEY, this);
        }
	}
	
	@Override
	public void propertyFired(PropertyKey<?> key) {
		if ( key == ProductDepthMode.KEY ) {
			ProductDepthMode mode = ProductDepthMode.KEY.getValue(cd);
			setModeToToggle(mode);
			// A null mode leaves the card unchanged, since show ignores null.
			managePanel.show(mode);
		} else if (allTradeMode && key == SymbolProperty.KEY) {
           String symbol = SymbolProperty.KEY.getValue(cd);
           boolean isFutures = SymbolUtil.isFuturesSymbol(symbol) ||
                              SymbolUtil.isFuturesOptionSymbol(symbol);
           // FUTURES is chosen only when the new symbol is futures-related and the previous one
           // was not, or there was none yet; every other case gives OPTIONS. For example, a first
           // symbol that is a futures symbol gives FUTURES, and any non-futures symbol gives
           // OPTIONS.
           setModeToToggle(isFutures && (wasFutures == null || !wasFutures) ?
                           ProductDepthMode.FUTURES :
                           ProductDepthMode.OPTIONS);
           // For non-futures symbols the toggle is locked, leaving options as the only choice.
           modeToggle.setEnabled(isFutures);
            wasFutures = isFutures;
        }
	}

    private void setModeToToggle(ProductDepthMode mode) {
    	modeToggle.setPosition(
    			mode == ProductDepthMode.OPTIONS ?
    			TogglePosition.LEFT :
    			TogglePosition.RIGHT);
    }

	public JPanel getContent() {
		return content;
	}

	/**
	 * Card panel keyed by mode name; register adds a component under mode.name() and show flips to
	 * it, so each mode holds at most one reachable card name.
	 */
	static class ManagePanel extends JPanel {
		ManagePanel() {
			super(new CardLayout());
		}

		public void register(ProductDepthMode mode, Component panel) {
			add(panel, mode.name());
			Util.clearOpaqueRecursive(panel);
		}

		/**
		 * Null is ignored, so the current card stays visible.
		 */
		public void show(ProductDepthMode value) {
			if (value != null) {
				((CardLayout)getLayout()).show(this, value.name());
			}
		}
	}
}
