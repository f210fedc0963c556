package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.List;

/**
 * Interface for getting balances for specific position.
 */
public interface PositionBalancesFilter {

    /**
     * Returns the balances that belong to one position in the given context.
     */
    List<Balance> getBalances(ContextDescriptor cd, Position position);

}
