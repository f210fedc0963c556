/*
 * Provides the chart's sharing hooks through ShareConfigAction: it reports whether sharing is
 * permitted, shares the whole chart, or shares a single script. When a chart is shared, a callback
 * builds the configuration string. It stores this chart's settings, applies them to a fresh
 * one-cell detached chart layout on the chart's symbol, and exports that layout. A screenshot of
 * the chart content and a user-studies checker are passed along with the string.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.ChartLayout;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.composite.ItemType;
import com.fenvetro.tos.ui.user.util.composite.SideBarEvent;
import com.fenvetro.tos.ui.user.util.screenshot.ImageBuilder;
import com.fenvetro.tos.ui.user.util.screenshot.ScreenshotBuilder;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

class TosChartSharingService implements ChartSharingService {

    private final ChartGadget panel;
    private final ContextDescriptor cd;

    TosChartSharingService(ContextDescriptor cd, ChartGadget panel) {
        this.cd = cd;
        this.panel = panel;
    }

    @Override
    public boolean isSharingEnabled() {
        return ShareConfigAction.isPermitted(cd);
    }

    @Override
    public void shareChart() {
        SharedConfigStringBuilder sharedConfigStringBuilder = new SharedConfigStringBuilder() {
            @Override
            public String buildConfigurationString() {
                Preferences node = new LayoutPreferences();
                panel.storeConfiguration(node);
                // Sets the symbol group in the stored settings to null before they are applied to
                // the new layout.
                SymbolSelector.setGroup(node, null);
                DetachedFrame detachedFrame = UIName.set(new ChildFrame(DetachedFrame.createDetachedContext(cd)), "TosChartSharingService.1");
                ChartLayout chartLayout = UIName.set(new ChartLayout(detachedFrame.getCd(), false), "TosChartSharingService.2");
                GridPanelAllocator grid = chartLayout.getGrid();
                // The grid is set up as one row by one column on the symbol now shown on the
                // chart, so cell 0 is its only cell.
                grid.init(new GridPanelAllocator.Initializer(TosChartUtils.getOnChartSymbol(panel), 1, 1));

                CellPanel cellPanel = grid.getCellPanel(0);
                CompositeGadget compositeGadget = (CompositeGadget) cellPanel.getGadget();
                ItemType chartsGadgetType = ItemType.CHARTS;
                // Sends a side-bar event for every item type, selecting only CHARTS, so the cell's
                // composite gadget holds a chart gadget that can be fetched and given the stored
                // settings.
                for (ItemType itemType : ItemType.values()) {
                    boolean selected = itemType == chartsGadgetType;
                    compositeGadget.sideBarActionPerformed(new SideBarEvent<>(this, itemType, selected));
                }
                ChartGadget chartGadget = (ChartGadget) compositeGadget.getGadget(chartsGadgetType);
                chartGadget.configure(node);

                // The layout writes its own configuration into the same node, and that node is
                // what gets exported as the shared string.
                chartLayout.storeConfiguration(node);
                return LayoutConfigurationManager.exportAsString(node);
            }
        };

        ImageBuilder chartScreenshotBuilder = new ScreenshotBuilder(panel.getContent());
        SharedConfigBuilder sharedConfigBuilder = new SharedConfigBuilder(SharedConfigType.CHART, sharedConfigStringBuilder,
                chartScreenshotBuilder, new ChartUserStudiesChecker(panel));

        ShareConfigAction.performAction(cd, sharedConfigBuilder, null);

    }

    @Override
    public void shareScript(final ScriptEssence essence) {
        ScriptType scriptType = ScriptType.find(essence.getScriptType());
        // Any script type other than STUDY is shared as a strategy.
        SharedConfigType configType = (scriptType == ScriptType.STUDY) ? SharedConfigType.SCRIPT_STUDY : SharedConfigType.SCRIPT_STRATEGY;
        // A script is shared as its body text alone, with no screenshot or studies checker.
        ShareConfigAction.performAction(cd, new SharedConfigBuilder(configType, essence::getBody), null);
    }
}
