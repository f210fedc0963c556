/*
 * Builds the sections for a stock symbol: a top group holding a stock overview, followed by
 * company profile, basic numbers, company details and what-drives-the-stock panels, each tagged
 * with a UI name. The two protected hooks let a subclass replace the top or the general group, and
 * the combined list is returned unmodifiable.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.CompanyDetailsSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.CompanyProfileSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers.BasicNumbersSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.stock.StockOverviewSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock.WhatDrivesTheStockSectionPanel;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StockSectionsFactory implements SectionsFactory {

    @Override
    public List<AbstractSectionPanel> createSections(ContextDescriptor cd) {
        // Copied into an ArrayList because singletonList cannot be extended.
        List<AbstractSectionPanel> sections = new ArrayList<>(getTopPanels(cd));
        sections.addAll(getGeneralPanels(cd));

        // Unmodifiable, so a view cannot add or drop sections after creation.
        return Collections.unmodifiableList(sections);
    }

    protected List<AbstractSectionPanel> getTopPanels(ContextDescriptor cd) {
        return Collections.singletonList(UIName.set(
            new StockOverviewSectionPanel(cd), "FundamentalsLayout.1"));
    }

    protected List<AbstractSectionPanel> getGeneralPanels(ContextDescriptor cd) {
        // One TrefisModel instance is shared by the company details and what-drives-the-stock
        // panels.
        TrefisModel trefisModel = new TrefisModel(cd);

        List<AbstractSectionPanel> sections = new ArrayList<>();
        sections.add(UIName.set(new CompanyProfileSectionPanel(cd), "FundamentalsLayout.15"));
        sections.add(UIName.set(new BasicNumbersSectionPanel(cd), "FundamentalsLayout.2"));
        sections.add(UIName.set(new CompanyDetailsSectionPanel(cd, trefisModel), "FundamentalsLayout.3"));
        sections.add(UIName.set(new WhatDrivesTheStockSectionPanel(cd, trefisModel), "FundamentalsLayout.11"));

        return sections;
    }

}
