package com.fenvetro.tos.api;

public class InstrumentNotFoundException extends ApplicationException {
    private static final long serialVersionUID = -967426720171095852L;

    /**
     * Creates exception with a given message part describing symbol
     *
     * @param symbol symbol
     * @param msg additional exception message
     */
    public InstrumentNotFoundException(String symbol, String msg) {
        // A null msg leaves out the ": ..." tail. For example, ("IBM", "delisted") gives "cannot
        // find symbol 'IBM': delisted".
        super("cannot find symbol '" + symbol + '\'' + (msg == null ? "" : ": " + msg));
    }

    /**
     * Creates exception with a given message part describing symbol and CUSIP
     *
     * @param symbol symbol
     * @param cusip CUSIP
     * @param msg additional exception message
     */
    public InstrumentNotFoundException(String symbol, String cusip, String msg) {
        // A null symbol leaves only the CUSIP part in the text. A null cusip is still printed, as
        // "null".
        super("cannot find instrument by " + (symbol == null ? "" : "symbol'" + symbol + "' and ") + "cusip '" + cusip +
            '\'' + (msg == null ? "" : ": " + msg));
    }

    /**
     * Creates exception with a given message part describing symbol, CUSIP and SSID
     *
     * @param symbol symbol
     * @param cusip CUSIP
     * @param ssid SSID
     * @param msg additional exception message
     */
    public InstrumentNotFoundException(String symbol, String cusip, String ssid, String msg) {
        // Null identifiers are not skipped here; each one shows up as 'null' in the message.
        super("cannot find instrument by symbol '" + symbol + "' and cusip '" + cusip + "' and ssid '" + ssid + '\'' +
            (msg == null ? "" : ": " + msg));
    }

    /**
     * Creates exception with a given message part describing symbol, CUSIP, SSID, SUQS and SUS
     *
     * @param symbol symbol
     * @param cusip CUSIP
     * @param ssid SSID
     * @param suqs SUQS
     * @param sus SUS
     * @param msg additional exception message
     */
    public InstrumentNotFoundException(String symbol, String cusip, String ssid, String suqs, String sus, String msg) {
        // Same layout as above with two more identifiers. Any null argument except msg is printed
        // literally.
        super("cannot find instrument by symbol '" + symbol + "' and cusip '" + cusip + "' and ssid '" + ssid + "' and suqs '" + suqs +
                "' and sus '" + sus + '\'' + (msg == null ? "" : ": " + msg));
    }

    /**
     * Creates exception with a given message part describing instrument ID
     *
     * @param id instrument ID
     * @param msg additional exception message
     */
    public InstrumentNotFoundException(long id, String msg) {
        // Unlike the String ids, this id is a primitive, so it is always printed as a number.
        super("cannot find instrument by id '" + id + '\'' + (msg == null ? "" : ": " + msg));
    }
}
