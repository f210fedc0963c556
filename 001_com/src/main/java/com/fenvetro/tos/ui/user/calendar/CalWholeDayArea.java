/*
 * Builds the strip of a calendar view that holds whole-day activities. A date-area bean sits in
 * the center, a localized "All Day" label on the left and a thin strut on the right, all inside
 * one BorderLayout panel returned by getPanel. Day headers come from one of two exclusive paths:
 * on Mac Retina a CalendarHeaderPanel of plain labels filled by rebuildNorthHeader, otherwise a
 * DateHeaderBean installed by applyCustomization. applyCustomization runs at construction and
 * again on each look-and-feel change, re-reading every scheme color. A time-zone property listener
 * refreshes the current-day outline.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.calendar.layouts.CalFlowLayout;
import com.fenvetro.tos.ui.user.calendar.retina.CalendarHeaderPanel;
import com.fenvetro.tos.ui.user.calendar.views.DateBeanUtil;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.grid.GridRow;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

public class CalWholeDayArea implements LAFAware {

    /**
     * Resolved once when the class loads, with "All Day" as the fallback text.
     */
    private static final String ALL_DAY = LocalizerHook.getString_u("userbase.calendar.CalWholeDayArea.AllDay", "All Day");
    /**
     * Public so owners can reach the bean directly; its date area also backs the current-day
     * decorator created in the constructor.
     */
    public final DateAreaBean wholeDayArea;
    private final JPanel panel;
    private final CustomizableMigCalendar customization;
    private final JPanel leftPanel;
    /**
     * Assigned only by createNorthHeader, so it stays null unless running on Mac Retina;
     * rebuildNorthHeader makes the same check before touching it.
     */
    private CustomPanel northHeader;
    private final ContextDescriptor cd;
    private final CurrentDayDecorator currentDayDecorator;

    public CalWholeDayArea(ContextDescriptor cd, CustomizableMigCalendar customization) {
        panel = UIName.set(new JPanel(new BorderLayout()), "CalWholeDayArea.1");

        this.customization = customization;
        this.cd = cd;

        wholeDayArea = UIName.set(DateBeanUtil.createDateAreaBean(cd), "CalWholeDayArea.4");
        // Created here but first configured and updated by the applyCustomization call at the end
        // of the constructor, which sets its mode and color.
        currentDayDecorator = new CurrentDayDecorator(wholeDayArea.getDateArea(), cd);

        CustomLabel allDayLabel = UIName.set(new CustomLabel(ALL_DAY, CustomLabel.CENTER), "CalWholeDayArea.5");
        allDayLabel.setColorSchemeGetter((ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_106, ColorKey.B_206));

        leftPanel = UIName.set(new JPanel(new BorderLayout()), "CalWholeDayArea.2");
        leftPanel.add(SeahorseBox.createVerticalStrut(1.2f), BorderLayout.NORTH);
        leftPanel.add(allDayLabel, BorderLayout.CENTER);
        // In the WEST slot BorderLayout uses only the preferred width, so the label column's width
        // follows the font size setting and the height of 10 is stretched to the panel's height.
        leftPanel.setPreferredSize(new Dimension(customization.getFontSizeResolver().convertFontSizeToPixels(4.2f), 10));

        // Gives a fixed-width gap on the east side of the grid.
        Component dummy = SeahorseBox.createHorizontalStrut(1.2f);

        panel.add(createCalendarArea(), BorderLayout.CENTER);
        panel.add(leftPanel, BorderLayout.WEST);
        panel.add(dummy, BorderLayout.EAST);
        // Comes last because it uses leftPanel, wholeDayArea and currentDayDecorator, which must
        // all exist by now.
        applyCustomization();

        // The new value is ignored; only today's outline is refreshed, since the day boundaries
        // depend on the time zone.
        cd.addListener((PropertyKey) UserProperties.KEY, timeZone -> {
            updateTimeZone();
        });
    }

    private JPanel createCalendarArea() {
        // On Retina the bean is wrapped with a label-based header panel; elsewhere the bean itself
        // is returned and receives a DateHeaderBean in applyCustomization.
        if (OsFeatureChecker.isMacRetina()) {
            JPanel panel = UIName.set(new JPanel(new BorderLayout()), "CalWholeDayArea.3");
            panel.add(wholeDayArea, BorderLayout.CENTER);
            panel.add(createNorthHeader(), BorderLayout.NORTH);
            return panel;
        } else
            return wholeDayArea;
    }

    private JPanel createNorthHeader() {
        // Kept in a field so rebuildNorthHeader can later replace its labels.
        northHeader = UIName.set(new CalendarHeaderPanel(wholeDayArea, customization), "CalWholeDayArea.8");
        northHeader.setLayoutSizeSchemeGetter((ResourceGetter) new SimpleLayoutSizeSchemeGetter(null, 2.1f));
        return northHeader;
    }

    public void rebuildNorthHeader() {
        // Off Retina northHeader was never created, so returning here keeps the code below from
        // using a null header.
        if (!OsFeatureChecker.isMacRetina())
            return;

        // the Retina header is rebuilt only in day and week modes
        if (CalRangePanel.KEY.getValue(cd) == CalRangePanel.Mode.DAY || CalRangePanel.KEY.getValue(cd) == CalRangePanel.Mode.WEEK) {
            // Old labels are cleared first so repeated rebuilds don't add a second set of column
            // titles.
            northHeader.removeAll();
            // One label is added per grid column, in column order, so a day view gets a single
            // label and a week view one per day column.
            GridRow[] columns = wholeDayArea.getDateArea().getDateGrid().getColumns();
            // The pattern gives abbreviated weekday, abbreviated month and two-digit day of month,
            // formatted in the JVM default time zone.
            DateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd");
            for (int i = 0; i < columns.length; i++) {
                GridRow column = columns[i];
                // Each column is labeled by the start instant of its date range.
                Date date = column.getDateRange().getStartTime();
                CustomLabel columnLabel = UIName.set(new CustomLabel(dateFormat.format(date)), "CalWholeDayArea.6");
                columnLabel.setColorSchemeGetter((ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_106, ColorKey.B_206));
                columnLabel.setHorizontalAlignment(CustomLabel.CENTER);
                northHeader.add(columnLabel);
            }
        }
    }

    /**
     * Can be called repeatedly: each call creates fresh header, layout and activity-layout objects
     * and replaces the ones set before, so the result depends only on the current scheme.
     */
    public void applyCustomization() {
        leftPanel.setBackground(customization.getColorScheme().getCalendarHeaderBackgroundColor());
        leftPanel.setPreferredSize(new Dimension(customization.getFontSizeResolver().convertFontSizeToPixels(4.2f), 10));
        // The DateHeaderBean is used only off Retina, where no CalendarHeaderPanel exists; on
        // Retina the header labels come from rebuildNorthHeader instead.
        if (!OsFeatureChecker.isMacRetina()) {
            DateHeaderBean dayDateHeader = DateBeanUtil.createDateHeaderBean(customization,
                    44,
                    new DateFormatList("EEE, MMM d|EEE|1E", null),
                    2.1f,
                    new DefaultRepetition(0, 1, null, null),
                    new AtFraction(0.5f),
                    new AtFraction(0.5f));
            dayDateHeader.setGridColor(customization.getColorScheme().getCalendarDividerColor());
            wholeDayArea.setNorthDateHeader(dayDateHeader);
        }

        GridDimensionLayoutBean dayLayout = new GridDimensionLayoutBean();
        dayLayout.setCompressRowsFormat(1);
        wholeDayArea.setPrimaryDimensionLayout(dayLayout);
        wholeDayArea.setActivityLayouts(new ActivityLayout[]{new CalFlowLayout()});
        wholeDayArea.setActivityPaintContext("context");
        wholeDayArea.setWrapBoundary(null);
        wholeDayArea.setCategoryShowRoot(true);
        wholeDayArea.setDesignTimeHelp(false);
        wholeDayArea.setHorizontalGridLineShowFirst(true);
        wholeDayArea.setHorizontalGridLineShowLast(true);
        wholeDayArea.setVerticalGridLineShowFirst(true);
        wholeDayArea.setVerticalGridLineShowLast(true);

        // One divider color serves even and odd, horizontal and vertical grid lines alike, so the
        // grid shows no alternating stripes.
        Color calendarDividerColor = customization.getColorScheme().getCalendarDividerColor();
        wholeDayArea.setHorizontalGridLinePaintEven(calendarDividerColor);
        wholeDayArea.setHorizontalGridLinePaintOdd(calendarDividerColor);
        wholeDayArea.setVerticalGridLinePaintEven(calendarDividerColor);
        wholeDayArea.setVerticalGridLinePaintOdd(calendarDividerColor);
        wholeDayArea.setDividerRangeType(44);

        // Mode and color must be set before update(), which copies them into a newly created
        // decorator; changing them afterwards has no effect until the next update.
        currentDayDecorator.setOutlineShapeMode(102);
        currentDayDecorator.setColor(customization.getColorScheme().getCalendarCurrentDividerColor());
        currentDayDecorator.update();

        wholeDayArea.setBackgroundPaint(customization.getColorScheme().getCalendarBackgroundColor());
        wholeDayArea.setSelectionPaint(customization.getColorScheme().getCalendarSelectionColor());
        wholeDayArea.setSelectionBoundaryType(44);
        wholeDayArea.setSelectionType(0);
    }

    protected void updateTimeZone() {
        // Called from the time-zone property listener registered in the constructor.
        currentDayDecorator.update();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Re-applies every scheme color and size when the look and feel changes.
        applyCustomization();
    }

    public JPanel getPanel() {
        return panel;
    }

}
