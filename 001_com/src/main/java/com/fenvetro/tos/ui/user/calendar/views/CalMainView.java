/*
 * Hosts the calendar's day/week, month and list views in one card panel and keeps them, a date
 * spinner and the shared context in step. The mode key picks which card is shown and which date
 * area the spinner group is tied to. The range key pushes the chosen range into both date views
 * and the spinner. Range changes made inside the views are written back to the range key, wrapped
 * in an event controller so the resulting callback can tell them apart. reinstallSpinner builds
 * the spinner group, and the constructor calls it before adding the listeners that use the group.
 */
package com.fenvetro.tos.ui.user.calendar.views;

import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EconodayEvent;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalDateNavigator;
import com.fenvetro.tos.ui.user.calendar.CalRangePanel;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.views.list.CalListView;
import com.fenvetro.tos.ui.user.fullquote.NewsActionsPopupPanel;
import com.miginfocom.calendar.spinner.DateSpinnerGroup;
import com.miginfocom.calendar.spinner.SlimDateSpinner;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.CardLayout;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NonNls;

public class CalMainView implements LAFAware {
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = UIName.set(new JPanel(cardLayout), "CalMainView.1");

    private final MonthView monthView;
    private final DayView dayWeekView;
    private final CalListView listView;

    private DateSpinnerGroup connector;
    private SlimDateSpinner spinner;
    private final CustomizableMigCalendar customization;
    /**
     * Marks when this class itself is writing the range key, checked by updateRange through
     * ec.busy().
     */
    private final EventController ec = new EventController();
    private final ContextDescriptor cd;

    public CalMainView(final ContextDescriptor cd, CustomizableMigCalendar customization, SlimDateSpinner spinner) {
        this.cd = cd;
        this.customization = customization;
        this.spinner = spinner;
        // Moves the spinner group to the start of the today range; a null range is ignored.
        cd.addListener(CalDateNavigator.TODAY, key -> {
            DateRangeI range = CalDateNavigator.TODAY.getValue(cd);
            if (range != null)
                connector.setDate(range.getStartTime());
        });

        dayWeekView = new DayView(cd, customization);
        monthView = new MonthView(cd, customization);
        listView = new CalListView(cd);

        // Creates the spinner group that updateRange and the today listener dereference.
        reinstallSpinner(spinner);

        // updateData returns early while the panel is hidden, so being added or moved re-applies
        // the current mode.
        cardPanel.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                updateData();
            }
            public void ancestorRemoved(AncestorEvent event) {}
            public void ancestorMoved(AncestorEvent event) {
                updateData();
            }
        });

        // Mode changes swap the visible card; range changes update the views and the spinner.
        cd.addAndFireListener(CalRangePanel.KEY, key -> updateData());
        cd.addAndFireListener(CalDateNavigator.RANGE, key -> updateRange());

        cardPanel.add(dayWeekView.getPanel(), CalRangePanel.Mode.DAY.name());
        cardPanel.add(monthView.getPanel(), CalRangePanel.Mode.MONTH.name());
        cardPanel.add(listView.getPanel(), CalRangePanel.Mode.LIST.name());

        DateChangeListener dateListener = new DateChangeListener() {
            public void dateRangeChanged(DateChangeEvent e) {
                // type 4: the displayed range was changed
                if (e.getType() == 4) {
                    // Wrapped in enter/leave so that updateRange's ec.busy() check can tell this
                    // write apart from range changes made elsewhere.
                    ec.enter();
                    CalDateNavigator.RANGE.setValue(cd, e.getNewRange());
                    ec.leave();
                }
            }
        };
        dayWeekView.mainArea.addDateChangeListener(dateListener);
        monthView.mainArea.addDateChangeListener(dateListener);

        // A delay of zero asks the day/week area to lay out activities without waiting.
        dayWeekView.mainArea.getDateArea().setActivityLayoutDelay(0);

        applyCustomization();
    }

    /**
     * Pushes the range key into both date views and the spinner. The spinner's calendar is moved
     * to the context's current time zone before its millis are set. The spinner step and the group
     * boundary follow the current mode.
     */
    private void updateRange() {
        ImmutableDateRange range = CalDateNavigator.RANGE.getValue(cd);
        if (!ec.busy()) {
            CalRangePanel.Mode mode = CalRangePanel.KEY.getValue(cd);
            dayWeekView.setDate(range);
            monthView.setDate(range);

            Calendar c = spinner.getDate();
            c.setTimeZone(CalActivityListUtil.getCurrentTimeZone(cd));
            c.setTimeInMillis(range.getStartMillis());
            spinner.setDate(c);
            spinner.setCalendarField(mode.getCalendarField());
            connector.setBoundaryType(mode.getRangeType());
        }
    }

    /**
     * Detaches every spinner from the old group by repeatedly removing the first one, then builds
     * a new group and carries over the old boundary type. -1 marks that there was no old group, so
     * the new one keeps its default.
     */
    public void reinstallSpinner(SlimDateSpinner spinner) {
        while (connector != null && 0 < connector.getSpinners().length)
            connector.removeSpinner(connector.getSpinners()[0]);
        this.spinner = spinner;
        int boundaryType = (connector != null)? connector.getBoundaryType() : -1;
        connector = new DateSpinnerGroup(new JComponent[0], CalActivityListUtil.getCurrentTimeZone(cd), Locale.US);
        if (boundaryType != -1) {
            connector.setBoundaryType(boundaryType);
        }
        spinner.setDateGroupConnector(connector);
        updateData();
        updateRange();
    }

    /**
     * Skipped while hidden; the ancestor listener runs it again when the panel is shown. WEEK
     * shares the DAY card, and LIST ties the spinner group to the month area while showing the
     * list card.
     */
    private void updateData() {
        if (!cardPanel.isShowing())
            return;
        CalRangePanel.Mode mode = CalRangePanel.KEY.getValue(cd);
        switch (mode) {
            case DAY:
            case WEEK:
                connector.setConnectedDateArea(dayWeekView.mainArea);
                cardLayout.show(cardPanel, CalRangePanel.Mode.DAY.name());
                break;
            case MONTH:
                connector.setConnectedDateArea(monthView.mainArea);
                cardLayout.show(cardPanel, CalRangePanel.Mode.MONTH.name());
                break;
            case LIST:
                connector.setConnectedDateArea(monthView.mainArea);
                cardLayout.show(cardPanel, CalRangePanel.Mode.LIST.name());
                break;
        }
    }

    /**
     * Foreground and background both take the header background color.
     */
    public void applyCustomization() {
        cardPanel.setBackground(customization.getColorScheme().getCalendarHeaderBackgroundColor());
        cardPanel.setForeground(customization.getColorScheme().getCalendarHeaderBackgroundColor());
    }

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        applyCustomization();
        dayWeekView.lookAndFeelUpdated(laf);
        monthView.lookAndFeelUpdated(laf);
    }

    public JPanel getPanel() {
        return cardPanel;
    }

    /**
     * Delegates to the view for the current mode, with WEEK going to the day/week view as in
     * updateData.
     */
    public void exportTo(Exporter exporter) {
        switch (CalRangePanel.KEY.getValue(cd)) {
            case DAY:
            case WEEK:
                dayWeekView.exportTo(exporter);
                break;
            case MONTH:
                monthView.exportTo(exporter);
                break;
            case LIST:
                listView.exportTo(exporter);
                break;
        }
    }

    /**
     * Reached only if the mode matches none of the cases.
     */
    public boolean canExport() {
        switch (CalRangePanel.KEY.getValue(cd)) {
            case DAY:
            case WEEK:
                return dayWeekView.canExport();
            case MONTH:
                return monthView.canExport();
            case LIST:
                return listView.canExport();
        }
        return false;
    }

    /**
     * Builds a tooltip from the activity's ID. Corporate actions use the news popup formatting,
     * where withType applies. Econoday and custom events show only their name. Any other activity
     * falls back to toString without the HTML prefix.
     */
    @NonNls
    public static String getTooltip(CalendarActivity a, boolean withType) {
        if (a.getID() instanceof CorporateAction) {
            return "<html>" + NewsActionsPopupPanel.getStringPresentation((CorporateAction)a.getID(), withType);
        } else if (a.getID() instanceof EconodayEvent.Essence) {
            EconodayEvent.Essence e = (EconodayEvent.Essence)a.getID();
            return "<html>" + e.getName();
        } else if (a.getID() instanceof CustomCalendarEvent) {
            return "<html>" + ((CustomCalendarEvent)a.getID()).getName();
        }
        return a.toString();
    }

    /**
     * Refreshes the bottom panels of both date views whatever the current mode.
     */
    public void updateBottomLists() {
        dayWeekView.updateBottomPanel();
        monthView.updateBottomPanel();
    }


}
