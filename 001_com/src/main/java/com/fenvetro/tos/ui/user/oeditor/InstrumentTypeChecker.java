/*
 * Declares one boolean check over an instrument and a context, with an alert flag.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;

interface InstrumentTypeChecker {

    boolean checkInstrumentTypeAvailability(Instrument instrument, ContextDescriptor cd, boolean allowAlert);
}
