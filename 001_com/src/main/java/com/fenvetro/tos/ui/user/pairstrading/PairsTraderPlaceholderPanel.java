/*
 * Shows a placeholder prompt until either leg of the pairs trading model has a symbol, then shows
 * the wrapped content. The panel listens for symbol changes on both the buy and sell contexts and
 * re-evaluates the state on each change, as well as once during construction.
 */
package com.fenvetro.tos.ui.user.pairstrading;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.awt.Component;

class PairsTraderPlaceholderPanel extends TosPlaceholderPanel implements PropertyListener {
    public PairsTraderPlaceholderPanel(PairsTradingModel model, Component content) {
        // The panel gets its own new context, whose placeholder status key is bound and given the
        // prompt text.
        super(new ContextDescriptor(), content);
        TosPlaceholderStatusKeyUtil.bind(cd, true);
        TosPlaceholderStatusKeyUtil.setText(cd, PLACEHOLDER_TEXT);
        // The model is assigned before the listeners are registered and before update runs,
        // because update reads both of its contexts.
        this.model = model;
        model.getBuyCd().addListener(SymbolProperty.KEY, this);
        model.getSellCd().addListener(SymbolProperty.KEY, this);
        update();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        update();
    }

    protected void update() {
        String buySymbol = SymbolProperty.KEY.getValue(model.getBuyCd());
        String sellSymbol = SymbolProperty.KEY.getValue(model.getSellCd());
        // Content is shown when either symbol is non-null and non-empty; for example, a buy symbol
        // of "" and a sell symbol of null keeps the placeholder.
        boolean viewMode = (buySymbol != null && !buySymbol.isEmpty()) || (sellSymbol != null && !sellSymbol.isEmpty());

        this.setState(viewMode ? State.CONTENT : State.PLACEHOLDER);
    }

    private static final String PLACEHOLDER_TEXT = LocalizerHook.getString_u(
            "userbase.pairstrading.PairsTraderPlaceholderPanel.PlaceholderText",
            "Enter a symbol for at least 1 side");

    private final PairsTradingModel model;
}
