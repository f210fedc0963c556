/*
 * Shows a message label about whether an instrument has options, with its text set only when a
 * caller invokes updateState. A null symbol gives empty text. An instrument class not yet
 * initialized gives the waiting message. Otherwise the no-options message includes the symbol,
 * with its default namespace dropped using the base instrument.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.util.FutureUtil;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class NoOptionsLabel extends JLabel {

    public NoOptionsLabel() {
        // Padding is 10 pixels top and bottom and 20 pixels left and right.
        setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
    }

    public void updateState(ContextDescriptor cd, String symbol) {
        String text;
        if (symbol == null)
            text = "";
        else {
            // A null class means the data is not initialized yet, so the waiting text is shown
            // instead.
            InstrumentClass instrumentClass = InstrumentAgent.getInitializedInstrumentClass(cd, symbol);
            if (instrumentClass != null) {
                Instrument instrument = instrumentClass.getBaseInstrument();
                text = String.format(NO_OPTIONS, FutureUtil.dropDefaultNamespace(instrument, symbol));
            } else
                text = WAITING_FOR_DATA;
        }

        setText(text);
    }

    /**
     * Localized texts with English defaults; NO_OPTIONS takes the symbol through its %s
     * placeholder.
     */
    private static final String NO_OPTIONS = LocalizerHook.getString_u("userbase.qsheet.NoOptionsLabel.NoOptions", "Instrument %s has no options");
    private static final String WAITING_FOR_DATA = LocalizerHook.getString_u("userbase.qsheet.NoOptionsLabel.WaitingForData", "Waiting for data");

}
