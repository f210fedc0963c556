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

    @Override
    public Optional<JMenuItem> getTvChartMenu() {
        return Optional.empty();
    }
}
