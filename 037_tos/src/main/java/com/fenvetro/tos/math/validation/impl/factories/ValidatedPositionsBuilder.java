/*
 * Builds the set of positions that a batch of orders would touch, as copies, and marks the balance
 * of each leg symbol as having working orders. getAffectedPositions fills a map keyed by symbol
 * through putSymbolToAffectedPositions. Each entry is a clone of the account's total position or a
 * new position. updateOrAddBalance then flags leg balances, either by replacing a balance with a
 * rebuilt copy or by adding a new one. getAllPositions and getRootPositions merge that map with
 * the account's positions and index the result by underlying symbol.
 */
package com.fenvetro.tos.math.validation.impl.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.nsod.AdditionalUnderlyingRecord;
import com.fenvetro.tos.data.nsod.TosAdditionalUnderlyings;
import com.fenvetro.tos.math.InstrumentSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValidatedPositionsBuilder {
    /**
     * Shared instance. The protected constructor and protected steps still allow subclasses.
     */
    private static final ValidatedPositionsBuilder INSTANCE = new ValidatedPositionsBuilder();

    public static ValidatedPositionsBuilder getInstance() {
        return INSTANCE;
    }

    protected ValidatedPositionsBuilder() {
    }

    public Map<String, Position> getAffectedPositions(List<OrderData> orders, InstrumentSource instrumentSource,
        Account account)
    {
        Map<String, Position> positions = new HashMap<>();

        for (OrderData order : orders) {
            // Futures orders are keyed per leg: each leg symbol gets its own position, and that
            // position's balance for the same symbol is flagged. Other orders group all their legs
            // under the order's underlying symbol.
            if (order.getSpread().isFutures()) {
                for (OrderLeg leg : order.getLegs()) {
                    String symbol = leg.getInstrument().getSymbol();
                    putSymbolToAffectedPositions(symbol, instrumentSource, account, positions);
                    Position position = positions.get(symbol);
                    if (position != null) {
                        updateOrAddBalance(position, symbol, instrumentSource);
                    }
                }
            } else {
                putSymbolToAffectedPositions(order.getUnderlyingSymbol(), instrumentSource, account, positions);
                putSymbolsOfLegsToAffectedPositions(order, instrumentSource, positions);
                // Runs over every position gathered so far, not only this order's, so earlier
                // orders' positions are scanned again on each non-futures order.
                checkAffectedAdditionalUnderlyings(positions.values(), instrumentSource);
            }
        }

        return positions;
    }

    private static void checkAffectedAdditionalUnderlyings(Collection<Position> positions,
                                                           InstrumentSource source) {
        Set<String> affectedAdditionalUnderlyings = new HashSet<>();
        for (Position position : positions) {
            for (Instrument i : position.getAllInstruments()) {
                TosAdditionalUnderlyings additionalUnderlyings = i.getTosAdditionalUnderlyings();
                if (i.isOption() && additionalUnderlyings != null) {
                    for (AdditionalUnderlyingRecord record : additionalUnderlyings.getAdditionalUnderlyingRecords()) {
                        affectedAdditionalUnderlyings.add(record.getSymbol());
                    }
                }
            }
        }
        // The instruments looked up here are discarded. The only effect is one getInstrument call
        // per distinct additional underlying symbol.
        affectedAdditionalUnderlyings.forEach(source::getInstrument);
    }

    public List<Position> getAllPositions(Account account, Map<String, Position> affectedPositions) {
        // Symbols found in both sources are not merged. For example, an account position for X
        // plus an affected X gives two entries, with the affected one listed after the account's.
        int total = account.getTotalPositions().values().size() + affectedPositions.size();

        List<Position> positions = new ArrayList<>(total);
        positions.addAll(account.getTotalPositions().values());
        positions.addAll(affectedPositions.values());

        return positions;
    }

    public Map<String, Instrument> getRootPositions(List<Position> positions) {
        Map<String, Instrument> rootPositions = new HashMap<>();

        for (Position position : positions) {
            Instrument instrument = position.getUnderlying().getInstrument();
            // A later position overwrites an earlier one with the same underlying symbol. Because
            // getAllPositions lists affected positions last, the affected copy's instrument wins.
            rootPositions.put(instrument.getSymbol(), instrument);
        }

        return rootPositions;
    }

    protected void putSymbolToAffectedPositions(String symbol, InstrumentSource source, Account account,
        Map<String, Position> affectedPositions) {
        // A symbol already in the map is kept as is, so several orders on one symbol build up
        // their changes in the same entry.
        if (!affectedPositions.containsKey(symbol)) {
            Position position = account.getTotalPosition(symbol);
            if (position == null) {
                // Without an account position, a new one is built from the source's instrument. It
                // starts with a balance for the symbol itself, already flagged as working.
                position = new Position(source.getInstrument(symbol));
                position.putBalance(createBalance(symbol, source, true));
            } else { // otherwise clone the position
                // The clone, not the account's object, is what gets stored and later updated.
                position = position.clone();
            }

            affectedPositions.put(symbol, position);
        }
    }

    protected void putSymbolsOfLegsToAffectedPositions(OrderData order, InstrumentSource instrumentSource,
        Map<String, Position> positions) {
        String underlyingSymbol = order.getUnderlyingSymbol();

        Position position = positions.get(underlyingSymbol);
        // Nothing is updated when no position is stored under the underlying symbol.
        if (position == null) {
            return;
        }
        // The stored position is replaced by an updated clone rather than changed in place.
        Position cloned = position.clone();
        updatePosition(cloned, order, instrumentSource);
        positions.put(underlyingSymbol, cloned);
    }

    protected void updatePosition(Position position, OrderData order, InstrumentSource instrumentSource) {
        int n = order.getLegsCount();

        for (int i = 0; i < n; i++) {
            String symbol = order.getLeg(i).getInstrument().getSymbol();

            updateOrAddBalance(position, symbol, instrumentSource);
        }
    }

    protected void updateOrAddBalance(Position position, String symbol, InstrumentSource instrumentSource) {
        Balance existingBalance = getExistingBalance(position, symbol);
        if (existingBalance != null) {
            // An existing balance is replaced only when its flag differs, so a balance already
            // marked as working is left untouched.
            updateBalance(position, existingBalance, true);
        } else {
            position.putBalance(createBalance(symbol, instrumentSource, true));
        }
    }

    protected static void updateBalance(Position position, Balance existingBalance, boolean hasWorkingOrders) {
        if (existingBalance.hasWorkingOrders() != hasWorkingOrders) {
            Balance balance = cloneBalanceAndSetHasWorkingOrders(existingBalance, hasWorkingOrders);
            position.putBalance(balance);
        }
    }

    protected static Balance cloneBalanceAndSetHasWorkingOrders(Balance existingBalance, boolean hasWorkingOrders) {
        return cloneAndUpdateSingleBalance(existingBalance, hasWorkingOrders);
    }

    protected static Balance cloneAndUpdateSingleBalance(Balance balance, boolean hasWorkingOrders) {
        return new Balance.Builder(balance).setHasWorkingOrders(hasWorkingOrders).build();
    }

    protected static Balance getExistingBalance(Position position, String symbol) {
        // Linear scan that returns the first balance whose symbol matches exactly. It returns null
        // when none matches, which makes updateOrAddBalance add a new balance.
        for (int m = position.getBalanceCount(), j = 0; j < m; j++) {
            if (position.getBalance(j).getSymbol().equals(symbol)) {
                return position.getBalance(j);
            }
        }

        return null;
    }

    protected static Balance createBalance(String symbol, InstrumentSource source, boolean hasWorkingOrders) {
        return new Balance.Builder()
            .setInstrument(source.getInstrument(symbol))
            .setHasWorkingOrders(hasWorkingOrders)
            .build();
    }

}
