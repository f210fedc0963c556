/*
 * Supplies a single overview section for symbols classified as neither ETF, stock nor futures,
 * creating a new panel for the given context on each call.
 */
package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSectionPanel;
import com.fenvetro.tos.ui.user.fundamentals.section.overview.DefaultOverviewSectionPanel;

import java.util.Collections;
import java.util.List;

/**
 * Factory for "generic" securities (neither futures nor stocks).
 */
class DefaultSectionsFactory implements SectionsFactory {

    public List<AbstractSectionPanel> createSections(ContextDescriptor cd) {
        return Collections.singletonList(new DefaultOverviewSectionPanel(cd));
    }
}
