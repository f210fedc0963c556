/*
 * Per-client handle into the icon central. A caller sets a listener and a symbol; the agent pushes
 * any icon already cached and asks the central to rebuild its subscription later. The central then
 * calls resultReceived, which forwards to the listener only while the symbol still matches.
 */
package com.fenvetro.tos.ui.user.centrals.instruments.icon;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.awt.image.BufferedImage;

public class InstrumentIconAgent extends BaseAgent<InstrumentIconCentral> {
    private InstrumentIconListener listener;
    private String symbol;

    public InstrumentIconAgent(ContextDescriptor cd) {
        super(cd, InstrumentIconCentral.KEY);
    }

    public void setListener(InstrumentIconListener listener) {
        this.listener = listener;
    }

    /**
     * When no central is bound to the context, the symbol is only stored.
     */
    public void setSubscritpion(String symbol) {
        this.symbol = symbol;
        InstrumentIconCentral central = InstrumentIconCentral.KEY.getValue(cd);
        if (central != null) {
            BufferedImage icon = central.getIcon(symbol);
            if (icon != null) {
                resultReceived(symbol, icon);
            }
            central.resubscribeLater();
        }
    }

    String getSymbol() {
        return symbol;
    }

    void resultReceived(String symbol, BufferedImage img) {
        // Results for a symbol the agent no longer holds are dropped, so a late reply after a
        // symbol change never reaches the listener.
        if (TosMath.equals(this.symbol, symbol) && listener != null) {
            listener.instrumentIconUpdated(symbol, img);
        }
    }
}
