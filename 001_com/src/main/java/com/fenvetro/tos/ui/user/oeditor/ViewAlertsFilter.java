/*
 * Lets an alert through the alert book when any of its leg instruments matches. A match is a
 * symbol in the given collection or, with the two-argument constructor, the instrument of any
 * given full quote. The predicate is built once, and it keeps references to the passed
 * collections, so later changes to them change what passes.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.user.alert.AlertBookFilter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ViewAlertsFilter extends AlertBookFilter {
    private final Predicate<Instrument> predicate;

    public ViewAlertsFilter(Collection<String> symbols, Collection<FullQuoteEntity> entities) {
        // The symbol test runs first, and the scan over every full quote runs only when the symbol
        // is absent.
        predicate = symbolPredicate(symbols).or(fullQuotesPredicate(entities));
    }

    public ViewAlertsFilter(Collection<String> symbols) {
        predicate = symbolPredicate(symbols);
    }

    private static Predicate<Instrument> symbolPredicate(Collection<String> symbols) {
        return instrument -> symbols.contains(instrument.getSymbol());
    }

    private static Predicate<Instrument> fullQuotesPredicate(Collection<FullQuoteEntity> entities) {
        // Each call scans the entities until one holds an equal instrument, so the cost grows with
        // the entity count times the leg count.
        return instr -> entities.stream().anyMatch(fq -> Objects.equals(instr, fq.getFullQuote().getInstrument()));
    }

    private static Stream<Instrument> instrumentStream(AlertData alert) {
        // Legs with no instrument are dropped, so an alert with no legs or only null instruments
        // never passes.
        return alert.getLegs().stream().map(AlertLeg::getInstrument).filter(Objects::nonNull);
    }

    @Override
    protected boolean checkAlert(AlertData alert) {
        return instrumentStream(alert).anyMatch(predicate);
    }
}
