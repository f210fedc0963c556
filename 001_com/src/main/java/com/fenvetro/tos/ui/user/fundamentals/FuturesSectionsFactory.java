/*
 * Supplies the sections shown for a futures symbol: a futures overview panel followed by a
 * contract profile panel, both built on the same context descriptor.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.contractprofile.ContractProfileSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.futures.FuturesOverviewSectionPanel;

import java.util.Arrays;
import java.util.List;

class FuturesSectionsFactory implements SectionsFactory {

    @Override
    public List<AbstractSectionPanel> createSections(ContextDescriptor cd) {
        // Arrays.asList gives a fixed-size list in this order, so callers cannot add or remove
        // sections.
        return Arrays.asList(
            new FuturesOverviewSectionPanel(cd),
            new ContractProfileSectionPanel(cd));
    }

}
