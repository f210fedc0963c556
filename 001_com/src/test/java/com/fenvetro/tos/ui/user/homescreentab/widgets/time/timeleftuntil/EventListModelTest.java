/*
 * Checks that EventListModel stores an event chosen by hand in a layout's preferences. A second
 * model that first gets the same events and then loads that layout must restore the choice and
 * leave automatic mode. Both models run on the Swing event thread inside invokeAndWait. Each model
 * is wired to an event panel and a preference panel before it is given its events.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.util.TradingTime;

import org.junit.jupiter.api.Test;

import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The Time Left Until widget keeps the event the user chose across a saved layout.
 */
class EventListModelTest {

    /**
     * A layout loaded after the events have arrived keeps its chosen event instead of going back
     * to the automatic choice.
     */
    @Test
    void aSavedEventLoadedAfterTheEventsArriveStaysChosen() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EventSummary first = event(1, "First");
            EventSummary second = event(2, "Second");
            Preferences layout = new LayoutPreferences();
            EventListModel saving = model(first, second);
            // Setting the current event directly is the manual choice that storeConfiguration
            // writes into the layout.
            saving.setCurrentEvent(second);
            saving.storeConfiguration(layout);

            // The second model already holds its events when the layout is loaded, which is the
            // order this test covers.
            EventListModel loading = model(first, second);
            loading.loadConfiguration(layout);

            assertFalse(loading.isAutomaticMode());
            assertSame(second, loading.getCurrentEvent());
        });
    }

    /**
     * Builds each model with a fresh context, then its event panel with a plus button, then its
     * preference panel, and gives it the events last.
     */
    private static EventListModel model(EventSummary... events) {
        ContextDescriptor cd = new ContextDescriptor();
        EventListModel model = new EventListModel(cd);
        EventPanel panel = new EventPanel(cd);
        panel.setPlusButton(new CustomButton());
        model.setEventPanel(panel);
        model.setPreferencePanel(new PreferencePanel(errors -> {}));
        model.setEventList(List.of(events));
        return model;
    }

    private static EventSummary event(int id, String name) {
        EventSummary event = new EventSummary();
        event.setId(id);
        event.setName(name);
        // Each event lies ten days, 10 × 86,400,000 ms, after the current trading time, so none of
        // them has passed when the model reads it.
        event.setEventTime(TradingTime.getMillis() + 10 * 86_400_000L);
        return event;
    }
}
