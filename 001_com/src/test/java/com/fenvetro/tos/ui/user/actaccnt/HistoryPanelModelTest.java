package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HistoryPanelModelTest {

    /**
     * Clearing in five-day mode blanks the net liq row 1 and the day-trade row 3; the update
     * event covers both, so the table repaints the day trades as well.
     */
    @Test
    void clearInFiveDayModeUpdatesTheDayTradeRow() {
        HistoryPanelModel model = new HistoryPanelModel(new ContextDescriptor());
        List<TableModelEvent> events = new ArrayList<>();
        model.addTableModelListener(events::add);

        model.clear();

        assertEquals(1, events.size());
        assertTrue(events.get(0).getFirstRow() <= 1 && events.get(0).getLastRow() >= 3);
    }
}
