/*
 * Holds the offsets offered for an event alert and rebuilds them whenever the model reports an
 * alert, filter, subtype or corporate date type change. Each rebuild clears the list and refills
 * it from the model's activity time. If the current choice dropped out, it falls back to the
 * default offset. It then tells the view that the contents changed.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model of offsets depending on time that passed from current time to activity time (i.e. dynamic filter).
 */
@SuppressWarnings("SameParameterValue")
public class EventAlertOffsetComboBoxModel extends AbstractListModel<EventAlertOffset> implements ComboBoxModel<EventAlertOffset> {
    private static final long serialVersionUID = -2131434656645645644L;
    private final ArrayList<EventAlertOffset> elements;
    private final EventAlertModel model;
    private final ContextDescriptor cd;
    private EventAlertOffset selected;

    public EventAlertOffsetComboBoxModel(ContextDescriptor cd, EventAlertModel model) {
        this.model = model;
        this.cd = cd;
        this.elements = new ArrayList<>();
        this.selected = EventAlertModel.DEFAULT_OFFSET;
        model.addAndFireAlertChangeListener(this::modelChanged);
        model.addAndFireFilterListener(this::modelChanged);
        model.addAndFireSubtypeListener(this::modelChanged);
        model.addAndFireCorporateEventDateTypeListener(this::modelChanged);
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // Only stores the value; an item that is not an EventAlertOffset throws
        // ClassCastException.
        this.selected = (EventAlertOffset) anItem;
    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }

    @Override
    public int getSize() {
        return elements.size();
    }

    @Override
    public EventAlertOffset getElementAt(int index) {
        return elements.get(index);
    }

    private void modelChanged() {
        elements.clear();
        fillElements(model.getActivityTime());
        // NOW is kept by both branches of fillElements, so the list is never empty and the range
        // fired below never runs from 0 to -1.
        if (!elements.contains(selected))
            selected = EventAlertModel.DEFAULT_OFFSET;
        fireContentsChanged(this, 0, elements.size() - 1);
    }

    private void fillElements(long activityTime) {
        // With subtype ANY every offset is offered; otherwise each one is checked against the
        // activity time.
        if (model.getEventAlertSubtype() == EventAlertSubtype.ANY) {
            elements.addAll(Arrays.asList(EventAlertOffset.values()));
            return;
        }

        Arrays.stream(EventAlertOffset.values())
            .filter(offset -> filter(offset, activityTime))
            .forEach(elements::add);
    }

    /**
     * Keeps an offset only when server time is strictly before the activity time minus the offset.
     * Example: an activity two hours away keeps 15 and 30 minutes and one hour but drops four
     * hours and longer. One exactly an hour away also drops one hour.
     */
    private boolean filter(EventAlertOffset offset, long activityTime) {
        long offsetTime = offset.getValue();
        if (offsetTime == 0) {
            return true;
        }
        Calendar activityCalendar = Calendar.getInstance(ServerTimeManager.KEY.getTimeZone(cd));
        Calendar nowCalendar = Calendar.getInstance(ServerTimeManager.KEY.getTimeZone(cd));
        activityCalendar.setTimeInMillis(activityTime);
        nowCalendar.setTimeInMillis(ServerTime.getServerTime(cd));
        // The int cast holds, since the largest offset, 604800000, is below Integer.MAX_VALUE.
        activityCalendar.add(Calendar.MILLISECOND,  - (int) offsetTime);
        return nowCalendar.before(activityCalendar);
    }

}
