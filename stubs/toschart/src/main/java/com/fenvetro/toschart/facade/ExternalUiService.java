// Stand-in for the chart engine (com.fenvetro.toschart): the user interface the host program offers the chart engine.
package com.fenvetro.toschart.facade;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.shortcuts.Shortcuts;

import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public interface ExternalUiService extends ExternalNotificationService {
    LookAndFeelSize takeLafSize();

    /**
     * How a new chart is zoomed at first.
     */
    ZoomState getInitialZoomState();

    /**
     * How many of the latest bars a chart zoomed to the most recent ones shows.
     */
    int getMostRecentBarsCount();

    /**
     * Binds the chart's actions to the host program's keys.
     */
    void initKeyboardShortcuts(Map<Shortcuts, AbstractAction> actions, JPanel chartPanel);

    /**
     * The menu item that opens the chart in the host program's other chart, if it has one.
     */
    Optional<JMenuItem> getTvChartMenu();
}
