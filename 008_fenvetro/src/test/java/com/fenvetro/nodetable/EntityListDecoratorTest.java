package com.fenvetro.nodetable;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EntityListDecoratorTest {
    /**
     * A decorator that a listener told before it takes off its parent, as the futures list's
     * panels are dropped while it tells of its shrinking, hears nothing more of that parent.
     */
    @Test
    void aDecoratorTakenOffItsParentWhileTheParentTellsIsNotTold() {
        ArrayEntityList<String> futures = new ArrayEntityList<>(List.of("/ESH27", "/ESM27"));
        EntityListDecorator<String> panel = new EntityListDecorator<>();
        futures.addEntityListListener((list, changed) -> panel.setParent(null));
        panel.setParent(futures);

        futures.setEntities(List.of("/ESH27"));
        assertEquals(0, panel.size());
    }
}
