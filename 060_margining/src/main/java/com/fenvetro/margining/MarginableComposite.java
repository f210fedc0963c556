package com.fenvetro.margining;

/**
 * An indexed set of instruments on one underlying. Component indices run from 0 to
 * {@link #getComponentCount()} - 1.
 */
public interface MarginableComposite {
    int getComponentCount();

    MarginableInstrument getMarginableInstrument(int componentIndex);

    String getUnderlyingSymbol();
}
