/*
 * On each call, builds a new map from the underlying symbol of every non-hidden position in the
 * current account to that underlying's instrument description. With no account or no positions,
 * the map is empty.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;

import java.util.HashMap;
import java.util.Map;

public class PositionSymbolProvider implements SymbolProvider {

    private final ContextDescriptor cd;

    public PositionSymbolProvider(ContextDescriptor cd) {
        this.cd = cd;
    }

    @Override
    public Map<String, String> getSymbols() {
        Map<String, String> symbols = new HashMap<>();
        Account account = AccountAgent.getCurrentAccount(cd);
        Map<String, Position> positions = account == null ? null : account.getTotalPositions();
        if (positions == null || positions.isEmpty())
            return symbols;
        for (Position pos : positions.values())
            if (!pos.isHidden())
                symbols.put(pos.getUnderlyingSymbol(),
                    pos.getUnderlying().getInstrument().getDescription());
        return symbols;
    }
}
