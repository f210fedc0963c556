/*
 * Shows a right-aligned label with the exchange mark of the instrument for the context's current
 * symbol, and hides it when the mark is empty. Three paths call updateLabel, which looks the
 * instrument up through the InstrumentAgent. Those paths are symbol property changes, non-visual
 * full quote updates, and root-instrument or instrument-class events naming the symbol. Those
 * events also subscribe the FullQuoteAgent to the symbol in its exchange-free form, so later quote
 * updates refresh the mark.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.util.Collections;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * The <b>NasdaqLabel</b> class represents a plain label showing the exchange mark of the current symbol's
 * instrument
 */
public class NasdaqLabel extends FlatLabel implements PropertyListener, InstrumentListener, FullQuoteListener {

    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;
    private final FullQuoteAgent fullQuoteAgent;

    public NasdaqLabel(ContextDescriptor cd) {
        // The label starts with empty text, right aligned.
        super("", SwingConstants.RIGHT);
        this.cd = cd;
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);
        fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setListener(this);
        // The symbol listener is added after both agents exist, because updateLabel reads
        // instrumentAgent.
        cd.addAndFireListener(SymbolProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY)
            updateLabel(SymbolProperty.KEY.getValue(cd));
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // The symbol is read fresh from the context rather than taken from the event.
        String symbol = SymbolProperty.KEY.getValue(cd);
        // With no symbol the label is cleared and hidden.
        if (symbol == null) {
            updateLabel(null);
            return;
        }
        // The event is matched against the symbol with its exchange part dropped. That form is
        // also the one subscribed and looked up.
        String compSymbol = SymbolUtil.dropExchange(symbol);
        if (e.getSymbols().contains(compSymbol) && (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE ||
            e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)) {
            fullQuoteAgent.setSubscription(Collections.singleton(compSymbol));
            // Only the two instrument update types trigger a refresh, and other event types are
            // ignored.
            updateLabel(compSymbol);
        }
    }

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual quote updates are skipped. Other updates re-read the context symbol in its full
        // form, not the exchange-free one.
        if (updateType.isVisual())
            return;
        updateLabel(SymbolProperty.KEY.getValue(cd));
    }

    private void updateLabel(String symbol) {
        String labelText;
        if (symbol != null) {
            Instrument instrument = instrumentAgent.getInstrument(symbol);
            labelText = InstrumentUtil.getExchangeMark(instrument);
        } else {
            labelText = "";
        }
        // An empty mark hides the label; for example, a null symbol yields "" and the label is
        // hidden.
        setVisible(!labelText.isEmpty());
        setText(labelText);
    }

}
