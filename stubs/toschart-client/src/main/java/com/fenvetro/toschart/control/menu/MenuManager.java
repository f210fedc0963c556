// Stand-in for the chart engine (com.fenvetro.toschart): the chart's menus.
package com.fenvetro.toschart.control.menu;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.toschart.control.CandlesPanel;
import com.fenvetro.toschart.control.StudyEditorDialog;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.drawings.SymbolDrawings;
import com.fenvetro.toschart.drawings.model.DrawingSetInfo;
import com.fenvetro.toschart.facade.ConfigurationProvider;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * The menus a chart offers; a null item stands for a separator.
 */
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
     * Adding a built-in study or one of the user's, writing a new study in the editor, then an item
     * for each study on the chart, which unchecked hides it, and removing them all.
     */
    public static Collection<JMenuItem> getStudiesMenu(Chart chart) {
        List<JMenuItem> items = new ArrayList<>();
        UserScriptsStorage userScripts = userScripts(chart);
        JMenu add = new JMenu("Add study");
        for (String name : ScriptUtils.listPreDefinedStudies()) {
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(e -> chart.getContext().getCommands().addIndicator(name));
            add.add(item);
        }
        if (userScripts != null && !userScripts.getUserScriptsNames().isEmpty()) {
            add.addSeparator();
            for (String name : userScripts.getUserScriptsNames()) {
                JMenuItem item = new JMenuItem(name);
                item.addActionListener(e -> userScripts.findUserScriptByName(name)
                    .ifPresent(script -> chart.addIndicator(new Study(script))));
                add.add(item);
            }
        }
        items.add(add);
        if (userScripts != null) {
            JMenuItem create = new JMenuItem("Create study...");
            create.addActionListener(e -> new StudyEditorDialog(chart, userScripts).setVisible(true));
            items.add(create);
        }
        List<Study> studies = chart.takeStudies();
        if (!studies.isEmpty()) {
            items.add(null);
            for (Study study : studies) {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(study.getName(), !study.getHidden());
                item.addActionListener(e -> {
                    study.assignHidden(!item.isSelected());
                    chart.prepareLayout();
                });
                items.add(item);
            }
            JMenuItem removeAll = new JMenuItem("Remove all studies");
            removeAll.addActionListener(e -> chart.removeIndicators(studies));
            items.add(removeAll);
        }
        return items;
    }

    /**
     * Drawing a trend line, removing the drawings shown, and the drawing sets of the symbol: which
     * one is shown, a new one, renaming or removing the one shown.
     */
    public static Collection<JMenuItem> getDrawingsMenu(Chart chart) {
        List<JMenuItem> items = new ArrayList<>();
        SymbolDrawings drawings = chart.getSymbolDrawings();
        DrawingSetInfo shown = drawings.getShownSet();
        if (shown == null) {
            return items;
        }
        JMenuItem trendLine = new JMenuItem("Trendline");
        trendLine.addActionListener(e -> ((CandlesPanel) chart.getAllSubgraphsPanel()).startTrendLine());
        items.add(trendLine);
        JMenuItem removeAll = new JMenuItem("Remove drawings");
        removeAll.setEnabled(!drawings.getDrawings().isEmpty());
        removeAll.addActionListener(e -> drawings.removeAll());
        items.add(removeAll);
        items.add(null);
        JMenu sets = new JMenu("Drawing set");
        for (DrawingSetInfo set : drawings.getDrawingSets()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(setName(set), set.equals(shown));
            item.addActionListener(e -> drawings.pick(set));
            sets.add(item);
        }
        sets.addSeparator();
        JMenuItem create = new JMenuItem("New drawing set...");
        create.addActionListener(e -> {
            String name = JOptionPane.showInputDialog(chart.getChartView(), "Name of the drawing set:");
            if (name != null && !name.trim().isEmpty()) {
                drawings.createSet(name.trim());
            }
        });
        sets.add(create);
        if (!shown.isDefault()) {
            JMenuItem rename = new JMenuItem("Rename drawing set...");
            rename.addActionListener(e -> {
                String name = JOptionPane.showInputDialog(chart.getChartView(), "New name of the drawing set:",
                    shown.getName());
                if (name != null && !name.trim().isEmpty()) {
                    drawings.renameShownSet(name.trim());
                }
            });
            sets.add(rename);
            JMenuItem remove = new JMenuItem("Remove drawing set");
            remove.addActionListener(e -> drawings.removeShownSet());
            sets.add(remove);
        }
        items.add(sets);
        return items;
    }

    private static String setName(DrawingSetInfo set) {
        return set.isDefault() ? "Default" : set.getName();
    }

    private static UserScriptsStorage userScripts(Chart chart) {
        ConfigurationProvider provider = chart.getContext().getConfigurationProvider().getConfigurationProvider();
        return provider == null ? null : provider.getUserScriptsStorage();
    }
}
