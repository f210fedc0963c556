/*
 * Per-instrument view of mark, bid, ask and last prices, each as a double.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

public interface InstrumentQuote {

    public double getMark(Instrument instrument);

    public double getBid(Instrument instrument);

    public double getAsk(Instrument instrument);

    public double getLast(Instrument instrument);
}
