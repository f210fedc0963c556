/*
 * Builds a tree of list names in which each node keeps its children unique by exact name. addChild
 * returns either the existing child or a new one, so callers can chain it to walk down the tree.
 * getChildren returns a name-sorted copy and leaves the stored insertion order unchanged.
 */
package com.fenvetro.tos.gics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A container of hierarchy of GICS lists names, first-level node is "All Industry" name
 */
public class GICSNames implements Serializable {
    private static final long serialVersionUID = 20181120L;

    private final String name;
    private final List<GICSNames> children = new ArrayList<>();

    public GICSNames(@NotNull String newName) {
        // Blank and whitespace-only names are rejected, but an accepted name is stored with its
        // original spacing.
        if (newName.trim().isEmpty()) {
            throw new IllegalArgumentException("No name");
        }
        this.name = newName;
    }

    /**
     * Adding the same name twice returns the same node both times instead of creating a sibling
     * duplicate.
     */
    public GICSNames addChild(@NotNull String addName) {
        GICSNames childNode = children.stream()
            .filter(child -> addName.equals(child.getName()))
            .findFirst()
            .orElse(null);
        if (childNode == null) {
            childNode = new GICSNames(addName);
            children.add(childNode);
        }
        return childNode;
    }

    /**
     * Gets name of the list
     * @return name
     */
    public @NotNull String getName() {
        return name;
    }

    public @NotNull List<GICSNames> getChildren() {
        List<GICSNames> result = new ArrayList<>(children);
        result.sort(Comparator.comparing(GICSNames::getName));
        return result;
    }
}
