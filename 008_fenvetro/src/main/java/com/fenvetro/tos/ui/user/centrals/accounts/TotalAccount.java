/*
 * Aggregate account that holds three position lists (all, TOS and GFT), each also indexed by
 * underlying symbol. The constructor stores the lists, builds the three symbol maps and
 * recalculates the summary. Lookups by system pick the matching list or map, and any other system
 * falls back to all positions. recalculate delegates to the TotalAccountSummary, which is how the
 * calculator thread refreshes the account with id -1.
 */
package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalAccount extends Account {
    private static final long serialVersionUID = -8035717863873621289L;

// == state class variables ==

    // positions
    private final ArrayList<Position> all_positions;
    private final ArrayList<Position> tos_positions;
    private final ArrayList<Position> gft_positions;

    private final Map<String, List<Position>> all_map;
    private final Map<String, List<Position>> tos_map;
    private final Map<String, List<Position>> gft_map;

// == constructor ==

    TotalAccount(TotalAccountSummary as, CurrencyConverter currencyConverter, Map<String, Position> positions, OrderBook book,
                 ArrayList<Position> all_positions, ArrayList<Position> tos_positions, ArrayList<Position> gft_positions)
    {
        // The base class receives the positions map separately from the three lists.
        super(as, positions, book);
        this.all_positions = all_positions;
        this.tos_positions = tos_positions;
        this.gft_positions = gft_positions;

        all_map = buildMap(all_positions);
        tos_map = buildMap(tos_positions);
        gft_map = buildMap(gft_positions);

        // Computes the summary once during construction, so a new instance is ready to read.
        recalculate(currencyConverter);
    }

    /**
     * The map's get creates and stores an empty list for a missing key. Lookups therefore never
     * return null, and looking up an unknown symbol adds an entry for it.
     */
    private Map<String, List<Position>> buildMap(ArrayList<Position> positions) {
        Map<String, List<Position>> map = new HashMap<String, List<Position>>() {
            @Override public List<Position> get(Object key) {
                List<Position> value = super.get(key);
                if (value == null)
                    put((String) key, value = new ArrayList<Position>());
                return value;
            }
        };
        for (Position position : positions) {
            List<Position> entry = map.get(position.getUnderlyingSymbol());
            entry.add(position);
        }
        return map;
    }

// == public methods ==

    public List<Position> getPositions(AccountSystem system, String symbol) {
        List<Position> positions;

        // Any system other than TOS or GFT, including null, uses the map of all positions.
        if (system == AccountSystem.TOS)
            positions = tos_map.get(symbol);
        else if (system == AccountSystem.GFT)
            positions = gft_map.get(symbol);
        else
            positions = all_map.get(symbol);

        return positions;
    }


    /**
     * The cast holds because the constructor accepts only a TotalAccountSummary.
     */
    @Override public TotalAccountSummary getSummary() {
        return (TotalAccountSummary) super.getSummary();
    }

    @Override public Collection<Position> getPositionsBySystem(AccountSystem system) {
        ArrayList<Position> positions;

        if (system == AccountSystem.TOS)
            positions = tos_positions;
        else if (system == AccountSystem.GFT)
            positions = gft_positions;
        else
            positions = all_positions;

        // Returns the stored list itself, not a copy.
        return positions;
    }

    public void recalculate(CurrencyConverter converter) {
        getSummary().recalculate(converter);
    }

    /**
     * Always true for this aggregate account.
     */
    public boolean isFake() {
        return true;
    }

    /**
     * Always false for this aggregate account.
     */
    public boolean isCryptoEligible() {
        return false;
    }
}
