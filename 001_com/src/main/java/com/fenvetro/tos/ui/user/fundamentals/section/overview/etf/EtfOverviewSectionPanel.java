/*
 * An overview section for an ETF whose bottom area is a specification panel; the panel is created
 * lazily and then reused for export and symbol changes.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.etf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.OverviewSectionPanel;

import javax.swing.JComponent;

public class EtfOverviewSectionPanel extends OverviewSectionPanel {
    private EtfSpecificationPanel etfSpecificationPanel;

    public EtfOverviewSectionPanel(ContextDescriptor contextDescriptor) {
        super(contextDescriptor);
    }

    @Override
    protected JComponent getBottomComponent() {
        // The panel is created once, on first request. The export and symbol-change methods below
        // use the field directly, so they rely on this having run first.
        if (etfSpecificationPanel == null) {
            etfSpecificationPanel = UIName.set(new EtfSpecificationPanel(cd), "EtfOverviewSectionPanel.1");
        }
        return etfSpecificationPanel;
    }

    @Override
    protected void exportBottomComponent(Exporter exporter) {
        etfSpecificationPanel.export(exporter);
    }

    @Override
    protected void symbolChanged() {
        super.symbolChanged();
        // The reset comes before the new subscription, so the previous symbol's values show as
        // dashes until data for the new symbol arrives.
        etfSpecificationPanel.reset();
        etfSpecificationPanel.setSymbol(symbol);
    }
}
