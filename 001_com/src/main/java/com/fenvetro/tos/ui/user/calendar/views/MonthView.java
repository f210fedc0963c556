/*
 * Builds a month calendar of fixed-height week rows, with a label above the grid that shows the
 * month and year of the visible range. The label text changes each time the date area reports a
 * visible-range change. applyCustomization sets fonts, colors, day-number placement and the
 * weekday header, and it runs again on look-and-feel updates. On Mac Retina the weekday names are
 * plain labels in a separate north panel, which is filled once and laid out again whenever the
 * date area is resized. A double-click on a day switches the shared range panel to day mode and
 * moves the navigator to that day.
 */
package com.fenvetro.tos.ui.user.calendar.views;

import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.CustomizableMigCalendar;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.calendar.CalDateNavigator;
import com.fenvetro.tos.ui.user.calendar.CalRangePanel;
import com.fenvetro.tos.ui.user.calendar.layouts.CalFlowLayout;
import com.fenvetro.tos.ui.user.calendar.retina.CalendarHeaderPanel;
import com.fenvetro.util.SingletonLanguageController;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.grid.GridRow;
import com.miginfocom.calendar.layout.ActivityLayout;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.dates.MutableDateRange;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

@NonNls
public class MonthView extends AbstractView implements LAFAware {

    /**
     * Static and shared by every instance. It prints the full month name followed by the
     * four-digit year, in the language the language controller returns when the class loads.
     */
    protected static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMMM yyyy", SingletonLanguageController.getLanguage());

    private final JLabel monthHeader = UIName.set(new JLabel(), "MonthView.6");

    /**
     * Fixed height for each week row. Unlike the day-label font and insets, it goes through no
     * font-size conversion.
     */
    private static final int SIZE = 80;

    /**
     * Created only on Retina by createCalendarArea; on other systems it stays null, and every
     * method that uses it returns early.
     */
    private CustomPanel northHeader;

    public MonthView(ContextDescriptor cd, CustomizableMigCalendar customization) {
        super(cd, customization);

        panel.add(createLowerSplitter(createCalendarArea()), BorderLayout.CENTER);

        // Resizing the date area changes column widths, so the Retina header must lay out its
        // labels again to stay over the right columns.
        mainArea.getDateArea().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                layoutNorthHeader();
            }
        });

        mainArea.getDateArea().addDateChangeListener(new DateChangeListener() {
            @Override
            public void dateRangeChanged(DateChangeEvent e) {
                // Only visible-range changes (type 4) update the label, using the start of the new
                // range. With a month range that start falls in the month shown.
                if (e.getType() == 4) {
                    monthHeader.setText(MONTH_FORMAT.format(e.getNewRange().getStartMillis()));
                }
            }
        });

        applyCustomization();
        buildNorthHeader();
    }

    /**
     * Runs from the constructor and from lookAndFeelUpdated, so every color, font and size is
     * reread from customization each time.
     */
    public void applyCustomization() {
        monthHeader.setOpaque(false);
        monthHeader.setBackground(customization.getColorScheme().getCalendarHeaderBackgroundColor());
        monthHeader.setFont(customization.getDefaultFont());
        monthHeader.setForeground(customization.getColorScheme().getCalendarHeaderForegroundColor());
        monthHeader.setHorizontalAlignment(SwingConstants.CENTER);

        GridDimensionLayoutBean weekLayout = new GridDimensionLayoutBean();
        weekLayout.setRowSizeNormal(new SizeSpec(new AtFixed(SIZE), null, null));

        // Both values are converted from font-size units to pixels and then drive the day-number
        // font and its placement rectangle below.
        final int fontSize = customization.getFontSizeResolver().convertFontSizeToPixels(customization.getSizeScheme().getMonthDaySize());
        final int labelInsets = customization.getFontSizeResolver().convertFontSizeToPixels(customization.getSizeScheme().getMonthDayInset());

        mainArea.setActivityLayouts(new ActivityLayout[]{new CalFlowLayout()});
        mainArea.setActivityPaintContext("context");
        if (!OsFeatureChecker.isMacRetina()) {
            // Without Retina the weekday names come from this header bean: full day names,
            // centered at half the width and height. With Retina, buildNorthHeader builds them
            // instead.
            DateHeaderBean weekDateHeader = DateBeanUtil.createDateHeaderBean(
                    customization,
                    44,
                    new DateFormatList("EEEE", null),
                    customization.getSizeScheme().getWeekDayHeight(),
                    new DefaultRepetition(0, 1, null, null),
                    new AtFraction(0.5f),
                    new AtFraction(0.5f)
            );
            weekDateHeader.setGridColor(customization.getColorScheme().getCalendarDividerColor());
            mainArea.setNorthDateHeader(weekDateHeader);
        }

        mainArea.setSecondaryDimensionLayout(weekLayout);

        mainArea.setDesignTimeHelp(false);

        mainArea.setVerticalGridLineShowFirst(true);
        mainArea.setVerticalGridLineShowLast(true);
        mainArea.setHorizontalGridLineShowFirst(true);
        mainArea.setHorizontalGridLineShowLast(true);

        mainArea.setLabelAlignX(new AtEnd(0));
        mainArea.setLabelAlignY(new AtStart(0));
        mainArea.setLabelAntiAlias(5);
        mainArea.setLabelDateFormat("d");
        mainArea.setLabelFirstDateFormat("d");
        mainArea.setLabelFont(new Font("SansSerif", Font.PLAIN, fontSize));
        mainArea.setLabelForeground(customization.getColorScheme().getCalendarMonthDayLabelColor());
        // Offsets are measured from the cell's end edges. With fontSize 12 and labelInsets 3 the
        // three end offsets are -16, 1-3 = -2 and -4.
        mainArea.setLabelPlaceRect(new AbsRect(
                new AtStart(0),
                new AtEnd(-fontSize - labelInsets - 1),
                new AtEnd(1 - labelInsets),
                new AtEnd(-labelInsets - 1),
                null, null, null
        ));
        mainArea.setLayoutOptimizeBoundary(43);
        mainArea.setSelectionMousePressedPaint(null);

        Color calendarDividerColor = customization.getColorScheme().getCalendarDividerColor();
        mainArea.setHorizontalGridLinePaintEven(calendarDividerColor);
        mainArea.setHorizontalGridLinePaintOdd(calendarDividerColor);
        mainArea.setVerticalGridLinePaintEven(calendarDividerColor);
        mainArea.setVerticalGridLinePaintOdd(calendarDividerColor);

        mainArea.setBackground(customization.getColorScheme().getCalendarBackgroundColor());

        mainArea.setSelectionBoundaryType(44);
        mainArea.setSelectionType(0);
        mainArea.setSelectionPaint(customization.getColorScheme().getCalendarSelectionColor());

        // This outline mode differs from the one in DayView; the color is set before update() is
        // called.
        currentDayDecorator.setOutlineShapeMode(101);
        currentDayDecorator.setColor(customization.getColorScheme().getCalendarCurrentDividerColor());
        currentDayDecorator.update();

        mainArea.setLayerForDividers(1);
        mainArea.setLayerForGridLines(2);
        mainArea.setLayerForLabels(3);
        mainArea.setLayerForSelections(4);
        mainArea.setLayerForActivities(5);
    }

    private JPanel createCalendarArea() {
        JPanel upperPanel = UIName.set(new JPanel(new BorderLayout()), "MonthView.4");

        if (OsFeatureChecker.isMacRetina()) {
            JPanel panelWithHeader = UIName.set(new JPanel(new BorderLayout()), "MonthView.2");
            panelWithHeader.add(createNorthHeader(), BorderLayout.NORTH);
            panelWithHeader.add(mainArea, BorderLayout.CENTER);
            upperPanel.add(panelWithHeader, BorderLayout.CENTER);
        } else {
            upperPanel.add(mainArea, BorderLayout.CENTER);
        }

        // The month-year label goes at the top of the whole area, above the Retina weekday header
        // when one is present.
        upperPanel.add(monthHeader, BorderLayout.NORTH);

        return upperPanel;
    }

    private void layoutNorthHeader() {
        if (!OsFeatureChecker.isMacRetina()) return;
        // doLayout followed by repaint applies the new positions at once instead of waiting for
        // the next validation.
        northHeader.doLayout();
        northHeader.repaint();
    }

    private JPanel createNorthHeader() {
        northHeader = UIName.set(new CalendarHeaderPanel(mainArea, customization), "MonthView.1");
        northHeader.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, 2.1f));

        return northHeader;
    }

    private void buildNorthHeader() {
        if (!OsFeatureChecker.isMacRetina()) return;

        // Clearing first lets this method run again without adding labels twice.
        northHeader.removeAll();
        GridRow[] columns = mainArea.getDateArea().getDateGrid().getColumns();

        DateFormat dateFormat = new SimpleDateFormat("EEEE");

        // One centered label is added per grid column, named after the weekday of the column's
        // start date, in column order.
        for (int i = 0; i < columns.length; i++) {
            Date date = columns[i].getDateRange().getStartTime();
            CustomLabel columnLabel = UIName.set(new CustomLabel(dateFormat.format(date)), "MonthView.5");
            columnLabel.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_106, ColorKey.B_206));
            columnLabel.setHorizontalAlignment(SwingConstants.CENTER);
            northHeader.add(columnLabel);
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        applyCustomization();
    }

    @Override
    String getExportTitle() {
        // Exports use whatever month-year text the header last displayed.
        return monthHeader.getText();
    }

    @Override
    protected void onMousePressed(MouseEvent e) {
        // A double-click on a day opens it: the range panel switches to DAY mode and the navigator
        // gets an immutable copy of the clicked day's range. Single presses keep the inherited
        // handling.
        if (UIUtil.isDoubleClick(e)) {
            MutableDateRange day = getDayRange(e);
            CalRangePanel.KEY.setValue(cd, CalRangePanel.Mode.DAY);
            CalDateNavigator.RANGE.setValue(cd, new ImmutableDateRange(day));
        } else {
            super.onMousePressed(e);
        }
    }

}
