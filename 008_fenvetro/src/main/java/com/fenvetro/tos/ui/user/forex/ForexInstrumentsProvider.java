/*
 * Loads the list of forex instruments once in the background and serves it read-only. The first
 * getInstance call builds the single provider with its context, which submits one task to a shared
 * single-thread executor. That task requests the forex symbols, then requests the instruments for
 * those symbols, and the second reply appends them to a copy-on-write list. Until that chain of
 * two requests completes, getInstruments returns an empty list.
 */
package com.fenvetro.tos.ui.user.forex;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.instument.Instruments;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.invoker.beans.InstrumentManagementDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NonNls;

public class ForexInstrumentsProvider {
    @NonNls
    public static final ExecutorService executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("fx_provider"));
    private final List<Instrument> instruments = new CopyOnWriteArrayList<>();
    private final ContextDescriptor cd;

    private static ForexInstrumentsProvider instance;

    /**
     * Synchronized so concurrent first calls create only one provider; later calls return that
     * provider and ignore the descriptor they pass.
     */
    public synchronized static ForexInstrumentsProvider getInstance(ContextDescriptor cd) {
        if (instance == null) {
            return instance = new ForexInstrumentsProvider(cd);
        }
        return instance;
    }

    private ForexInstrumentsProvider(ContextDescriptor cd) {
        this.cd = cd;
        init();
    }

    private void init() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                new Request(this, cd, InstrumentManagementDescriptor.GET_SYMBOLS, new Object[]{ InstrumentType.FOREX}).setListener(symbolsRequest -> {
                        Map<String, String> symbolToDesc = (Map<String, String>) symbolsRequest.getResult();
                        // Only the symbols, which are the map keys, are used; the descriptions are
                        // dropped.
                        Set<String> forexSymbols = symbolToDesc.keySet();
                        HashSet<String> symbolsSet = new HashSet<String>(forexSymbols);
                        new Request(this, cd, InstrumentManagementDescriptor.GET_INSTRUMENTS_BY_SYMBOLS_PACKED, new Object[]{symbolsSet}).setListener(
                                instrumentsRequest -> {
                                    Instruments receivedInstruments = (Instruments) instrumentsRequest.getResult();
                                    // The copy-on-write list lets readers iterate getInstruments
                                    // while this reply adds to it.
                                    instruments.addAll(receivedInstruments.getInstruments());
                                }).send();
                }).send();
            }
        });
    }

    public List<Instrument> getInstruments() {
        // This is a read-only view, not a snapshot, so it also shows instruments added after the
        // call.
        return Collections.unmodifiableList(instruments);
    }
}
