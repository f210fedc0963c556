// Stand-in for the chart engine (com.fenvetro.toschart): the chart's menus.
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.model.Study;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class MenuManager {
    private static final ChartPaintingType[] PAINTING_TYPES = {
        ChartPaintingType.BAR, ChartPaintingType.CANDLE, ChartPaintingType.LINE
    };

    private MenuManager() {
    }

    /**
     * An item for each way of painting the bars; choosing one paints the chart that way.
     */
    public static Collection<JMenuItem> getStyleMenu(Chart chart) {
        List<JMenuItem> items = new ArrayList<>();
        ChartPaintingType current = chart.getContext().getCommonStyleSettings().getChartMode().getChartPaintingType();
        for (ChartPaintingType type : PAINTING_TYPES) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(type.toString(), type == current);
            item.addActionListener(e -> chart.getContext().getCommands().setChartPaintingType(type));
            items.add(item);
        }
        return items;
    }

    /**
     * An item for each study on the chart; unchecking one hides it.
     */
    public static Collection<JMenuItem> getStudiesMenu(Chart chart) {
        List<JMenuItem> items = new ArrayList<>();
        for (Study study : chart.takeStudies()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(study.getName(), !study.getHidden());
            item.addActionListener(e -> {
                study.assignHidden(!item.isSelected());
                chart.prepareLayout();
            });
            items.add(item);
        }
        return items;
    }

    /**
     * The drawing menu; this chart draws nothing of its own, so it has no items.
     */
    public static Collection<JMenuItem> getDrawingsMenu(Chart chart) {
        return Collections.emptyList();
    }
}
