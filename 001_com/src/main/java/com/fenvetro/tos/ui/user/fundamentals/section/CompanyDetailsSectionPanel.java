/*
 * Shows a company overview for the current symbol, with its link supplied by module updates from
 * the model. The constructor subscribes to these updates, which set the overview link whenever a
 * non-null module arrives. It then builds the content and keeps that content's overview panel in
 * cop. A symbol change clears the link. The section counts as available only when a symbol list
 * central exists for the descriptor and reports data for the current symbol.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.trefis.model.ModuleListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.overview.CompanyOverviewPanel;
import com.insightguru.ameritrade.TrefisModule;

import org.jetbrains.annotations.NonNls;

/**
 * Company details section
 */
public class CompanyDetailsSectionPanel extends AbstractSwitchableSectionPanel {

    private static final String TITLE = LocalizerHook.getString_u("userbase.fundamentals.section.CompanyDetailsSectionPanel.TitleCompanyDetails", "Company Details");

    private final CompanyOverviewPanel cop;

    public CompanyDetailsSectionPanel(ContextDescriptor cd, TrefisModel trefisModel) {
        super(cd, TITLE);

        trefisModel.addModuleListener(new ModuleListener() {
            @Override
            public void moduleUpdated(TrefisModule trefisModule) {
                // A null module is ignored, so the last link stays until a symbol change clears
                // it.
                if (trefisModule != null) {
                    cop.setLink(trefisModule.getCompanyOverviewLink());
                }
            }
        });

        FundamentalsCompanyOverviewPanel fundamentalsCompOverPanel =
                UIName.set(new FundamentalsCompanyOverviewPanel(), "CompanyDetailsSectionPanel.1");
        cop = fundamentalsCompOverPanel.getCompanyOverviewPanel();
        setContent(fundamentalsCompOverPanel);
    }

    @Override
    protected void symbolChanged() {
        // Clearing here keeps the previous company's page out of view until a new module update
        // sets a link.
        cop.setLink(null);
    }

    @Override
    protected boolean isSectionAvailable() {
        TrefisSymbolListCentral central = TrefisSymbolListCentral.lookup(cd);
        // With no central found for this descriptor, the section is unavailable.
        return central != null && central.isTrefisDataAvailable(symbol);
    }

    //[ConfigurableLayout] >>>---------------------------------------------------------------------------------

    @NonNls
    @Override
    public String getLayoutName() {
        // Key under which this section's layout is identified.
        return "COMPANY_DETAILS";
    }

    //<<<-------------------------------------------------------------------------------------------------------
}
