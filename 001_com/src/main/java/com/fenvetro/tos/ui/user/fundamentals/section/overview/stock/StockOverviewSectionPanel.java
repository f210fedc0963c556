/*
 * Stock version of the overview section: it supplies an industry label, a company-name label and a
 * reports-and-ratings panel to the OverviewSectionPanel base. The base asks for these through the
 * get hooks and writes them out through the matching export hooks. Each component is created on
 * its first request and kept. On a symbol change, the ratings panel and the FundamentalsAgent are
 * reset and resubscribed, the industry is recomputed from instrument data, and the company name is
 * cleared until the fundamentals callback fills it in. The GICSListAgent listener also recomputes
 * the industry.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalInfoData;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsAgent;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.OverviewSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.WatchListLabel;

import java.util.Collections;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class StockOverviewSectionPanel extends OverviewSectionPanel {

    private static final String INDUSTRY = LocalizerHook.getString_u("userbase.fundamentals.section.overview.OverviewSectionPanel.Industry", "Industry");
    private static final String COMPANY_NAME = LocalizerHook.getString_u("userbase.fundamentals.section.overview.OverviewSectionPanel.CompanyName", "Company Name");

    /**
     * These color and size getters are applied to the company-name label in
     * createDescriptionLabel.
     */
    private static final ResourceGetter<ComponentColorScheme> DESCRIPTION_COLOR_GETTER =
            new SimpleForegroundLabelResourceGetter(ColorKey.D_142, ColorKey.B_203);
    private static final ResourceGetter<LayoutSizeScheme> DESCRIPTION_SIZE_GETTER =
            new SimpleLayoutSizeSchemeGetter(13.5f, null);

    private final FundamentalsAgent fundamentalsAgent;
    private final GICSListAgent gicsAgent;

    private WatchListLabel industryLabel;
    private JLabel descriptionLabel;
    private ReportsAndRatingsPanel reportsAndRatingsPanel;

    public StockOverviewSectionPanel(ContextDescriptor cd) {
        super(cd);
        // Fundamentals arrive through processFundamentalsCurrentInfoData, and the subscription is
        // reset on each symbol change.
        fundamentalsAgent = new FundamentalsAgent(cd, this::processFundamentalsCurrentInfoData, null);
        gicsAgent = new GICSListAgent(cd);
        // The listener recomputes the industry label from the current GICS data each time it is
        // called.
        gicsAgent.setAndFireListener(agent -> updateIndustryLabel());
    }

    private void processFundamentalsCurrentInfoData(String symbol, FundamentalInfoData fundamentalInfoData) {
        // A null data object clears the label instead of leaving old text.
        descriptionLabel.setText(fundamentalInfoData != null ? fundamentalInfoData.getCompanyName() : null);
    }

    private void updateIndustryLabel() {
        Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
        // The industry is null when the instrument is unknown or no GICS util is available.
        // Otherwise findIndustry is called with the instrument's industry and 1. setWatchList then
        // receives that value, which may be null.
        GICSList industry = instrument == null ? null :
                Optional.ofNullable(gicsAgent.getGICSUtil())
                        .map(util -> util.findIndustry(instrument.getIndustry(), 1))
                        .orElse(null);
        industryLabel.setWatchList(industry);
    }

    @Override
    protected void symbolChanged() {
        super.symbolChanged();
        reportsAndRatingsPanel.setSymbol(symbol);
        // Subscribes fundamentals for the new symbol only, as a one-element set.
        fundamentalsAgent.setSubscription(Collections.singleton(symbol));
        updateIndustryLabel();
        // The label is cleared after subscribing; the fundamentals callback sets the company name
        // again when data arrives.
        descriptionLabel.setText(null);
    }

    @Override
    protected JComponent getBottomComponent() {
        // The panel is created once and reused, so the section updates and exports the same
        // instance it displays.
        if (reportsAndRatingsPanel == null) {
            reportsAndRatingsPanel = UIName.set(new ReportsAndRatingsPanel(cd), "OverviewSectionPanel.19");
        }
        return reportsAndRatingsPanel;
    }

    @Override
    protected void exportBottomComponent(Exporter exporter) {
        // This relies on getBottomComponent having already created the panel.
        reportsAndRatingsPanel.exportTo(exporter);
    }

    @Override
    protected Optional<JComponent> getCategoryLabel() {
        if (industryLabel == null) {
            industryLabel = UIName.set(new WatchListLabel(cd), "OverviewSectionPanel.9");
        }
        return Optional.of(industryLabel);
    }

    @Override
    protected void exportCategoryLabel(Exporter exporter) {
        // Writes one row: the localized Industry caption and the label's current text.
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, INDUSTRY);
        exporter.addTextCell(CellStyle.NORMAL, industryLabel.getText());
        exporter.endRow();
    }

    @Override
    protected Optional<JComponent> getDescriptionLabel() {
        if (descriptionLabel == null) {
            descriptionLabel = createDescriptionLabel();
        }
        return Optional.of(descriptionLabel);
    }

    @Override
    protected void exportDescriptionLabel(Exporter exporter) {
        exporter.beginRow(RowStyle.NORMAL);
        exporter.addTextCell(CellStyle.NORMAL, COMPANY_NAME);
        // The text may be null after a symbol change until fundamentals arrive.
        exporter.addTextCell(CellStyle.NORMAL, descriptionLabel.getText());
        exporter.endRow();
    }

    private JLabel createDescriptionLabel() {
        CustomLabel label = UIName.set(new CustomLabel(), "OverviewSectionPanel.13");
        label.setColorSchemeGetter(DESCRIPTION_COLOR_GETTER);
        label.setLayoutSizeSchemeGetter(DESCRIPTION_SIZE_GETTER);
        return label;
    }
}
