package com.fenvetro.tos.ui.user.homescreentab.widgets.marketevents;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGridLayout;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.BulletSwitcher;
import com.fenvetro.util.Pair;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paginate {@link MarketEventsWidget} labels.
 *
 * To compute the number of columns and rows in a page, all labels in all pages have the same
 * gap between them. These paddings are defined in {@link MarketEventsAppearance}.
 *
 * To determine the number of columns in the label panel, compute the maximum column width from
 * all labels. Then the maximum number of whole columns will be the maximum integer number that
 * satisfies this inequality:
 * <br>colWidth * n + colGap * (n - 1) <= panelWidth
 * <br>After simple transformations we get
 * <br>colWidth * n + colGap * (n - 1) + colGap <= panelWidth + colGap
 * <br>colWidth * n + colGap * n <= panelWidth + colGap
 * <br>(colWidth + colGap) * n <= panelWidth + colGap
 * <br>n = (panelWidth + colGap) / (colWidth + colGap) as integer division.
 * Math.max(n, 1) as the worst case is when n == 0 due to float units.
 *
 * The number of rows in one page is
 * <br>m = (pageHeight - 2 * rowGap) / (rowHeight + rowGap), at least 1.
 * If the events do not fit on one page, the space for the pager (two dots) is reserved and
 * <br>m = (pageHeight - 2 * rowGap - pagerPadding - pagerHeight) / rowHeight, at least 1.
 */
public class MarketEventsPaginator {

    private static final String TIMES_NUMBER = LocalizerHook.getString_u("userbase.homescreentab.widgets.marketevents.TimesNumber", "x %d");
    private static final String NO_EVENTS = LocalizerHook.getString_u("userbase.homescreentab.widgets.marketevents.NoEvents", "No events");

    private int selectedPage;

    private final MarketEventsAppearance appearance;
    private final BulletSwitcher pageSelector;
    private final JPanel eventsPanel;
    private final CardLayout eventsLayout = new CardLayout();
    private final Map<CalendarCategory, Integer> recentEventsSummary = new HashMap<>();

    private final Consumer<CalendarCategory> calendarCategorySelected;

    public MarketEventsPaginator(JPanel eventsPanel,
                                 BulletSwitcher pageSelector,
                                 MarketEventsAppearance appearance,
                                 Consumer<CalendarCategory> calendarCategorySelected) {
        this.eventsPanel = eventsPanel;
        this.pageSelector = pageSelector;
        this.appearance = appearance;
        this.pageSelector.addSelectionListener(this::selectionChanged);
        this.eventsPanel.setLayout(eventsLayout);
        this.eventsPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Re-lays out the last summary, since rows and columns depend on the panel size.
                paginate(null);
            }
        });
        this.calendarCategorySelected = calendarCategorySelected;
    }

    /**
     * Distribute events either in one or several pages.
     *
     * @param eventsSummary the events necessary to paginate, if null, try to obtain recently set
     * events or, if none, show that there are no events
     */
    void paginate(@Nullable Map<CalendarCategory, Integer> eventsSummary) {
        // Null reuses the last summary; a non-null map is copied because the caller may clear and
        // refill it later.
        if (eventsSummary == null) {
            eventsSummary = recentEventsSummary;
        } else {
            recentEventsSummary.clear();
            recentEventsSummary.putAll(eventsSummary);
        }

        // Label measuring needs the panel's Graphics, which is null until the panel is
        // displayable; until then the "No events" card is shown, as for an empty summary.
        if (eventsSummary.isEmpty() || eventsPanel.getGraphics() == null) {
            clearEventsPanel(true);
            return;
        }

        List<CustomLabel> eventLabels = makeEventLabels(eventsSummary);
        Pair<Integer,Integer>  rowsColumns = calcRowsColumns(eventLabels);

        int rowsPerPage = rowsColumns.first;
        int columns = rowsColumns.second;

        // Both factors are at least 1, so the modulo checks below never divide by zero.
        int eventsPerPage = rowsPerPage * columns;

        int rowHeight = computeEventLabelMaxDimension(eventLabels).height;
        Dimension minimumSpaceBetweenRows = new Dimension(0, appearance.getEventRowGapPixels());

        int eventsAdded = 0;
        List<JPanel> newPanels = new ArrayList<>();
        JPanel panel = null;
        JPanel row = null;
        for (CustomLabel label : eventLabels) {
            // Starts a new page card every eventsPerPage labels; each card gets glue at top and
            // bottom so extra height is split around its rows.
            if (eventsAdded % eventsPerPage == 0 || eventsAdded == 0) {
                if (panel != null) {
                    panel.add(Box.createVerticalGlue());
                }
                // @formatter:off
                panel = UIName.set(new JPanel(), "MarketEventsPaginator.3");
                // @formatter:on
                panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                panel.add(Box.createVerticalGlue());
                newPanels.add(panel);
            }

            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            // eventsPerPage is a multiple of columns, so a page always starts on a row boundary
            // and panel is already set here.
            if (eventsAdded % columns == 0) {
                // panel must be there
                int eventsRemaining = eventLabels.size() - eventsAdded;
                row = createNewRow(columns, eventsRemaining, rowHeight);
                panel.add(row);
                // A gap no shorter than the row gap follows every full row; a short last row gets
                // none.
                if (eventsRemaining >= columns) {
                    Component glue = Box.createVerticalGlue();
                    glue.setMinimumSize(minimumSpaceBetweenRows);
                    panel.add(glue);
                }
            }
            if (row != null) {
                row.add(label);
            }
            eventsAdded++;
        }
        if (panel != null) {
            panel.add(Box.createVerticalGlue());
        }

        int pageNumber = 0;
        // Old pages are removed only after all new ones are built; names "0", "1", … match
        // selectionChanged.
        eventsPanel.removeAll();
        for (JPanel newPanel : newPanels) {
            eventsPanel.add(newPanel, eventPanelName(pageNumber++));
        }
        setPageCount(pageNumber);
    }

    /**
     * Leaves a single card named "0", so the selectionChanged(0) from setPageCount finds it.
     */
    private void clearEventsPanel(boolean displayNoEvents) {
        // @formatter:off
        JPanel noEventsPanel = UIName.set(new JPanel(new SeahorseFlowLayout(FlowLayout.LEADING, 0, 0)),
            "MarketEventsPaginator.4");
        // @formatter:on
        if (displayNoEvents) {
        // @formatter:off
            noEventsPanel.add(UIName.set(new CustomLabel(NO_EVENTS), "MarketEventsPaginator.1"));
        // @formatter:on
        }
        eventsPanel.removeAll();
        eventsPanel.add(noEventsPanel, eventPanelName(0));

        setPageCount(0);
    }

    /**
     * The grid gets only as many columns as labels in this row, and the fixed width below keeps a
     * short last row's cells as wide as those of full rows instead of stretching.
     */
    private JPanel createNewRow(int columns, int eventsRemaining, int rowHeight) {
        int eventsInRow = eventsRemaining < columns ? eventsRemaining : columns;
        JPanel row = new JPanel(new SeahorseGridLayout(0, eventsInRow, 1f, 0.4f));
        row.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Calculate if eventsInRow < columns
        // is set explicitly to override preferred layout width
        int rowWidth = computeRowWidth(columns, eventsInRow);
        Dimension rowDimension = new Dimension(rowWidth, rowHeight);
        row.setPreferredSize(rowDimension);
        row.setMaximumSize(rowDimension);
        return row;
    }

    /**
     * Keeps the current page if it still exists, otherwise the last one; with 0 or 1 pages the
     * selector is hidden and card "0" is shown, which also resets the remembered page to 0.
     */
    private void setPageCount(int nPages) {
        int pageToSelect;
        if (nPages > 1) {
            pageToSelect = Math.min(selectedPage, nPages - 1);
            pageSelector.setCount(nPages);
            pageSelector.setSelectedIndex(pageToSelect);
            pageSelector.setVisible(true);
        } else {
            pageSelector.setVisible(false);
            pageToSelect = 0;
            pageSelector.setCount(0);
        }
        pageSelector.revalidate();
        pageSelector.repaint();
        selectionChanged(pageToSelect);
    }

    @NotNull
    private List<CustomLabel> makeEventLabels(@NotNull Map<CalendarCategory, Integer> eventsSummary) {
        // Sorted by GUI name; categories sharing a GUI name give a single label.
        SortedSet<CalendarCategory> sortedCategories =
            MarketEventsPreferences.setOfCalendarCategory(eventsSummary.keySet());
        int nEvents = eventsSummary.size();
        List<CustomLabel> eventLabels = new ArrayList<>(nEvents);
        for (CalendarCategory category : sortedCategories) {
            int count = eventsSummary.get(category);
            // @formatter:off
            CustomLabel label = UIName.set(new CustomLabel(String.format(TIMES_NUMBER, count)),
                "MarketEventsPaginator.2");
            // @formatter:on
            label.setIcon(category.getIcon());
            label.setToolTipText(category.getGuiName());
            eventLabels.add(label);

            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Exact comparison: only a plain left click with no modifier keys selects the
                    // category.
                    if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                        calendarCategorySelected.accept(category);
                    }
                }
            });
        }
        return eventLabels;
    }

    @NotNull
    private static String eventPanelName(int panelNumber) {
        return Integer.toString(panelNumber);
    }

    /**
     * Reserve rows for the pager only if they don't fit on one page.
     */
    @NotNull
    private Pair<Integer, Integer> calcRowsColumns(@NotNull List<CustomLabel> eventLabels) {
        int parentWidth = eventsPanel.getWidth();
        // Before the panel has real width, one label per page is used.
        if (eventLabels.isEmpty() || parentWidth < 10) {
            return new Pair<>(1, 1);
        }
        Dimension maxLabelSize = computeEventLabelMaxDimension(eventLabels);
        int colGap = appearance.getEventColumnGapPixels();
        // Columns come from the available parent width, not the panel width; e.g. 300 px wide, 10
        // px gap and 60 px labels give 310 / 70 = 4 columns, and 4*60 + 3*10 = 270 ≤ 300.
        int columns = divMinOne(getAvailableEventsWidth() + colGap, maxLabelSize.width + colGap);
        int rows = divCeil(eventLabels.size(), columns);
        // Top and bottom row gaps come off the page height.
        int height = eventsPanel.getHeight() - 2 * appearance.getEventRowGapPixels();
        // E.g. 200 px high with 4 px gaps and 20 px labels: (200 - 8) / 24 = 8 rows.
        int rowsPerPage = divMinOne(height, maxLabelSize.height + appearance.getEventRowGapPixels());
        int nPages = divCeil(rows, rowsPerPage);
        if (nPages > 1) {
            // With more than one page, room for the pager is reserved and rows are then packed by
            // label height alone; continuing the example with a 12 px gap and 5 px dots, (192 -
            // 17) / 20 = 8 rows.
            height -= appearance.getVerticalGapPixels() + appearance.getPageDotDiameterPixels();
            rowsPerPage = divMinOne(height, maxLabelSize.height + 0);
        }
        return new Pair<>(rowsPerPage, columns);
    }

    private Dimension computeEventLabelMaxDimension(@NotNull List<CustomLabel> eventLabels) {
        // Needs the panel's Graphics to be non-null, which paginate checks first.
        FontMetrics metrics = eventsPanel.getGraphics().getFontMetrics();
        Dimension maxDimension = new Dimension(0, metrics.getHeight());

        for (CustomLabel label : eventLabels) {
            label.validate();
            // The larger of the preferred size and icon plus gap plus text measured with the
            // panel's font; every label must have an icon. Height never goes below the font
            // height.
            int labelWidth = Math.max((int) Math.round(label.getPreferredSize().getWidth()),
                    label.getIcon().getIconWidth() + label.getIconTextGap() + metrics.stringWidth(label.getText()));
            int labelHeight = Math.max((int) Math.round(label.getPreferredSize().getHeight()),
                    label.getIcon().getIconHeight());
            if (labelWidth > maxDimension.width) {
                maxDimension.width = labelWidth;
            }
            if (labelHeight > maxDimension.height) {
                maxDimension.height = labelHeight;
            }
        }
        return maxDimension;
    }

    private int getAvailableEventsWidth() {
        // Needs eventsPanel to have a parent; the border on both sides is subtracted.
        return eventsPanel.getParent().getWidth() - 2 * appearance.getBorderPixels();
    }
    
    /**
     * Rounds up for a positive divisor, e.g. divCeil(7, 3) = 3.
     */
    private static int divCeil(int dividend, int divisor) {
        return (dividend + (divisor - 1)) / divisor;
    }

    /**
     * Returns 1 whenever the dividend does not exceed the divisor, including zero or negative
     * space.
     */
    private static int divMinOne(int dividend, int divisor) {
        return dividend > divisor ? dividend / divisor : 1;
    }

    /**
     * Also called directly from setPageCount; an unknown page name leaves CardLayout showing the
     * current card.
     */
    public void selectionChanged(int page) {
        selectedPage = page;
        eventsLayout.show(eventsPanel, eventPanelName(page));
    }

    /**
     * Window length is
     * <br> = columns * labelWidth + (columns - 1) * columnGap
     * <br> = eventInRow * labelWidth + (eventInRow - 1) * columnGap
     * There the label width is unknown, by simple transformation we get
     * <br> labelWidth = (assignedWindowLength - (columns - 1) * columnGap) / columns
     *
     */
    private int computeRowWidth(int columns, int eventsInRow) {
        // Width of one cell if columns cells filled the space; e.g. 300 px, 4 columns and a 10 px
        // gap give (300 - 30) / 4 = 67, so a 2-label row is 2*67 + 10 = 144 px.
        int labelWidth = (getAvailableEventsWidth() -
            (columns - 1) * appearance.getEventColumnGapPixels()) / columns;
        return eventsInRow * labelWidth +
            (eventsInRow - 1) * appearance.getEventColumnGapPixels();
    }

}
