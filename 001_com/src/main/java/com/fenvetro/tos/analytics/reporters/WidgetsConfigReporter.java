/*
 * Reports the home-screen widget layout as a configuration analytics event. The constructor hands
 * its base class the CONFIGURATION event, the "tos:homescreen" label and a ReportDataProvider.
 * Given a frame state, the provider returns either null or three string fields, the last of which
 * encodes the frames currently showing a known widget. The encoding walks the grid's widget list
 * in order, maps each widget type to a short code and derives the row and column from the list
 * index.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetType;
import com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard.WidgetDashboardGrid;
import com.fenvetro.tos.ui.user.homescreentab.widgets.frame.WidgetFrame;
import com.fenvetro.tos.ui.user.homescreentab.widgets.frame.WidgetFrameStateModel;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class WidgetsConfigReporter extends AnalyticsEventReporter<WidgetFrameStateModel.State> {
    private static final String SEPARATOR = "|-|";
    /**
     * Built once when the class loads; a widget type with no entry here is left out of the layout
     * string, so a new type needs a code added below before it can be reported.
     */
    private static final Map<WidgetType, String> WIDGET_ABBREVIATIONS = buildAbbreviationMap();

    private static EnumMap<WidgetType, String> buildAbbreviationMap() {
        EnumMap<WidgetType, String> result = new EnumMap<>(WidgetType.class);
        result.put(WidgetType.PORTFOLIO_PERFORMANCE, "PP");
        result.put(WidgetType.PORTFOLIO_STRUCTURE, "PS");
        result.put(WidgetType.PL_OPEN, "PO");
        result.put(WidgetType.ORDERS, "O");
        result.put(WidgetType.BP_CASH_AVAILABLE, "BP");
        result.put(WidgetType.QUOTE, "Q");

        result.put(WidgetType.ECONOMIC_DATA_METRIC, "ED");
        result.put(WidgetType.SCAN_RESULT_TOP5, "ST5");
        result.put(WidgetType.WATCHLIST_HEAT_MAP, "HM");
        result.put(WidgetType.COMMUNITY_COUNTERS, "CC");
        result.put(WidgetType.PERFORMANCE, "P");

        result.put(WidgetType.WORLD_EXCHANGES_CLOCK, "EC");
        result.put(WidgetType.MARKET_OPENS_CLOSES_IN, "MT");
        result.put(WidgetType.MOON_PHASES, "MP");
        result.put(WidgetType.MARKET_EVENTS, "E");
        result.put(WidgetType.ALARMS, "A");
        result.put(WidgetType.TIME_LEFT_UNTIL, "C");
        return result;
    }

    public WidgetsConfigReporter(ContextDescriptor contextDescriptor, WidgetDashboardGrid source) {
        super(contextDescriptor, AnalyticEvent.CONFIGURATION, "tos:homescreen", new ReportDataProvider(source));
    }

    /**
     * Provides data for report and determines if report should be sent at all.
     */
    static class ReportDataProvider implements Function<WidgetFrameStateModel.State, String[]> {
        /**
         * Read on every apply call, so the reported layout is the grid as it stands when the
         * report is built, not when the reporter was created.
         */
        private final WidgetDashboardGrid grid;

        ReportDataProvider(WidgetDashboardGrid grid) {
            this.grid = grid;
        }

        /**
         * Returns data to be set as report string fields.
         * Returns null for states other than INITIAL and WIDGET, in which case the report is dropped.
         *
         * @param state state for which the report is requested
         * @return array of report's fields or null if there's no configuration
         */
        @Override
        public String[] apply(WidgetFrameStateModel.State state) {
            WidgetFrameStateModel.State stateToLogEventFor = state;
            // Any state other than INITIAL or WIDGET, such as a frame still choosing or loading,
            // yields no report.
            if (stateToLogEventFor != WidgetFrameStateModel.State.INITIAL &&
                stateToLogEventFor != WidgetFrameStateModel.State.WIDGET) {
                return null;
            }
            // The layout field is an empty string when no frame shows a mapped widget; the report
            // is still produced in that case.
            return new String[] {"config", "widgets", getLayoutConfig()};
        }

        @NotNull
        private String getLayoutConfig() {
            List<WidgetFrame> widgets = grid.getWidgets();
            StringBuilder result = new StringBuilder();
            // An index loop is used because the index itself is the frame's grid position.
            for (int i = 0; i < widgets.size(); i++) {
                WidgetFrame frame = widgets.get(i);
                WidgetFrameStateModel stateModel = frame.getStateModel();
                // only frames currently showing a widget are reported
                if (stateModel.getState() == WidgetFrameStateModel.State.WIDGET) {
                    String frameConfig = WIDGET_ABBREVIATIONS.get(frame.getStatePanel().getType());
                    // A skipped frame adds no separator but keeps its index, so later frames still
                    // get their true positions.
                    if (frameConfig == null) {
                        continue;
                    }
                    // The separator goes only between entries, never before the first or after the
                    // last.
                    if (result.length() != 0) {
                        result.append(SEPARATOR);
                    }
                    // Positions assume row-major order, and getColumns must be positive or the
                    // division throws. For example, with 3 columns a QUOTE frame at index 4 gives
                    // row 1 and column 1, so "Q-1-1". With PORTFOLIO_PERFORMANCE at index 0 as
                    // well, the result is "PP-0-0|-|Q-1-1".
                    int row = i / grid.getColumns();
                    int column = i % grid.getColumns();
                    frameConfig = frameConfig + '-' + row + '-' + column;
                    result.append(frameConfig);
                }
            }
            return result.toString();
        }
    }
}
