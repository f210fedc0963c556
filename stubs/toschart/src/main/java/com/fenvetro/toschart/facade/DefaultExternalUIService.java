// Stand-in for the chart engine (com.fenvetro.toschart): the user interface the host program offers the chart engine.
package com.fenvetro.toschart.facade;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.shortcuts.Shortcuts;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class DefaultExternalUIService implements ExternalUiService {
    @Override
    public LookAndFeelSize takeLafSize() {
        return LookAndFeelSize.SMALL;
    }

    @Override
    public ZoomState getInitialZoomState() {
        return ZoomState.ZOOM_AUTO;
    }

    @Override
    public int getMostRecentBarsCount() {
        return 0;
    }

    @Override
    public void initKeyboardShortcuts(Map<Shortcuts, AbstractAction> actions, JPanel chartPanel) {
    }

    @Override
    public void sendMessage(String body) {
    }

    @Override
    public void playSound(String sound) {
    }

    /**
     * The items a chart shows in its menu when clicked at the price, for the host's actions on the
     * orders, alerts and videos under the mouse and on the option of the chart; a null item stands
     * for a separator.
     */
    public final Collection<JMenuItem> takeMenuItems(Collection<ChartedOrder> orders, Collection<ChartedVideo> videos,
                                                     OptionInfo optionInfo, double price, MouseEvent me) {
        return getMenuItems(orders, videos, optionInfo, price, me);
    }

    /**
     * The host program's menu items for a chart clicked at the price; none here.
     */
    protected Collection<JMenuItem> getMenuItems(Collection<ChartedOrder> orders, Collection<ChartedVideo> videos,
                                                 OptionInfo optionInfo, double price, MouseEvent me) {
        return Collections.emptyList();
    }

    @Override
    public Optional<JMenuItem> getTvChartMenu() {
        return Optional.empty();
    }
}
