package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A corporate action as a chart entity, at the action's time.
 */
public class CorporateActionAdapter extends ChartEntity {
    private static final String CANCELLED_HINT =
        LocalizerHook.getString_u("toschart.thinkscript.runtime.CorporateActionAdapter.CancelledHint", " (cancelled)");

    private final CorporateAction action;
    private final long time;

    public CorporateActionAdapter(CorporateAction action) {
        this(action, action.getTime());
    }

    private CorporateActionAdapter(CorporateAction action, long time) {
        this.action = action;
        this.time = time;
    }

    /**
     * Returns an adapter with no action that marks the time only; it sorts before the actions of
     * that time, so a sorted set's tail from it starts at the first action at or after the time.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ChartEntity> T createSearchKey(long time) {
        return (T) new CorporateActionAdapter(null, time);
    }

    /**
     * The action, null for a search key.
     */
    public CorporateAction getAction() {
        return action;
    }

    /**
     * The text shown after the action's name: a note for a cancelled action, otherwise nothing.
     */
    public static String getHint(CorporateAction action) {
        return action.getStatus() == CorporateAction.Status.CANCELLED ? CANCELLED_HINT : "";
    }

    /**
     * The date and time of the action as shown to the user, in the zone the provider gives now,
     * for example "03/15/2024 08:30".
     */
    public static String getDateTimeRepresentation(TimeZoneProvider timeZoneProvider, CorporateAction action) {
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        format.setTimeZone(timeZoneProvider.getTimeZone());
        return format.format(new Date(action.getTime()));
    }

    public CorporateAction.Status getStatus() {
        return action.getStatus();
    }

    @Override
    public String getSymbol() {
        return action == null ? null : action.getSymbol();
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return action == null ? "search key at " + time : action.toString();
    }
}
