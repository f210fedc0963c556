/*
 * Shows an icon label with the market maker move of the context's current symbol, and shows it
 * only while that value is positive. Changes to the symbol property move a single-symbol
 * FullQuoteAgent subscription to the new symbol. Quote updates for that symbol then set the label
 * text. A ThinkBack state change re-subscribes the same symbol and reads the agent's current quote
 * straight away.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.util.Collections;
import java.util.Map;

import javax.swing.Icon;

/**
 * A label that represents the market maker move
 */
public class MarketMakerMoveIndicator extends FlatLabel implements PropertyListener, FullQuoteListener {
    private static final Icon ICON = SeahorseIconsCache.getIcon(IconFontCharacter.MMM);

    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_152, ColorKey.B_234);

    private final ContextDescriptor cd;
    private final FullQuoteAgent fqa;
    /**
     * The current symbol, or null when the context has none; it is the key looked up in quote
     * updates.
     */
    private String symbol;

    public MarketMakerMoveIndicator(ContextDescriptor cd) {
        super(ICON);
        this.cd = cd;
        this.fqa = new FullQuoteAgent(cd);
        // The label starts hidden until a positive value arrives.
        setVisible(false);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);

        // The symbol key is registered with addAndFireListener and the ThinkBack key with
        // addListener; both route to propertyFired.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addListener((PropertyKey) ThinkBackState.KEY, this);
        fqa.setListener(this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            setSymbol(SymbolProperty.KEY.getValue(cd));
        } else if (key == ThinkBackState.KEY && symbol != null) {
            // This branch is ignored while no symbol is set.
            setSymbol(symbol);
            setValue(fqa.getFullQuote(symbol));
        }
    }

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // A map without the symbol gives null, which leaves the label unchanged.
        setValue(updates.get(symbol));
    }

    private void setSymbol(String symbol) {
        this.symbol = symbol;
        fqa.setSubscription(symbol != null ? Collections.singleton(symbol) : Collections.<String>emptySet());
        // Without a symbol the subscription is emptied, and the value 0.0 hides the label.
        if (symbol == null)
            setValue(0.0);
    }

    private void setValue(FullQuote fq) {
        // A null quote keeps the previous text and visibility.
        if (fq != null)
            setValue(fq.getMarketMakerMove());
    }

    private void setValue(double value) {
        // Zero, negative values and NaN all fail value > 0 and hide the label. The text is only
        // replaced when the label is shown.
        boolean visible = value > 0;
        if (visible) {
            setText(FormattedValue.getDouble(value, DoubleFormat.ABSOLUTE_QUANTITY).toString());
        }
        setVisible(visible);
    }
}
