/*
 * Checks that a manager loaded from a saved map reports no change when compared with that same
 * map.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.props.TradingUserProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class FormattedPropertyManagerTest {
    @Test
    void aLoadedQuantityLeftAsItIsIsNotAChange() throws Exception {
        Map<String, String> saved = new HashMap<>();
        // The quantity is written into the map as its GUI text, 1500, which the manager then
        // loads.
        TradingUserProperty.STOCK_QUANTITY.setGuiValue(saved, "1500");
        // Starts as true, so the assertion fails if the event-thread block never sets it.
        AtomicBoolean changed = new AtomicBoolean(true);
        SwingUtilities.invokeAndWait(() -> {
            FormattedPropertyManager manager = new FormattedPropertyManager(TradingUserProperty.STOCK_QUANTITY);
            manager.setValue(saved, Collections.emptyList());
            changed.set(manager.isChanged(saved));
        });

        assertFalse(changed.get());
    }
}
