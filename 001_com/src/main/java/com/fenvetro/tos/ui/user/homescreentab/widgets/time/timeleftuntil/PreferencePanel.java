/*
 * Lets the user pick which event the widget counts down to, from a combo box. The box holds an
 * <Automatic> entry at index 0, followed by the model's future events that are not flagged as
 * holidays. updateModel rebuilds the box only when the filtered list or the item count has
 * changed, then calls setSelected to choose the model's event or Automatic. The validation
 * listener receives the "No events" error until the box is filled and a selection is made. Each
 * time the drop-down opens, events no longer in the future are pruned from it.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.homescreentab.EventSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.LAFAwareColorPalette;
import com.fenvetro.tos.ui.user.util.PopupMenuAdapter;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NonNls;

class PreferencePanel extends JPanel {

    private static final String EVENT =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.PreferencePanel.Event",
                    "<html><body style='text-align: left'>Event:");
    private static final String AUTOMATIC_NAME =
            LocalizerHook.getString_u("userbase.homescreentab.widgets.time.timeleftuntil.PreferencePanel.Automatic", "<Automatic>");
    private final JComboBox<EventSummary> eventListBox = UIName.set(new JComboBox<>(), "PreferencePanel.4");
    /**
     * One shared sentinel summary, always kept at index 0. It is chosen when the model is in
     * automatic mode or when its current event is not in the filtered list.
     */
    static final EventSummary AUTOMATIC_EVENT;
    @NonNls
    private static final Set<String> NO_EVENTS = Collections.singleton("No events");
    /**
     * Null until updateModel first runs, so setSelected must not be called before then.
     */
    private List<EventSummary> filteredEvents;
    private final ValidationListener validationListener;

    static {
        AUTOMATIC_EVENT = new EventSummary();
        AUTOMATIC_EVENT.setName(AUTOMATIC_NAME);
    }

    PreferencePanel(final ValidationListener validationListener) {
        this.validationListener = validationListener;
        setBorder(new SeahorseEmptyBorder(0.0f, 0.0f, 0.0f, 1.0f));
        setLayout(new SeahorseVerticalLineLayout(0.0f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));
        final CustomLabel eventLabel = UIName.set(new CustomLabel(EVENT), "PreferencePanel.5");
        eventLabel.setColorSchemeGetter(LAFAwareColorPalette.getDefaultMessageGetter());
        add(eventLabel);
        eventListBox.addPopupMenuListener(createPopupMenuListener());
        // The box holds EventSummary objects, so the renderer shows each one's name instead of its
        // toString.
        eventListBox.setRenderer(UIName.set(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value,
                                                          int index, boolean isSelected, boolean cellHasFocus) {
                if (value != null) {
                    value = ((EventSummary) value).getName();
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        }, "PreferencePanel.6"));
        eventListBox.setEnabled(false);
        // Deferred to a later run, so if updateModel has filled the box by then, no error is
        // reported; otherwise the "No events" error is sent.
        Threads.invokeLater(() -> validationListener.validated(
                eventListBox.getItemCount() > 0 ? Collections.emptyList() : PreferencePanel.NO_EVENTS));
        add(eventListBox);
    }

    public EventSummary getSelected() {
        return (EventSummary) eventListBox.getSelectedItem();
    }

    /**
     * The item is selected only if an equal entry is found in the box. In that case the box is
     * enabled and validation is cleared; if no entry matches, the selection and enabled state stay
     * as they were.
     */
    public void setSelected(final EventListModel model) {
        EventSummary event =  AUTOMATIC_EVENT;
        if (!model.isAutomaticMode() && filteredEvents.contains(model.getCurrentEvent())) {
            event = model.getCurrentEvent();
        }
        for (int i = 0; i < eventListBox.getItemCount(); i++) {
            if (eventListBox.getItemAt(i).equals(event)) {
                eventListBox.setSelectedItem(event);
                eventListBox.setEnabled(true);
                validationListener.validated(Collections.emptyList());
                break;
            }
        }
    }

    public void updateModel(final EventListModel model) {
        final List<EventSummary> newlyFilteredEvents = model.getEventList().stream()
                .filter(e -> e.isFutureEvent() && !e.isNYSEHoliday()).collect(Collectors.toList());
        // The item count leaves out Automatic. Comparing it also catches items pruned by the
        // drop-down: with 5 filtered events and one pruned, the count is 4, not 5, so the box is
        // rebuilt even though the list is equal.
        int numItems = eventListBox.getItemCount() - 1;
        if (newlyFilteredEvents.equals(filteredEvents) && (numItems == newlyFilteredEvents.size())) {
            return;
        }
        filteredEvents = newlyFilteredEvents;
        eventListBox.removeAllItems();
        eventListBox.addItem(AUTOMATIC_EVENT);
        filteredEvents.forEach(eventListBox::addItem);
        eventListBox.setEnabled(true);
        validationListener.validated(Collections.emptyList());
        setSelected(model);
    }

    private PopupMenuListener createPopupMenuListener() {
        return new PopupMenuAdapter() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Walks down from the end so that removals never shift indexes still to be
                // visited, and it stops before index 0 so Automatic is always kept.
                for (int index = eventListBox.getItemCount() - 1; index > 0; index--) {
                    if (!eventListBox.getItemAt(index).isFutureEvent()) {
                        eventListBox.removeItemAt(index);
                    }
                }
            }
        };
    }
}
