package com.fenvetro.nodetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NodeTableModelTest {

    /**
     * When the last one-row entity leaves and the list tells of it as a changed entity, the table
     * hears of a change that reaches the row that is gone, so it does not keep showing it.
     */
    @Test
    void aRemovedLastRowReachesTheTable() {
        Entities entities = new Entities(List.of("AAPL", "MSFT", "IBM"));
        NodeTableModel<String> model = new NodeTableModel<>(entities, null);
        assertEquals(3, model.getRowCount());
        List<TableModelEvent> events = new ArrayList<>();
        model.addTableModelListener(events::add);

        entities.removeLast();

        assertEquals(2, model.getRowCount());
        assertTrue(events.stream().anyMatch(e -> e.getLastRow() >= 2));
    }

    private static class Entities extends ArrayEntityList<String> {
        Entities(List<String> list) {
            super(list);
        }

        void removeLast() {
            String removed = entities.remove(entities.size() - 1);
            fireEntityListChanged(Collections.singletonList(removed));
        }
    }
}
