/*
 * Tracks an ordered list of demo symbols and moves each one through a status lifecycle as
 * instrument data becomes available. setSymbols replaces the list. updateAndGetWaitingInstruments
 * and updateSymbolsStatusOrSetFailed then look each symbol up through the injected provider. A
 * found instrument becomes LOADED with a converted profile if it passes the quote-source
 * predicate, or DENIED otherwise. updateStatus never changes a symbol whose status reports itself
 * terminal, so callers can poll isAllSymbolsInTerminalStatus and then collect results with
 * getLoadedProfiles.
 */
package com.fenvetro.tos.ui.user.centrals.bookmap;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapDemoSymbol.Status;
import com.dxfeed.ipf.InstrumentProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.fenvetro.tos.ui.user.centrals.bookmap.BookMapDemoSymbol.Status.DENIED;
import static com.fenvetro.tos.ui.user.centrals.bookmap.BookMapDemoSymbol.Status.FAILED;
import static com.fenvetro.tos.ui.user.centrals.bookmap.BookMapDemoSymbol.Status.LOADED;
import static com.fenvetro.tos.ui.user.centrals.bookmap.BookMapDemoSymbol.Status.REQUESTED;

/**
 * Aggregates BookMap demo symbols with their statuses.
 * Not synchronized.
 */
@NonNls
public class BookMapDemoSymbolsContainer {

    private static final Logging log = Logging.getLogging(BookMapDemoSymbolsContainer.class);

    private final Function<String, Instrument> instrumentProvider;
    private final Predicate<Instrument> filterByQuoteSource;
    /**
     * Keeps the order given to setSymbols, which isSymbolListEqual depends on because it compares
     * lists, not sets.
     */
    private final List<BookMapDemoSymbol> demoSymbols = new ArrayList<>();

    public BookMapDemoSymbolsContainer(@NotNull Function<String, Instrument> instrumentProvider,
                                       @NotNull Predicate<Instrument> filterByQuoteSource) {
        this.instrumentProvider = instrumentProvider;
        this.filterByQuoteSource = filterByQuoteSource;
    }

    void setSymbols(@NotNull List<String> newSymbols) {
        // Clears before adding, so earlier statuses and profiles are discarded rather than merged
        // with the new symbols.
        demoSymbols.clear();
        newSymbols.stream().map(BookMapDemoSymbol::new).forEach(demoSymbols::add);
        log.debug("setSymbols: " + newSymbols);
    }

    boolean isSymbolListEqual(@NotNull List<String> newSymbols) {
        // The comparison is order- and duplicate-sensitive: a held [A, B] against new [B, A]
        // returns false, and so does [A] against [A, A].
        return demoSymbols.stream().map(BookMapDemoSymbol::getSymbol).collect(Collectors.toList()).equals(newSymbols);
    }

    /**
     * Only symbols named in the given collection are marked FAILED when the provider returns no
     * instrument, and unnamed ones keep their status. Any symbol whose instrument is found is
     * resolved whether or not it is in the collection.
     */
    public void updateSymbolsStatusOrSetFailed(@NotNull Collection<String> symbols) {
        demoSymbols.forEach(demoSymbol -> {
            String symbol = demoSymbol.getSymbol();
            Instrument instrument = instrumentProvider.apply(symbol);
            if (instrument == null) {
                if (symbols.contains(symbol)) {
                    updateStatus(demoSymbol, FAILED);
                }
            } else {
                updateDemoSymbol(demoSymbol, instrument);
            }
        });
    }

    /**
     * Selects symbols that are waiting for an Instrument profile and updates their status before returning them.
     * @return symbols to be requested for profiles
     */
    @NotNull
    public Set<String> updateAndGetWaitingInstruments() {
        // A symbol passes only if it is non-terminal both before and after the provider is tried,
        // so symbols resolved here are left out of the result. Each passing symbol is set to
        // REQUESTED as a side effect of peek, and the set merges duplicate symbol strings.
        return demoSymbols.stream()
            .filter(demoSymbol -> {
                if (demoSymbol.getStatus().isTerminal()) {
                    return false;
                }
                Instrument instrument = instrumentProvider.apply(demoSymbol.getSymbol());
                if (instrument != null) {
                    updateDemoSymbol(demoSymbol, instrument);
                }
                return !demoSymbol.getStatus().isTerminal();
            })
            .peek(demoSymbol -> updateStatus(demoSymbol, REQUESTED))
            .map(BookMapDemoSymbol::getSymbol)
            .collect(Collectors.toSet());
    }

    boolean isEmpty() {
        return demoSymbols.isEmpty();
    }

    boolean isAllSymbolsInTerminalStatus() {
        // An empty list returns true because allMatch on an empty stream is true; isEmpty lets
        // callers tell that case apart.
        return demoSymbols.stream().map(BookMapDemoSymbol::getStatus).allMatch(Status::isTerminal);
    }

    @NotNull
    List<InstrumentProfile> getLoadedProfiles() {
        // The nonNull filter drops LOADED entries whose profile is still null.
        return demoSymbols.stream()
            .filter(demoSymbol -> demoSymbol.getStatus() == LOADED)
            .map(BookMapDemoSymbol::getProfile)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    private void updateDemoSymbol(@NotNull BookMapDemoSymbol demoSymbol, @NotNull Instrument instrument) {
        // The profile is set only when the predicate accepts the instrument; a denied symbol keeps
        // whatever profile it already had.
        if (filterByQuoteSource.test(instrument)) {
            demoSymbol.setProfile(BookMapCentral.convert(instrument));
            updateStatus(demoSymbol, LOADED);
        } else {
            updateStatus(demoSymbol, DENIED);
        }
    }

    private static void updateStatus(@NotNull BookMapDemoSymbol demoSymbol, @NotNull Status status) {
        // Guards every status change, so a terminal status is final: for example, a FAILED mark on
        // an already terminal symbol is only logged.
        if (demoSymbol.getStatus().isTerminal()) {
            log.debug("Demo symbol is in a terminal status: " + demoSymbol);
        } else {
            demoSymbol.setStatus(status);
        }
    }
}
