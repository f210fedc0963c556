/*
 * Marginable composite that also exposes its underlying Instrument.
 */
package com.fenvetro.tos.data;

import com.fenvetro.margining.MarginableComposite;

public interface MarginableCompositeWithInstrument extends MarginableComposite {
    Instrument getUnderlyingInstrument();
}
