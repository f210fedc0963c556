/*
 * Carries the starting input for an event alert dialog, built from exactly one of a symbol, a
 * calendar activity or existing AlertData. The fields not supplied stay null, so a reader checks
 * which getter returns a value. In the AlertData case both getters return null and the data goes
 * to the superclass.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;

public class EventAlertActionContext extends AlertActionContext {

    private final CalendarActivity activity;
    private final String symbol;

    public EventAlertActionContext(String symbol) {
        // Symbol-only contexts fix the alert type to EVENT.
        super(AlertType.EVENT);
        this.symbol = symbol;
        activity = null;
    }

    public EventAlertActionContext(CalendarActivity activity) {
        super(AlertType.EVENT);
        this.activity = activity;
        this.symbol = null;
    }

    public EventAlertActionContext(AlertData alertData) {
        super(alertData);
        activity = null;
        symbol = null;
    }

    public CalendarActivity getActivity() {
        return activity;
    }

    public String getSymbol() {
        return symbol;
    }
}
