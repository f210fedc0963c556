/*
 * Builds the positions section when subgroups mode is off. No subgroups are used, so the whole
 * account goes into one section for the undefined subgroup. The section's components are just that
 * section's drop-downs.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The factory creates section from account positions,
 * in situation, when positions subgroups mode set to OFF.
 */
public class SectionFactoryOnSubgroupsModeOff extends AbstractPositionsSectionFactory {

    public SectionFactoryOnSubgroupsModeOff(ContextDescriptor cd, Account account, SubgroupUiCache cache) {
        super(cd, account, cache);
    }

    @Override
    public PositionsSection create() {
        // no subgroups, so undefined
        PositionsSubgroupSection section = createSectionForUndefinedSubgroup(account);
        // Wraps the single section so PositionsSection gets the same list shape it receives in the
        // subgroup modes.
        List<PositionsSubgroupSection> singletonSection = Collections.singletonList(section);
        List<Component> components = createSectionComponents(section);
        return new PositionsSection(singletonSection, components);
    }

    /**
     * Copies the drop-downs into a new mutable list, so callers can add components without
     * touching the section's own collection.
     */
    protected static List<Component> createSectionComponents(PositionsSubgroupSection section) {
        List<Component> components = new ArrayList<>();
        components.addAll(section.getDropDowns());
        return components;
    }
}
