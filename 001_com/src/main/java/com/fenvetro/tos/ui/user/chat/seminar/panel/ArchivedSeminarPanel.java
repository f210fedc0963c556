/*
 * Shows a finished seminar as a panel with its date, start time, duration and a Watch button;
 * ScheduledSeminarPanel reuses the same text but drops the button. The seminar and cd fields come
 * from the base SeminarPanel. The Watch button is wired through ActionController with this panel
 * as its ActionProvider. A click therefore yields an action context that names
 * OpenPlayerActionItem.OPEN_PLAYER and carries the seminar as its data, which that action checks
 * for a Seminar before opening the player.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.ThreadSafeDateFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.chat.seminar.actions.OpenPlayerActionItem;

import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * Panel for seminar that ended. Also it is base class for scheduled seminar.
 */
class ArchivedSeminarPanel extends SeminarPanel implements ActionProvider {
    /**
     * Built once, when the class loads, from the default locale's full date style and short time
     * style, and shared by every instance.
     */
    private static final ThreadSafeDateFormat DATE = new ThreadSafeDateFormat(
        DateFormat.getDateInstance(DateFormat.FULL));
    private static final ThreadSafeDateFormat TIME = new ThreadSafeDateFormat(
        DateFormat.getTimeInstance(DateFormat.SHORT));

    ArchivedSeminarPanel(ContextDescriptor cd, SeminarInfo seminarInfo) {
        super(cd, seminarInfo);
    }

    @Override
    protected String getDateText() {
        return DATE.format(new Date(seminar.getStartTime()));
    }

    @Override
    protected String getTimeText() {
        // The start time goes through SeminarPanelUtils.round with a step of 5 * 60 * 1000 ms,
        // five minutes, before it is formatted.
        return TIME.format(new Date(SeminarPanelUtils.round(seminar.getStartTime(), 5 * 60 * 1000L)));
    }

    @Override
    public String getDurationText() {
        // Worked cases: a 90-minute seminar gives hours 1 and mins 30, so the text is "1 h 30
        // min"; 120 minutes gives "2 hours"; 60 minutes gives "1 hour"; less than one whole minute
        // gives "less than 1 min".
        long duration = SeminarPanelUtils.round(seminar.getEndTime() - seminar.getStartTime(), 1000L);
        int mins = (int)(duration / 60 / 1000);
        // A span longer than a day (more than 1440 minutes) is shown as a dash instead of an hour
        // count.
        if (mins > 24 * 60)
            return "-";
        int hours = mins / 60;
        mins %= 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0)
            sb.append(hours).append(mins == 0 ? (" " + (hours > 1 ? HOURS : HOUR)) : (" " + HOUR_SHORT + " "));
        if (mins > 0)
            sb.append(mins).append(" " + MINUTE);
        else if (hours == 0) // 0 min
            sb.append(LESS_THAN_1_MIN);
        return sb.toString();
    }

    @Override
    protected AbstractButton createButton() {
        AbstractButton btnWatch = (AbstractButton) UIName.set(new JButton(WATCH), "ArchivedSeminarPanel.1");
        btnWatch.setMargin(new Insets(1, 1, 1, 1));
        // Registers this panel as the action provider for the button, so a click resolves to the
        // context built in getActionContext.
        ActionController.install(btnWatch, this, false, false);
        return btnWatch;
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        return new ActionContext(cd, ActionGroup.LOCAL, OpenPlayerActionItem.OPEN_PLAYER, seminar, null, me);
    }

    // ========== Localization ==========

    public static final String HOUR_SHORT = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.ArchivedSeminarPanel.HourShort", "h");
    public static final String HOUR = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.ArchivedSeminarPanel.Hour", "hour");
    public static final String HOURS = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.ArchivedSeminarPanel.Hours", "hours");
    public static final String MINUTE = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.ArchivedSeminarPanel.Minute", "min");
    public static final String LESS_THAN_1_MIN = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.ArchivedSeminarPanel.LessThan1Min", "less than 1 min");
    public static final String WATCH = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.ArchivedSeminarPanel.Watch", "Watch");
}
