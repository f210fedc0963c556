/*
 * Instrument central for previews that resolves symbols to the fixed instruments in
 * PreviewCentralHelper and makes no subscriptions or root requests.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentCentralLiveImpl;

import java.util.Collection;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The same as {@link InstrumentCentralLiveImpl}, but without subscriptions
 */
public class PreviewInstrumentCentral extends InstrumentCentralLiveImpl {

    public PreviewInstrumentCentral(ContextDescriptor cd) {
        super(cd);
    }

    /**
     * Unlike the quote central, a null symbol yields null here. Any other unknown symbol maps to
     * INS_3.
     */
    @Override
    protected Instrument getInstrument(String symbol) {
        if (symbol == null) {
            return null;
        }
        if (symbol.equals("SYM1")) {
            return PreviewCentralHelper.INS_1;
        } else if (symbol.equals("SYM2")) {
            return PreviewCentralHelper.INS_2;
        } else {
            return PreviewCentralHelper.INS_3;
        }
    }

    /**
     * Empty, so no resubscription happens.
     */
    @Override
    protected void resubscribeNow() {
    }

    /**
     * Empty, so onLoad is never called.
     */
    @Override
    protected void requestAmSettledInstrumentRoots(@NotNull Consumer<Collection<String>> onLoad) {
    }

}
