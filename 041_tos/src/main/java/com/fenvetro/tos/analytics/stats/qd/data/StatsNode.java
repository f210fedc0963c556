/*
 * Mutable tree node that keeps a name, a type, its own Measure and children keyed by name. Trees
 * are grown downward through computeChildIfAbsent and read by ImmutableStatsNode.from, which walks
 * getChildren recursively.
 */
package com.fenvetro.tos.analytics.stats.qd.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable stats tree node
 */
public class StatsNode {
    private static final String NULL_NAME = "(null)";

    private final String name;
    private final StatsNodeType type;

    private final Measure measure = new Measure();

    private Map<String, StatsNode> children = Collections.emptyMap();

    public StatsNode(@Nullable String name, StatsNodeType type) {
        // A null name is stored as "(null)", so it shares a key with a child literally named
        // "(null)".
        this.name = name != null ? name : NULL_NAME;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public StatsNodeType getType() {
        return type;
    }

    public Measure getMeasure() {
        return measure;
    }

    /**
     * @return unmodifiable view of map
     */
    public Map<String, StatsNode> getChildren() {
        return Collections.unmodifiableMap(children);
    }

    /**
     * Sets children for this node. Should only be used in Root assigning.
     */
    public void setChildren(Map<String, StatsNode> children) {
        // The map is copied, but the child StatsNode objects are shared with the caller.
        this.children = new HashMap<>(children);
    }

    public StatsNode computeChildIfAbsent(@Nullable String childName, StatsNodeType childType) {
        if (childName == null) {
            childName = NULL_NAME;
        }

        Function<String, StatsNode> createChildFunction = k -> new StatsNode(k, childType);

        initLazyChildren();
        // If a child with this name already exists, it is returned with its original type, and
        // childType is ignored.
        return children.computeIfAbsent(childName, createChildFunction);
    }

    private void initLazyChildren() {
        if (children.isEmpty()) {
            children = new HashMap<>();
        }
    }

    @Override
    public String toString() {
        return "{" +
                "name=" + name +
                ", type=" + type +
                ", measure=" + measure +
                ", children.size=" + children.size() +
                '}';
    }
}
