/*
 * Checked exception for a failed instrument lookup. Each constructor builds its message from the
 * key that was searched for: a symbol, a symbol plus a cusip, or a numeric id. It then appends ":
 * msg" only when msg is non-null.
 */
package com.fenvetro.tos.api.instruments;

public class InstrumentNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public InstrumentNotFoundException(String symbol, String msg) {
        super("cannot find symbol '" + symbol + "'" + ((msg == null) ? "" : ": " + msg));
    }

    public InstrumentNotFoundException(String symbol, String cusip, String msg) {
        super("cannot find instrument by symbol '" + symbol + "' and cusip '" + cusip + "'" + ((msg == null) ? "" : ": " + msg));
    }

    public InstrumentNotFoundException(long id, String msg) {
        super("cannot find instrument by id '" + id + "'" + ((msg == null) ? "" : ": " + msg));
    }

    /**
     * With no key, a non-null msg still keeps its leading ": ", and a null msg gives an empty
     * message.
     */
    public InstrumentNotFoundException(String msg) {
        super((msg == null) ? "" : ": " + msg);
    }
}
