/*
 * Groups explain-margin entities by kind. Within a kind, entities keep the order they were added,
 * and kinds iterate in enum declaration order, as EnumMap does.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.math.PositionMargining;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class ExplainMarginingMap extends EnumMap<ExplainMarginType, List<ExplainMarginEntity>> {

    private static final long serialVersionUID = 6219354733307132821L;

    public ExplainMarginingMap() {
        super(ExplainMarginType.class);
    }

    public void add(ExplainMarginType type, PositionMargining margining, Account account, String extraExplanation) {
        // A kind's list is created on its first add, so only kinds that received entries appear as
        // keys.
        List<ExplainMarginEntity> group = computeIfAbsent(type, k -> new ArrayList<>());
        group.add(new ExplainMarginEntity(margining, account, extraExplanation));
    }
}
