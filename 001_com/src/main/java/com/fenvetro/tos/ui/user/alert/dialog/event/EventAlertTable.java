/*
 * Table of calendar activities for the event alert dialog, bound to the alert model through
 * listeners. A category change updates enablement and clears the model's activities. A subtype
 * change enables the table only for concrete alerts, an alert change reloads checked activities
 * from the model, and a date-type change repaints. Settled selection changes are pushed back into
 * the model, and a single-activity filter scrolls to that activity's row.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.tables.ActiveComponentTable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Table for event alerts GUI.
 */
public class EventAlertTable extends ActiveComponentTable<CalendarActivity>{
    /**
     * Field initializers run after super(...), so getModel already returns the
     * EventAlertTableModel built in the constructor call.
     */
    private final EventAlertTableModel tableModel = (EventAlertTableModel) getModel();

    public EventAlertTable(ContextDescriptor cd, EventAlertModel alertModel) {
        super(cd, null, new EventAlertTableModel(cd, alertModel));
        setRowSelectionAllowed(false);
        setAutoscrolls(true);
        getTableHeader().setReorderingAllowed(false);
        getSelectionModel().addListSelectionListener(new EventsListSelectionListener());
        alertModel.addAndFireCalendarCategoryListener(() -> processCategoryChange(alertModel));
        alertModel.addAndFireSubtypeListener(this::updateSelectionEnabled);
        alertModel.addAndFireAlertChangeListener(this::refreshSelectedAcitivies);
        alertModel.addAndFireCorporateEventDateTypeListener(this::repaint);
        tableModel.setSingleActivityFilterListener(this::scrollToSingleSelected);
    }

    public void dispose() {
        tableModel.dispose();
    }

    private void updateSelectionEnabled() {
        boolean selectionEnabled = tableModel.isConcrete();
        setEnabled(selectionEnabled);
        getTableHeader().setEnabled(selectionEnabled);
        repaint();
        getTableHeader().repaint();
    }

    private void scrollToSingleSelected(CalendarActivity selected) {
        // Copies and sorts the entity list with the model's comparator to find the row index as
        // displayed; without a sorting model the list order is used as is.
        List<CalendarActivity> activities = new LinkedList<>(tableModel.getEntityList());
        if (tableModel.getSortingModel() != null) {
            activities.sort(tableModel.getSortingModel().getComparator()); // sort same way as list is, else row will be mismatched
        }
        int row = activities.indexOf(selected);
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    private void refreshSelectedAcitivies() {
        tableModel.selectAllActivitiesFromAlertModel();
        repaint();
    }

    private void processCategoryChange(EventAlertModel alertModel) {
        updateSelectionEnabled();
        alertModel.setActivities(Collections.emptyList());
    }

    private class EventsListSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while the selection is still adjusting, so the model is
            // updated once per settled change.
            if (e.getValueIsAdjusting())
                return;
            tableModel.setSelectedActivitiesToModel();
            tableHeader.repaint();
        }
    }

}
