/*
 * Holds user-facing messages for conditions rejected in orders. Each one is resolved once, when
 * the class loads, through LocalizerHook.getString_u, which gets a localization key and default
 * English text. The private constructor stops instances from being made. Messages containing %s
 * need the caller to fill in the placeholder, for example with String.format.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.localizer.LocalizerHook;

public class AlertMessages {

    private AlertMessages() { }

    /**
     * The %s takes the name of the instrument type being rejected.
     */
    public final static String INSTRUMENT_TYPE_NOT_ALLOWED = LocalizerHook.getString_u(
            "commonorder.data.AlertMessages.InstrumentTypeNotAllowed",
        "%s is not allowed in order conditions because its price is not real-time.");

    public final static String NOT_TRADED_INSTRUMENT_NOT_ALLOWED = LocalizerHook.getString_u(
            "commonorder.data.AlertMessages.NotTradedInstrumentNotAllowed",
        "Non-traded instrument is not allowed in order conditions because its price does not update.");

    public final static String LAST_NOT_ALLOWED = LocalizerHook.getString_u(
            "commonorder.data.AlertMessages.LastNotAllowed",
        "LAST is not allowed in order conditions because it is susceptible to bad prints from market centers. " +
                "Use MARK instead.");

    /**
     * The %s is filled by the caller with text that follows "BID"; the ASK message below works the
     * same way.
     */
    public final static String BID_OPERATOR_NOT_ALLOWED = LocalizerHook.getString_u(
            "commonorder.data.AlertMessages.BidOperatorNotAllowed",
        "BID %s is not allowed in order conditions because market centers can report arbitrarily low BID.");

    public final static String ASK_OPERATOR_NOT_ALLOWED = LocalizerHook.getString_u(
            "commonorder.data.AlertMessages.AskOperatorNotAllowed",
        "ASK %s is not allowed in order conditions because market centers can report arbitrarily high ASK.");

}
