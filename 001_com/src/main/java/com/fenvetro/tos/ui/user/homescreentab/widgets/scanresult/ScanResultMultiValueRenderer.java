/*
 * Renders one quote as a single row of three labels: last, net change and percent change, each
 * formatted by ScanResultFormatter. The labels and their panel are built once in the constructor.
 * getRendererComponent always returns that same panel, and update only rewrites the label texts.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGridLayout;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultMultiValueRenderer;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.awt.Component;

import javax.swing.JPanel;

public class ScanResultMultiValueRenderer implements BigNumberRenderer<FullQuote> {
    private final JPanel content = UIName.set(new JPanel(), "ScanResultMultiValueRenderer.4");
    private final CustomLabel lastLabel = UIName.set(new CustomLabel(), "ScanResultMultiValueRenderer.1");
    private final CustomLabel netChangeLabel = UIName.set(new CustomLabel(), "ScanResultMultiValueRenderer.2");
    private final CustomLabel percentChangeLabel = UIName.set(new CustomLabel(), "ScanResultMultiValueRenderer.3");

    private final ContextDescriptor cd;

    public ScanResultMultiValueRenderer(ContextDescriptor cd) {
        this.cd = cd;

        initComponents();
        layoutContent();
    }

    private void initComponents() {
        initValueLabel(lastLabel);
        initValueLabel(netChangeLabel);
        initValueLabel(percentChangeLabel);
    }

    /**
     * All three labels share DefaultMultiValueRenderer.FONT_SETTINGS, and each gets a
     * TruncatedValueTooltip whose object is not stored here.
     */
    private static void initValueLabel(CustomLabel label) {
        label.setFontSettings(DefaultMultiValueRenderer.FONT_SETTINGS);
        new TruncatedValueTooltip(label);
    }

    private void layoutContent() {
        // One row and three columns; the add order below sets the column order.
        content.setLayout(new SeahorseGridLayout(1, 3, 0.5f, 0.0f));
        content.add(lastLabel);
        content.add(netChangeLabel);
        content.add(percentChangeLabel);
    }

    @Override
    public Component getRendererComponent() {
        return content;
    }

    @Override
    public void update(FullQuote data) {
        lastLabel.setText(ScanResultFormatter.formatLast(data, cd));
        netChangeLabel.setText(ScanResultFormatter.formatNetChange(data, cd));
        percentChangeLabel.setText(ScanResultFormatter.formatPercentChange(data, cd));
    }
}
