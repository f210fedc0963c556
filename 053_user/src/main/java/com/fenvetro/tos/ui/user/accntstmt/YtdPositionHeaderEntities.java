/*
 * Holds two lists of position header entities that are handed around together: the full list and a
 * separate list used for a summary. The constructor keeps the given list references as they are,
 * and EMPTY supplies an instance whose two lists are both empty.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;

import java.util.Collections;
import java.util.List;

public class YtdPositionHeaderEntities {
    private final List<PositionHeaderEntity> entities;
    private final List<PositionHeaderEntity> entitiesForSummary;

    public static final YtdPositionHeaderEntities EMPTY = new YtdPositionHeaderEntities(Collections.emptyList(), Collections.emptyList());

    public YtdPositionHeaderEntities(List<PositionHeaderEntity> entities, List<PositionHeaderEntity> entitiesForSummary) {
        this.entities = entities;
        this.entitiesForSummary = entitiesForSummary;
    }

    public List<PositionHeaderEntity> getEntities() {
        return entities;
    }

    public List<PositionHeaderEntity> getEntitiesForSummary() {
        return entitiesForSummary;
    }
}
