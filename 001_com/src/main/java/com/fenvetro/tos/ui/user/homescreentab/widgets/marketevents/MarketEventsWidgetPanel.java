/*
 * Builds the widget's main view: a title with a date picker and "Today" button, an events area,
 * and a bullet page selector. A date change goes to the parent widget, which sets the model date.
 * The model's per-category event counts come back through marketEventsChanged to a paginator that
 * fills the events area and the page selector. Choosing a category in the paginator opens a
 * detached calendar frame for that category and sends an analytics report. Resizing the events
 * area or changing the look and feel updates the title gap, and a resize also re-runs pagination.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.calendar.CalRangePanel;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.layouts.CalendarLayout;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetType;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.BulletSwitcher;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Main widget panel.<br>
 * Contains title panel, market events panel and page selector.
 */
public class MarketEventsWidgetPanel extends JPanel implements LAFAware {

    private static final String TODAY = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.marketevents.Today", "Today");

    private static final String CALENDAR_POPUP_TITLE = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.marketevents.CalendarPopupTitle", "Calendar");

    private final ContextDescriptor cd;
    private final MarketEventsAppearance appearance;
    private final MarketEventsPaginator marketEventsFormatter;

    @SuppressWarnings("NonFinalFieldInSerializableClass")
    private final DatePickerSpinner datePicker = UIName.set(new DatePickerSpinner(), "MarketEventsWidgetPanel.4");

    private final VerticalLineLayout titleDateLayout = new VerticalLineLayout();

    private MarketEventsWidget parent;

    public MarketEventsWidgetPanel(ContextDescriptor cd) {
        this.cd = cd;
        // Appearance is derived from the look and feel currently in effect for this component. It
        // supplies the title color and the vertical gap.
        appearance = new MarketEventsAppearance(LAFUtil.getCurrent(this));

        CustomLabel marketEventsTitle = UIName.set(new CustomLabel(WidgetType.MARKET_EVENTS.getGuiName()), "MarketEventsWidgetPanel.5");
        marketEventsTitle.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        marketEventsTitle.setColorSchemeGetter(appearance.getTextColorGetter());

        // Until setParent has been called, this listener reaches dateChanged, which does nothing.
        datePicker.addChangeListener(e -> dateChanged());

        CustomButton todayButton = UIName.set(new CustomButton(TODAY), "MarketEventsWidgetPanel.1");
        todayButton.addActionListener(this::todayButtonAction);

        JPanel datePickerPanel = UIName.set(new JPanel(new HorizontalLineLayout()), "MarketEventsWidgetPanel.6");
        datePickerPanel.add(datePicker);
        datePickerPanel.add(todayButton);

        JPanel titleDatePanel = UIName.set(new JPanel(titleDateLayout), "MarketEventsWidgetPanel.2");
        titleDatePanel.add(marketEventsTitle);
        titleDatePanel.add(datePickerPanel);

        JPanel eventsPanel = UIName.set(new JPanel(), "MarketEventsWidgetPanel.8");
        // On each resize, the title gap is read again and the paginator is called with null
        // instead of an event map, so it runs again for the new size without asking the model for
        // events.
        eventsPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                titleDateLayout.setGap(appearance.getVerticalGapPixels());
                // This refers to the field assigned further down. It is only read when a resize
                // event fires, which happens after the constructor has finished.
                marketEventsFormatter.paginate(null);
            }
        });

        BulletSwitcher pageSelector = UIName.set(new BulletSwitcher(), "MarketEventsWidgetPanel.3");

        // One reporter is created per panel and captured by the category callback, so every
        // calendar opening is reported through it.
        AnalyticsReporter reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
        // The callback receives the chosen category. It opens the calendar first and then reports
        // the activity.
        marketEventsFormatter = new MarketEventsPaginator(eventsPanel, pageSelector, appearance, cal -> {
            openCalendar(cal);
            reporter.report("dock", "widget", "widget activity", "Market Events",
                "marketwatch calendar");
        });

        SeahorseEmptyBorder widgetBorder = new SeahorseEmptyBorder(1.0f);
        SeahorseBorderLayout widgetLayout = new SeahorseBorderLayout(0.0f, 1.2f);

        setBorder(widgetBorder);
        setLayout(widgetLayout);

        // The title and date bar goes at the top, the events fill the center, and the page
        // selector sits at the bottom.
        add(titleDatePanel, BorderLayout.PAGE_START);
        add(eventsPanel, BorderLayout.CENTER);
        add(pageSelector, BorderLayout.PAGE_END);
    }

    /**
     * Opens an 800 by 600 child frame on a detached copy of this panel's context, holding a
     * calendar layout. The frame is shown first. The layout is then set up in a task queued with
     * Threads.invokeLater: day range mode, only the given category, settings written into a fresh
     * LayoutPreferences and applied back through configure, and finally the picker's date.
     */
    void openCalendar(CalendarCategory category) {
        ContextDescriptor detachedCD = DetachedFrame.createDetachedContext(cd);
        DetachedFrame frame = UIName.set(new ChildFrame(detachedCD), "MarketEventsWidgetPanel.7");
        CalendarLayout layout = UIName.set(new CalendarLayout(detachedCD, true), "MarketEventsWidgetPanel.9");
        frame.setSize(800, 600);
        frame.setTitleParameters(CALENDAR_POPUP_TITLE, false);
        frame.setContent(layout);
        frame.setVisible(true);
        frame.setContentLayoutName(LayoutType.CALENDAR.getLayoutName());
        Threads.invokeLater(() -> {
            LayoutPreferences prefs = new LayoutPreferences();
            layout.setCalendarRangeMode(CalRangePanel.Mode.DAY);
            layout.setCategories(Collections.singletonList(category));
            // The settings made above are stored and then reapplied, so they take effect through
            // the layout's normal configuration path.
            layout.storeConfiguration(prefs);
            layout.configure(prefs);
            // The picker date is read when the queued task runs, not when the category was
            // clicked.
            layout.setCalendarDay(datePicker.getDate());
        });

    }

    /**
     * Sets parent widget.
     * 
     * @param parent parent widget for panel
     */
    void setParent(@NotNull MarketEventsWidget parent) {
        this.parent = parent;
    }

    /**
     * Market events changed.
     * @param events market events by category for displaying
     */
    void marketEventsChanged(Map<CalendarCategory, Integer> events) {
        marketEventsFormatter.paginate(events);
    }

    /**
     * Date changed.
     */
    private void dateChanged() {
        // The parent is null until setParent is called, so early picker changes are ignored.
        if (parent != null) {
            parent.dateChanged(datePicker.getDate());
        }
    }

    /**
     * 'Today' button pressed.
     */
    private void todayButtonAction(ActionEvent e) {
        // This is an equality test, so the date resets only when the modifiers are exactly the
        // first mouse button mask. If a modifier key is held, or the action reports other
        // modifiers, nothing happens.
        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
            // The date is set on the picker rather than on the model, so it reaches the widget
            // through the same change listener as a manual pick.
            datePicker.setDate(new Date());
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The gap depends on the look and feel, so it is read again here, just as on resize.
        titleDateLayout.setGap(appearance.getVerticalGapPixels());
    }
}
