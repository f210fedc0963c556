// Stand-in for the chart engine (com.fenvetro.toschart): the thinkScript items of a chart's context menu.
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.DefaultScriptActionsPerformer;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.describer.IndicatorManager;
import com.fenvetro.toschart.facade.ExternalUiService;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;

public class DefaultThinkscriptContextMenuCreator implements ThinkscriptContextMenuCreator<ChartLookAndFeel> {
    private final ChartContext context;
    private final ScriptsStorage scriptsStorage;
    private final ThinkscriptDescriptionStorage descriptionStorage;
    private final MutableCorrectionsModel correctionsModel;
    private final BufferTrigger bufferTrigger;
    private final ChartSharingService sharingService;
    private final ChartData chartData;
    private final IndicatorManager indicatorManager;
    private final ThinkscriptApi thinkscriptApi;
    private final String referenceUrl;
    private final DefaultScriptActionsPerformer actionsPerformer;

    public DefaultThinkscriptContextMenuCreator(ChartContext context, ScriptsStorage scriptsStorage,
                                                ThinkscriptDescriptionStorage descriptionStorage,
                                                MutableCorrectionsModel correctionsModel, BufferTrigger bufferTrigger,
                                                ChartSharingService sharingService, ChartData chartData,
                                                IndicatorManager indicatorManager, ThinkscriptApi thinkscriptApi,
                                                String referenceUrl, DefaultScriptActionsPerformer actionsPerformer) {
        this.context = context;
        this.scriptsStorage = scriptsStorage;
        this.descriptionStorage = descriptionStorage;
        this.correctionsModel = correctionsModel;
        this.bufferTrigger = bufferTrigger;
        this.sharingService = sharingService;
        this.chartData = chartData;
        this.indicatorManager = indicatorManager;
        this.thinkscriptApi = thinkscriptApi;
        this.referenceUrl = referenceUrl;
        this.actionsPerformer = actionsPerformer;
    }

    /**
     * An item that opens the thinkScript reference, when the host program has one.
     */
    @Override
    public List<JMenuItem> createMenuItems(ThinkscriptIndicatorModel subgraphModel, MouseEvent event) {
        if (referenceUrl == null || referenceUrl.isEmpty() || !Desktop.isDesktopSupported()) {
            return Collections.emptyList();
        }
        JMenuItem reference = new JMenuItem("thinkScript reference");
        reference.addActionListener(e -> {
            try {
                Desktop.getDesktop().browse(URI.create(referenceUrl));
            } catch (IOException | RuntimeException ex) {
                ExternalUiService ui = context.getConfigurationProvider().getConfigurationProvider().getExternalUiService();
                if (ui != null) {
                    ui.sendMessage("Cannot open " + referenceUrl);
                }
            }
        });
        return Collections.singletonList(reference);
    }
}
