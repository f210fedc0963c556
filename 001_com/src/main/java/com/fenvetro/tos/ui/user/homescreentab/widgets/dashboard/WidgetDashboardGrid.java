/*
 * Keeps a grid of widget frames that grows from 2x2 up to 3x3 and shrinks back when trailing rows
 * or columns are left empty. The frames list holds the cells in row-major order, and relayout
 * builds the GridLayout from it. Every size change edits that list first and then calls relayout,
 * which also tells the listener whether extend may run. Frame state changes drive collapsing and
 * availability updates, except while a configuration load is in progress. loadConfiguration and
 * storeConfiguration save and restore the size and each cell by its index.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.analytics.reporters.WidgetsConfigReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.homescreentab.WidgetAgent;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetType;
import com.fenvetro.tos.ui.user.homescreentab.widgets.frame.WidgetFrame;
import com.fenvetro.tos.ui.user.homescreentab.widgets.frame.WidgetFrameStateModel;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JPanel;

public class WidgetDashboardGrid extends JPanel implements Configurable {

    /**
     * Name of the child preferences node that holds the dashboard; WIDGET_FRAME plus a cell index
     * names each cell's own child node, such as WIDGET_FRAME0 for the top-left cell.
     */
    private static final String WIDGET_DASHBOARD = "WIDGET_DASHBOARD";
    private static final String WIDGET_FRAME = "WIDGET_FRAME";

    private static final int MAX_ROWS = 3;
    private static final int MAX_COLUMNS = 3;
    private static final int MIN_ROWS = 2;
    private static final int MIN_COLUMNS = 2;

    private static final int INITIAL_ROWS = 3;
    private static final int INITIAL_COLUMNS = 2;

    /**
     * Stored grid size, keyed ROWS and COLUMNS and built with INITIAL_ROWS and INITIAL_COLUMNS.
     */
    private static final Node<Integer> ROWS_PROPERTY = Node.ofInteger("ROWS", INITIAL_ROWS);
    private static final Node<Integer> COLUMNS_PROPERTY = Node.ofInteger("COLUMNS", INITIAL_COLUMNS);

    private final ContextDescriptor cd;

    private final WidgetAgent agent;
    private final ExtendActionAvailabilityListener extendListener;
    /**
     * Cells in row-major order, so index = row * columns + column. relayout pads this list up to
     * rows * columns but never trims it, so the shrink paths remove cells themselves before
     * calling it.
     */
    private final List<WidgetFrame> frames = new ArrayList<>();
    /**
     * Busy while a configuration load runs; frame state listeners skip collapsing and availability
     * updates during that time.
     */
    private final EventController loadConfiguration = new EventController();

    /**
     * Replaced on every relayout; getRows, getColumns and all index arithmetic read the grid's
     * current shape from it.
     */
    private GridLayout layout;

    private final AnalyticsReporter reporter;

    /**
     * Placed into cells 0 to 4 by index when no stored dashboard exists; loadConfiguration may
     * swap VIDEO for TIME_LEFT_UNTIL.
     */
    private static final WidgetType[] DEFAULT_WIDGETS = {
            WidgetType.MARKET_OPENS_CLOSES_IN,
            WidgetType.ORDERS,
            WidgetType.VIDEO,
            WidgetType.PL_OPEN,
            WidgetType.WATCHLIST_HEAT_MAP
    };

    /**
     * extendListener must be assigned before relayout, because relayout calls updateExtendAction.
     * The grid starts at 2x2 with four fresh frames until loadConfiguration replaces them.
     */
    public WidgetDashboardGrid(ContextDescriptor cd, ExtendActionAvailabilityListener extendListener) {
        this.cd = cd;
        this.extendListener = extendListener;
        agent = new WidgetAgent(cd, null);
        relayout(MIN_ROWS, MIN_COLUMNS);
        reporter = new AnalyticsReporter(cd, AnalyticEvent.CONFIGURATION, "tos:homescreen");
    }

    /**
     * Drops all children and installs a fresh GridLayout with one-pixel gaps. It then appends new
     * frames until the list has rows * columns cells, adds every frame in list order and pushes
     * the new extend availability.
     */
    public void relayout(int rows, int columns) {
        removeAll();
        layout = new GridLayout(rows, columns, 1, 1);
        setLayout(layout);
        while (frames.size() < rows * columns) {
            frames.add(createWidgetFrame());
        }
        frames.forEach(this::add);
        updateExtendAction();
    }

    /**
     * Each frame gets two listeners. One collapses the grid and refreshes extend availability
     * after a state change, and the other passes the change to the analytics reporter.
     */
    private WidgetFrame createWidgetFrame() {
        WidgetFrame frame = UIName.set(new WidgetFrame(cd), "WidgetDashboardGrid.1");
        frame.getStateModel().addListener(state -> {
            if (loadConfiguration.busy()) {
                return;
            }
            collapseIfNeeded();
            updateExtendAction();
        });
        WidgetsConfigReporter reporter = new WidgetsConfigReporter(cd, this);
        frame.getStateModel().addListener(reporter::report);
        return frame;
    }

    /**
     * Extend is offered only below 3x3 and only when the bottom-right cell, the last in the list,
     * shows a widget; for example, a 2x3 grid with an empty corner offers nothing.
     */
    private boolean isExtendActionAvailable() {
        if (!canAddColumn() && !canAddRow()) {
            return false;
        }
        WidgetFrame cornerFrame = frames.get(frames.size() - 1);
        return cornerFrame.getStateModel().getState() == WidgetFrameStateModel.State.WIDGET;
    }

    /**
     * Prefers a new column over a new row, so 2x2 grows to 2x3 and then to 3x3, while the initial
     * 3x2 reaches 3x3 in one step. A report is sent only if the shape changed.
     */
    public void extend() {
        boolean changed = false;
        if (canAddColumn()) {
            addColumn();
            changed = true;
        } else if (canAddRow()) {
            addRow();
            changed = true;
        }
        if (changed) {
            reportChanges();
        }
    }

    private void reportChanges() {
        // Rows come first, giving a string such as 3x2.
        String layout = getRows() + "x" + getColumns();
        reporter.report("config", "widget", "dashboard layout", layout);
    }

    /**
     * Strips trailing rows first and then trailing columns, each only while every cell of that
     * line is still INITIAL and that side stays above two. For example, a 3x3 grid with only the
     * top-left cell filled drops to 2x3 and then to 2x2, and only one report is sent.
     */
    private void collapseIfNeeded() {
        boolean changed = false;
        while (canRemoveLastRow()) {
            removeLastRow();
            changed = true;
        }
        while (canRemoveLastColumn()) {
            removeLastColumn();
            changed = true;
        }
        if (changed) {
            reportChanges();
        }
    }

    private boolean canAddColumn() {
        return layout.getColumns() < MAX_COLUMNS;
    }

    /**
     * For row i the new cell goes to index i * (c + 1) + c, which counts the cells already
     * inserted above it; with c = 2 and three rows that gives 2, 5 and 8, the ends of the widened
     * rows. relayout must run before lastColumnCells, whose filter reads the new column count, so
     * that the top-right cell gets the automatic widget.
     */
    private void addColumn() {
        for (int i = 0; i < layout.getRows(); i++) {
            frames.add(i * (layout.getColumns() + 1) + layout.getColumns(), createWidgetFrame());
        }
        relayout(layout.getRows(), layout.getColumns() + 1);
        lastColumnCells().findFirst().ifPresent(WidgetFrame::autoAddWidget);
    }

    private boolean canAddRow() {
        return layout.getRows() < MAX_ROWS;
    }

    /**
     * New cells are appended because the bottom row ends the row-major list; after relayout, the
     * bottom-left cell gets the automatic widget.
     */
    private void addRow() {
        for (int i = 0; i < layout.getColumns(); i++) {
            frames.add(createWidgetFrame());
        }
        relayout(layout.getRows() + 1, layout.getColumns());
        lastRowCells().findFirst().ifPresent(WidgetFrame::autoAddWidget);
    }

    private boolean canRemoveLastColumn() {
        if (layout.getColumns() <= MIN_COLUMNS) {
            return false;
        }
        return lastColumnCells().allMatch(WidgetDashboardGrid::isInInitialState);
    }

    /**
     * Yields the indices where i + 1 is a multiple of the column count, such as 2, 5 and 8 for
     * three columns. The stream is lazy, so the count is read when the stream is consumed, not
     * when it is built.
     */
    private Stream<WidgetFrame> lastColumnCells() {
        return Stream.iterate(0, i -> i + 1)
                     .limit(frames.size())
                     .filter(i -> (i + 1) % layout.getColumns() == 0)
                     .map(frames::get);
    }

    /**
     * The cells are collected before relayout, so they are chosen against the old shape.
     */
    private void removeLastColumn() {
        List<WidgetFrame> lastColumn = lastColumnCells().collect(Collectors.toList());
        frames.removeAll(lastColumn);
        relayout(layout.getRows(), layout.getColumns() - 1);
    }

    private boolean canRemoveLastRow() {
        if (layout.getRows() <= MIN_ROWS) {
            return false;
        }
        return lastRowCells().allMatch(WidgetDashboardGrid::isInInitialState);
    }

    /**
     * Yields the indices from (rows - 1) * columns onward, such as 6, 7 and 8 in a 3x3 grid.
     */
    private Stream<WidgetFrame> lastRowCells() {
        return Stream.iterate(0, i -> i + 1)
                     .limit(frames.size())
                     .filter(i -> i + 1 > (layout.getRows() - 1) * layout.getColumns())
                     .map(frames::get);
    }

    private void removeLastRow() {
        List<WidgetFrame> lastRow = lastRowCells().collect(Collectors.toList());
        frames.removeAll(lastRow);
        relayout(layout.getRows() - 1, layout.getColumns());
    }

    private static boolean isInInitialState(WidgetFrame frame) {
        return frame.getStateModel().getState() == WidgetFrameStateModel.State.INITIAL;
    }

    /**
     * Runs under the busy guard, so frame state changes during the restore neither collapse the
     * grid nor push availability. The list is cleared and rebuilt at the stored size. Without a
     * stored dashboard the defaults fill cells 0 to 4; otherwise cell i reads child node
     * WIDGET_FRAME + i. Availability is pushed once at the end.
     */
    @Override
    public void loadConfiguration(Preferences node) {
        loadConfiguration.enter();
        Preferences dashboardNode = node.node(WIDGET_DASHBOARD);
        int rows = dashboardNode.get(ROWS_PROPERTY);
        int columns = dashboardNode.get(COLUMNS_PROPERTY);
        frames.clear();

        relayout(rows, columns);
        if (dashboardNode.isEmpty()) {
            for (int i = 0; i < DEFAULT_WIDGETS.length; i++) {
                WidgetType widget = DEFAULT_WIDGETS[i];
                // VIDEO falls back to TIME_LEFT_UNTIL when TraderTVPanel does not permit it for
                // this context or the agent reports the video widget disabled.
                if (widget == WidgetType.VIDEO && (!TraderTVPanel.isPermitted(cd) || !agent.isWidgetEnabled(WidgetKey.VIDEO))) {
                    widget = WidgetType.TIME_LEFT_UNTIL;
                }
                frames.get(i).setWidget(widget);
            }
        } else {
            for (int i = 0; i < frames.size(); i++) {
                Preferences frameNode = dashboardNode.node(WIDGET_FRAME + i);
                frames.get(i).loadConfiguration(frameNode);
            }
        }
        updateExtendAction();
        loadConfiguration.leave();
    }

    /**
     * Closes open menus before saving, then writes the rows, the columns and the first rows *
     * columns cells under the same node names that loadConfiguration reads.
     */
    @Override
    public void storeConfiguration(Preferences node) {
        closeAllMenu();
        Preferences dashboardNode = node.node(WIDGET_DASHBOARD);
        dashboardNode.put(ROWS_PROPERTY, layout.getRows());
        dashboardNode.put(COLUMNS_PROPERTY, layout.getColumns());
        int cellCount = layout.getRows() * layout.getColumns();
        for (int i = 0; i < cellCount; i++) {
            WidgetFrame frame = frames.get(i);
            frame.storeConfiguration(dashboardNode.node(WIDGET_FRAME + i));
        }
    }

    private void closeAllMenu() {
        // Iterates a copy because closing a menu may change a frame's state, and the state
        // listener can then collapse the grid and remove frames from the live list.
        Collection<WidgetFrame> framesSnapshot = new ArrayList<>(frames);
        framesSnapshot.forEach(WidgetFrame::closeMenuImmediately);
    }

    private void updateExtendAction() {
        extendListener.actionAvailabilityChanged(isExtendActionAvailable());
    }

    public int getRows() {
        return layout.getRows();
    }

    public int getColumns() {
        return layout.getColumns();
    }

    /**
     * A read-only view of the live list, in row-major order, so it reflects later resizes.
     */
    public List<WidgetFrame> getWidgets() {
        return Collections.unmodifiableList(frames);
    }

    /**
     * Told after each relayout, configuration load and frame state change outside a load whether
     * extend would add a row or a column.
     */
    public interface ExtendActionAvailabilityListener {

        void actionAvailabilityChanged(boolean available);
    }
}
