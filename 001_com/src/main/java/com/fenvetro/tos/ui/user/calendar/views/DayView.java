/*
 * Builds a single-day calendar view in which a strip of all-day activities sits above a vertically
 * scrolled hourly grid, both inside a split pane that is passed to the inherited lower splitter.
 * Two date-change listeners copy selection and visible-range changes between the hourly grid and
 * the all-day strip, and both run through one shared semaphore. applyCustomization sets up the
 * grid from the customization's sizes and colors, and it runs again on every look-and-feel update.
 * On Mac Retina the hour labels are plain labels in a separate west panel filled by
 * buildWestHeader; elsewhere a date header bean draws them through VariableDateFormatList.
 */
package com.fenvetro.tos.ui.user.calendar.views;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.acttrader.ScrollableViewportHelper;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalWholeDayArea;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.layouts.CalFlowLayout;
import com.fenvetro.tos.ui.user.calendar.retina.CalendarHeaderLayout;
import com.fenvetro.tos.ui.user.util.EventSemaphore;
import com.fenvetro.util.SingletonLanguageController;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.grid.GridRow;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.filter.AndFilter;
import com.miginfocom.util.filter.Filter;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

public class DayView extends AbstractView implements LAFAware {

    /**
     * Shared by every hour label that buildWestHeader creates. The lambda ignores its
     * look-and-feel argument, so each label gets the same fixed label size scheme.
     */
    private static final ResourceGetter<LabelSizeScheme> LABEL_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(
            laf -> new LabelSizeSchemeImpl(null, 0.4f, null, null)
    );

    /**
     * The strip above the hourly grid. Its view filter shows only activities that pass both the
     * inherited category/symbol filter and AllDayDurationFilter.
     */
    private final CalWholeDayArea wholeDay;

    private CustomPanel westHeader;

    /**
     * A single instance guards both listeners; separate instances would not stop a forwarded
     * change from being forwarded back.
     */
    private final EventSemaphore dateUpdating = new EventSemaphore();

    public DayView(ContextDescriptor cd, CustomizableMigCalendar customization) {
        super(cd, customization);

        wholeDay = new CalWholeDayArea(cd, customization);
        // AndFilter requires both filters to accept, so an all-day activity from a hidden category
        // stays out of the strip.
        Filter flt = new AndFilter(categoryAndSymbol, new AllDayDurationFilter());
        wholeDay.wholeDayArea.getDateArea().setActivityViewFilter(flt);
        wholeDay.wholeDayArea.getDateArea().setToolTipProvider(toolTipProvider);
        wholeDay.wholeDayArea.addMouseListener(mouseListener);

        // The helper's scroll bar is taken out and placed east of the viewport in its own
        // BorderLayout panel. It is forced visible so the grid width does not change as content
        // grows or shrinks.
        final ScrollableViewportHelper scroller = new ScrollableViewportHelper();
        scroller.setView(createMainPanel());
        scroller.setUnitIncrement(10);
        final JScrollBar vscb = scroller.getScrollBar();
        vscb.setVisible(true);

        JViewport vp = scroller.getViewport();

        JPanel viewAndScroll = UIName.set(new JPanel(new BorderLayout()), "DayView.3");
        viewAndScroll.add(vp, BorderLayout.CENTER);
        viewAndScroll.add(vscb, BorderLayout.EAST);

        // The all-day strip is the top component and the scrolled hourly grid the bottom one. The
        // divider starts 100 pixels from the top.
        final JSplitPane upperSplitter = UIName.set(new JSplitPane(JSplitPane.VERTICAL_SPLIT, wholeDay.getPanel(), viewAndScroll), "DayView.5");
        upperSplitter.setDividerLocation(100);

        panel.add(createLowerSplitter(upperSplitter), BorderLayout.CENTER);

        // Keep the main area and the whole-day area in sync; the semaphore stops the listeners from echoing each other
        mainArea.getDateArea().addDateChangeListener(e ->
            dateUpdating.run(() -> {
                // Type 2 events carry a new selected range and type 4 events a new visible range;
                // any other type is ignored.
                switch (e.getType()) {
                    case 2:
                        wholeDay.wholeDayArea.getDateArea().setSelectedRange(e.getNewRange());
                        break;
                    case 4:
                        wholeDay.wholeDayArea.getDateArea().setVisibleDateRange(e.getNewRange());
                        // The whole-day header is rebuilt after every visible-range change because
                        // it depends on the dates shown; off Retina this call does nothing.
                        rebuildNorthHeader();
                        break;
                    default:
                        break;
                }
            })
        );

        // Mirror of the listener above, so a change made in the all-day strip reaches the hourly
        // grid.
        wholeDay.wholeDayArea.getDateArea().addDateChangeListener(e ->
            dateUpdating.run(() -> {
                switch (e.getType()) {
                    case 2:
                        mainArea.getDateArea().setSelectedRange(e.getNewRange());
                        break;
                    case 4:
                        mainArea.getDateArea().setVisibleDateRange(e.getNewRange());
                        rebuildNorthHeader();
                        break;
                    default:
                        break;
                }
            })
        );

        applyCustomization();
        // buildWestHeader reads the rows of mainArea's date grid, so it runs after
        // applyCustomization has set up the grid layout.
        buildWestHeader();
    }

    @Override
    public void onReset(DateRangeI dateRange) {
        super.onReset(dateRange);
        // Besides the inherited reset, the all-day strip gets the same selected range, and its
        // header is rebuilt for the new dates.
        wholeDay.wholeDayArea.getDateArea().setSelectedRange(dateRange);
        rebuildNorthHeader();
    }

    public void rebuildNorthHeader() {
        // Only the Retina layout has a separately built header; on other systems the date header
        // bean paints it, so nothing is rebuilt here.
        if (OsFeatureChecker.isMacRetina()) {
            wholeDay.rebuildNorthHeader();
        }
    }

    /**
     * Runs from the constructor and again from lookAndFeelUpdated, so every color, font and size
     * is read fresh from customization each time.
     */
    public void applyCustomization() {
        GridDimensionLayoutBean dayLayout = new GridDimensionLayoutBean();
        dayLayout.setCompressRowsFormat(1);
        // Each hour row gets a fixed height: the scheme's hour row size is converted from a font
        // size to pixels.
        dayLayout.setRowSizeNormal(new SizeSpec(
                new AtFixed(customization.getFontSizeResolver().convertFontSizeToPixels(customization.getSizeScheme().getHourRowWidth())),
                null, null));

        mainArea.setActivityLayouts(new ActivityLayout[]{new CalFlowLayout()});
        mainArea.setActivityPaintContext("context");

        mainArea.setPrimaryDimension(1);
        mainArea.setPrimaryDimensionCellType(45);
        mainArea.setPrimaryDimensionCellTypeCount(1);
        mainArea.setPrimaryDimensionLayout(dayLayout);
        // Without Retina the hour labels come from the date header bean. With Retina,
        // createMainPanel has already placed westHeader beside the grid instead.
        if (!OsFeatureChecker.isMacRetina()) {
            mainArea.setWestDateHeader(createWestDateHeader());
        }
        mainArea.setWrapBoundary(44);

        mainArea.setCategoryShowRoot(true);
        mainArea.setDesignTimeHelp(false);
        mainArea.setMouseOverActivitiesOntop(true);
        mainArea.setSelectedActivitiesOntop(true);
        mainArea.setShowNoFitIcon(true);

        mainArea.setVerticalGridLineShowFirst(true);
        mainArea.setVerticalGridLineShowLast(true);
        mainArea.setHorizontalGridLineShowFirst(true);
        mainArea.setHorizontalGridLineShowLast(true);

        // All four grid-line paints use the divider color, so even and odd lines look the same.
        mainArea.setHorizontalGridLinePaintEven(customization.getColorScheme().getCalendarDividerColor());
        mainArea.setHorizontalGridLinePaintOdd(customization.getColorScheme().getCalendarDividerColor());
        mainArea.setVerticalGridLinePaintEven(customization.getColorScheme().getCalendarDividerColor());
        mainArea.setVerticalGridLinePaintOdd(customization.getColorScheme().getCalendarDividerColor());

        mainArea.setDividerRangeType(44);
        mainArea.setSelectionBoundaryType(44);
        mainArea.setSelectionType(0);
        mainArea.setSelectionPaint(customization.getColorScheme().getCalendarSelectionColor());
        mainArea.setBackgroundPaint(customization.getColorScheme().getBackgroundColor());
        mainArea.setFont(customization.getDefaultFont());

        currentDayDecorator.setOutlineShapeMode(102);
        currentDayDecorator.setColor(customization.getColorScheme().getCalendarCurrentDividerColor());
        currentDayDecorator.update();

        mainArea.setLayerForDividers(1);
        mainArea.setLayerForGridLines(2);
        mainArea.setLayerForLabels(3);
        mainArea.setLayerForSelections(4);
        mainArea.setLayerForActivities(5);
    }

    /**
     * The labels use VariableDateFormatList, which prefixes the AM/PM marker at hour 0 of each
     * half-day. The inset is negated before conversion, giving a negative offset from the end edge
     * of a column leftColumnWidth wide.
     */
    private DateHeaderBean createWestDateHeader() {
        return DateBeanUtil.createDateHeaderBean(customization,
                45,
                new VariableDateFormatList(),
                customization.getSizeScheme().getLeftColumnWidth(),
                new DefaultRepetition(0, 1, new AtStart(0), null),
                new AtEnd(customization.getFontSizeResolver().convertFontSizeToPixels(-customization.getSizeScheme().getLeftColumnHourInset())),
                new AtStart(0)
        );
    }

    /**
     * On Retina the grid is wrapped together with a newly created westHeader. Otherwise mainArea
     * goes into the viewport as it is and westHeader stays null.
     */
    private JPanel createMainPanel() {
        if (OsFeatureChecker.isMacRetina()) {
            JPanel panel = UIName.set(new JPanel(new BorderLayout()), "DayView.4");
            panel.add(mainArea, BorderLayout.CENTER);
            panel.add(createWestHeader(), BorderLayout.WEST);
            return panel;
        }

        return mainArea;
    }

    private JPanel createWestHeader() {
        westHeader = UIName.set(new CustomPanel(), "DayView.6");
        westHeader.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(4.2f, null));

        return westHeader;
    }

    private void buildWestHeader() {
        // The early return also covers the case where westHeader was never created, because
        // createWestHeader runs only on Retina.
        if (!OsFeatureChecker.isMacRetina()) return;

        // Clearing first lets this method run again without adding labels twice.
        westHeader.removeAll();
        GridRow[] rows = mainArea.getDateArea().getDateGrid().getRows();

        westHeader.setLayout(new CalendarHeaderLayout(mainArea.getDateArea(), true));
        westHeader.setBorder(BorderFactory.createEmptyBorder());

        DateFormat onlyHours = new SimpleDateFormat("h");
        DateFormat hoursAndDayTime = new SimpleDateFormat("a, hh");

        // One label is added per grid row, in row order, so CalendarHeaderLayout can match labels
        // to rows by position.
        for (int i = 0; i < rows.length; i++) {
            Date date = rows[i].getDateRange().getStartTime();
            Calendar cal = Calendar.getInstance(CalActivityListUtil.getCurrentTimeZone(cd));
            cal.setTime(date);
            int hours = cal.get(Calendar.HOUR);
            // Calendar.HOUR runs 0 to 11, so the test holds only at midnight and noon. A 13:00 row
            // gives HOUR 1 and uses the bare hour pattern, while a 12:00 row gives HOUR 0 and also
            // shows the AM/PM marker.
            DateFormat rowLabelDateFormat = hours % 12 == 0 ? hoursAndDayTime : onlyHours;
            CustomLabel rowLabel = UIName.set(new CustomLabel(rowLabelDateFormat.format(date)), "DayView.1");
            rowLabel.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_106, ColorKey.B_206));
            rowLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            rowLabel.setSizeSchemeGetter(LABEL_SIZE_SCHEME_GETTER);
            westHeader.add(rowLabel);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        applyCustomization();
        // Besides reapplying this view's customization, the update is forwarded so the all-day
        // strip restyles too.
        wholeDay.lookAndFeelUpdated(laf);
    }

    @Override
    void reapplyFiltering() {
        super.reapplyFiltering();
        // wholeDay is null until the constructor assigns it, so a call made before that point
        // refreshes only the main area.
        if (wholeDay != null) {
            wholeDay.wholeDayArea.getDateArea().recreateActivityViews();
        }
    }

    /**
     * Rejects anything that is not a CalendarActivity, including null, because instanceof is false
     * for both.
     */
    private static class AllDayDurationFilter implements Filter {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean accept(Object value) {
            return value instanceof CalendarActivity && ((CalendarActivity) value).isAllDay();
        }

        public String getName() {
            return "AllDayDurationFilter";
        }

    }

    /**
     * Inner class so that format can reach the enclosing view's cd when no time zone is supplied.
     * The two formatters are shared between calls and reconfigured each time.
     */
    private class VariableDateFormatList extends DateFormatList {

        private static final long serialVersionUID = 7008429751884127853L;

        private final SimpleDateFormat hourly = new SimpleDateFormat("h", SingletonLanguageController.getLanguage());

        private final SimpleDateFormat twelveHour = new SimpleDateFormat("a, h", SingletonLanguageController.getLanguage());

        public VariableDateFormatList() {
            super("");
        }

        public String[] format(Locale locale, TimeZone timeZone, Date time) {
            // A null zone falls back to the context's current time zone, so the hour test and the
            // printed text use the same zone.
            if (timeZone == null) {
                timeZone = CalActivityListUtil.getCurrentTimeZone(cd);
            }
            Calendar cal = Calendar.getInstance(timeZone, locale);
            // Both formatters get the zone before either is chosen, so whichever one is used
            // prints the hour that the Calendar tested.
            hourly.setTimeZone(timeZone);
            twelveHour.setTimeZone(timeZone);

            cal.setTime(time);
            // At HOUR 0 the 'h' field prints 12, so midnight shows the AM marker with 12, while
            // 09:00 shows just 9. The result always holds one string.
            SimpleDateFormat dateFormat = cal.get(Calendar.HOUR) == 0 ? twelveHour : hourly;
            return new String[]{dateFormat.format(time)};
        }
    }
}
