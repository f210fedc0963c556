/*
 * Entity filter that maps each entity to its balance statement details and rejects it when any
 * failure predicate matches those details.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.tos.ui.user.accntstmt.filter.cashbalance.BalanceStatementDetails;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class CashBalanceTypeFilter<T> implements EntityFilter<T> {

    private final Function<T, BalanceStatementDetails> mapper;
    private final Set<Predicate<BalanceStatementDetails>> failurePredicates;

    public CashBalanceTypeFilter(Set<Predicate<BalanceStatementDetails>> failurePredicates,
                                 Function<T, BalanceStatementDetails> mapper) {
        this.failurePredicates = failurePredicates;
        this.mapper = mapper;
    }

    @Override
    public boolean accept(T entity) {
        BalanceStatementDetails balanceStatementDetails = mapper.apply(entity);

        // The predicates mark failures, so an empty set accepts every entity, and the first match
        // returns false at once.
        for (Predicate<BalanceStatementDetails> predicate : failurePredicates) {
            if (predicate.test(balanceStatementDetails)) {
                return false;
            }
        }
        return true;
    }
}
