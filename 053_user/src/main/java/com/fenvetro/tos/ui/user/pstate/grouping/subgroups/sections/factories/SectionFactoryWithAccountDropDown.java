/*
 * Builds the same per-subgroup sections as its parent, but it does not return their components
 * directly. It passes them to the cache, which returns a single account drop-down panel, and that
 * panel becomes the only component of the resulting section.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

/**
 * It is similar to SectionFactoryOnSubgroupsModeOn, but it additionally contains account drop down panel
 */
public class SectionFactoryWithAccountDropDown extends SectionFactoryOnSubgroupsModeOn {

    public SectionFactoryWithAccountDropDown(ContextDescriptor cd, Account account, SubgroupUiCache cache) {
        super(cd, account, cache);
    }

    @Override
    public PositionsSection aggregateIndividualSections(List<PositionsSubgroupSection> sections, List<Component> components) {
        // The panel comes from the cache, keyed by this factory's account, and receives every
        // per-section component collected so far.
        Component accountDropDownPanel = cache.getAccountDropDownPanel(account, components);
        return new PositionsSection(sections, Collections.<Component>singletonList(accountDropDownPanel));
    }
}
