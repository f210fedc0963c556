/*
 * Collapsible "Preview" drop-down that embeds a chart in alert dialogs and starts expanded. Its
 * constructor builds a ChartGadget that gets its charting builder from the subclass through
 * getAlertChartingBuilder. It also turns off the gadget's alert menu and switches the chart into
 * alert wizard mode whenever the CHARTING key is reported on the gadget's context descriptor.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartingBuilder;

import java.awt.BorderLayout;

public abstract class AlertChartPanel extends DropDownPanel {
    private static final String CHART_PANEL_BUTTON =
        LocalizerHook.getString_u("userbase.alert.dialog.common.AlertChartPanel.ChartPanelTitle", "Preview");

    protected final ContextDescriptor cd;
    protected final CustomPanel content = UIName.set(new CustomPanel(new BorderLayout()), "AlertChartPanel.1");
    protected ChartGadget chart;

    protected AlertChartPanel(ContextDescriptor cd) {
        super(CHART_PANEL_BUTTON);
        this.cd = cd;
        // The anonymous subclass routes builder creation to the abstract hook and passes the
        // gadget itself, so the subclass can hand it on to the builder it creates.
        chart = new ChartGadget(cd, false, AlertModel.CHART_SYMBOL_KEY) {
            @Override
            protected TosChartingBuilder getChartingBuilder(ContextDescriptor chartingCD) {
                return AlertChartPanel.this.getAlertChartingBuilder(chartingCD, this);
            }
        };
        chart.setAlertMenuEnabled(false);

        content.setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getAlertChartSizeScheme()));
        content.add(chart.getContent(), BorderLayout.CENTER);
        setContent(content);
        cd.bind(ChartGadget.CHARTING);
        setExpanded(true);

        // Wizard mode is applied each time the CHARTING key fires, reaching the chart through
        // getCharting().getChart().getContext(); the listener ignores any other key.
        chart.getContextDescriptor().addListener(ChartGadget.CHARTING, key -> {
            if (key == ChartGadget.CHARTING) {
                chart.getCharting().getChart().getContext().setAlertWizardMode(true);
            }
        });
    }

    protected abstract TosChartingBuilder getAlertChartingBuilder(ContextDescriptor chartingCD, ChartGadget chartGadget);
}
