package com.fenvetro.tos.data;

import org.jetbrains.annotations.NotNull;

/**
 * Interface of the visitor for {@link AccountDiff} and rest objects.
 */
public interface AccountDiffVisitor {

    /**
     * AccountDiff.accept calls this last, after all position and order visits.
     */
    void visit(@NotNull AccountDiff a);

    void visit(@NotNull PositionDiff p);

    void visit(@NotNull Balance b);

    void visit(@NotNull OrderBookEntity orderBookEntity);

}
