package com.fenvetro.margining;

/**
 * A composite that can find the index of an instrument.
 */
public interface MarginableMapping extends MarginableComposite {
    /**
     * @return index of the component holding the instrument, or -1 if none does.
     */
    int getComponentIndex(MarginableInstrument marginableInstrument);
}
