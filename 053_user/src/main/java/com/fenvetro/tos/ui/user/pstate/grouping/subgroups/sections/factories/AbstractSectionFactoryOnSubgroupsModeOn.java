/*
 * Template for subgroups-mode factories that work on one account. getSubgroups supplies the
 * subgroups, createSectionForSubgroup builds a section for each, and two abstract hooks turn the
 * kept sections into components and then into the final PositionsSection. An unallocated subgroup
 * with no panels is dropped. If nothing remains, the result is PositionsSection.EMPTY.
 * createSectionComponentsWithDropDown gives subclasses one cached dropdown panel per section.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.factories;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.SubgroupUiCache;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.factories.SubgroupControlMenuFactory;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSection;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections.PositionsSubgroupSection;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractSectionFactoryOnSubgroupsModeOn extends AbstractPositionsSectionFactory {

    protected AbstractSectionFactoryOnSubgroupsModeOn(ContextDescriptor cd, Account account, SubgroupUiCache cache) {
        super(cd, account, cache);
    }

    protected PositionsSection createForSingleAccount() {
        Collection<PositionsSubgroup> subgroups = getSubgroups();
        List<PositionsSubgroupSection> individualSections = createSectionForEachSubgroup(subgroups);
        return aggregateIndividualSections(individualSections);
    }

    private List<PositionsSubgroupSection> createSectionForEachSubgroup(Collection<PositionsSubgroup> subgroups) {
        // Keeps the order of getSubgroups, and that order decides which section counts as first
        // and which as last.
        List<PositionsSubgroupSection> subgroupToSection = new ArrayList<>(subgroups.size());
        for (PositionsSubgroup subgroup: subgroups) {
            PositionsSubgroupSection section = createSectionForSubgroup(subgroup);
            // Only empty unallocated sections are left out; sections for other subgroups stay even
            // when they have no panels.
            if (!isUnallocatedAndEmpty(section)) {
                subgroupToSection.add(section);
            }
        }
        return subgroupToSection;
    }

    private PositionsSection aggregateIndividualSections(List<PositionsSubgroupSection> individualSections) {
        // Components are built before the emptiness check, so the component hook runs even for
        // sections that end up returned as EMPTY; with no sections the loop does nothing.
        List<Component> sectionsInfo = createComponentsForEachSection(individualSections);
        if (isEmptyAccount(individualSections)) {
            return PositionsSection.EMPTY;
        }
        return aggregateIndividualSections(individualSections, sectionsInfo);
    }

    private List<Component> createComponentsForEachSection(List<PositionsSubgroupSection> sections) {
        List<Component> sectionsInfo = new ArrayList<>();
        for (PositionsSubgroupSection section: sections) {
            sectionsInfo.addAll(createComponentsForSection(section, sections));
        }
        return sectionsInfo;
    }

    private List<Component> createComponentsForSection(
        PositionsSubgroupSection section, List<PositionsSubgroupSection> allSections
    ) {
        PositionsSubgroup subgroup = section.getSubgroup();
        // First and last are found by identity of the subgroup object. Example: for sections A, B,
        // C, A is first, C is last and B is neither; a single section is both first and last.
        boolean first = allSections.get(0).getSubgroup() == subgroup;
        boolean last = allSections.get(allSections.size() - 1).getSubgroup() == subgroup;
        return createComponentsForSection(subgroup, section, first, last);
    }

    /**
     * Empty means no sections, or exactly one section that is unallocated and has no panels; two
     * or more sections never count as empty.
     */
    private static boolean isEmptyAccount(List<PositionsSubgroupSection> sections) {
        if (sections.isEmpty()) {
            return true;
        }
        if (sections.size() > 1) {
            return false;
        }
        PositionsSubgroupSection section = sections.get(0);
        return PositionsSubgroup.isUnallocated(section.getSubgroup()) && section.isEmpty();
    }

    protected List<Component> createSectionComponentsWithDropDown(
        PositionsSubgroupSection section, Account account, SubgroupControlMenuFactory factory
    ) {
        List<Component> components = new ArrayList<>();
        String title = section.getTitle();
        PositionsSubgroup subgroup = section.getSubgroup();
        // One panel from the cache, built from the title, subgroup, account, section panels and
        // menu factory, is the section's only component.
        components.add(cache.getSubgroupDropDownPanel(title, subgroup, account, section.getDropDowns(), factory));
        return components;
    }

    private static boolean isUnallocatedAndEmpty(PositionsSubgroupSection section) {
        boolean isEmpty = section.isEmpty();
        boolean isUnallocated = PositionsSubgroup.isUnallocated(section.getSubgroup());
        return isUnallocated && isEmpty;
    }

    protected abstract PositionsSubgroupSection createSectionForSubgroup(PositionsSubgroup subgroup);

    protected abstract List<Component> createComponentsForSection(
        PositionsSubgroup subgroup, PositionsSubgroupSection section, boolean first, boolean last
    );

    protected abstract PositionsSection aggregateIndividualSections(
        List<PositionsSubgroupSection> individualSections, List<Component> sectionsInfo
    );

    protected abstract Collection<PositionsSubgroup> getSubgroups();
}
