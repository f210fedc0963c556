/*
 * Pairs a list of subgroup sections with the Swing components built for them. The constructor
 * wraps both given lists in unmodifiable views, so callers cannot change them through this object,
 * though later changes to the original lists still show through.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.sections;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a collection of {@link PositionsSubgroupSection} and
 * corresponding UI elements.
 */
public class PositionsSection {

    /**
     * Shared empty instance that factories return when there is nothing to show. Its lists are
     * empty and unmodifiable, so one instance can be handed out every time.
     */
    public static final PositionsSection EMPTY = new PositionsSection(
        Collections.emptyList(), Collections.emptyList()
    );

    private final List<PositionsSubgroupSection> sections;
    private final List<Component> components;

    public PositionsSection(
        @NotNull List<PositionsSubgroupSection> sections,
        @NotNull List<Component> components
    ) {
        this.sections = Collections.unmodifiableList(sections);
        this.components = Collections.unmodifiableList(components);
    }

    public List<PositionsSubgroupSection> getSubgroupSections() {
        return sections;
    }

    public List<Component> getComponents() {
        return components;
    }

}
