package com.fenvetro.tos.analytics.stats.qd.data;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Stats tree node.
 *
 * <p>
 * Use {@link StatsNode} for convenient modifiable construction or {@link #from(StatsNode, Duration)} method for
 * converting from mutable source.
 *
 * <p>
 * Information in {@code descendantCounts} is valid only if {@code node} is constructed with full access to all
 * its descendants. If only a part of descendants were passed, then {@code descendantCounts} is undefined.
 */
@Immutable
public class ImmutableStatsNode {

    /**
     * Comparator that is used to order tree by node type and name (in this order of priority).
     */
    public static final Comparator<ImmutableStatsNode> NODE_COMPARATOR =
            Comparator.comparing(ImmutableStatsNode::getType)
                    .thenComparing(ImmutableStatsNode::getName);

    private final String name;
    private final StatsNodeType type;
    private final ImmutableMeasure measure;

    /**
     * Children of this node
     */
    private final List<ImmutableStatsNode> children;

    /**
     * Numbers of types of subtree of this node.
     * Not null
     */
    private final Map<StatsNodeType, Integer> descendantCounts;

    public ImmutableStatsNode(String name, StatsNodeType type, ImmutableMeasure measure,
                              Collection<ImmutableStatsNode> childrenSource,
                              Map<StatsNodeType, Integer> descendantCounts)
    {
        this(name, type, measure, childrenSource, descendantCounts, true);
    }

    /**
     * @param sortChildren if true, children will be ordered by default {@link #NODE_COMPARATOR} {@code (type, name)}
     */
    public ImmutableStatsNode(String name, StatsNodeType type, ImmutableMeasure measure,
                              Collection<ImmutableStatsNode> childrenSource,
                              Map<StatsNodeType, Integer> descendantCounts,
                              boolean sortChildren)
    {
        this.name = name;
        this.type = type;
        this.measure = measure;
        // An empty map stays the shared empty map; copying an empty map that is not an EnumMap
        // with the EnumMap constructor would throw.
        this.descendantCounts = ((descendantCounts.isEmpty()) ? Collections.emptyMap() : new EnumMap<>(descendantCounts));

        // The children are copied, so later changes to childrenSource do not reach this node.
        if (childrenSource.isEmpty()) {
            this.children = Collections.emptyList();
        } else {
            this.children = new ArrayList<>(childrenSource);
            if (sortChildren) {
                this.children.sort(NODE_COMPARATOR);
            }
        }
    }

    /**
     * Creates immutable node from {@code source}.
     *
     * @param source mutable stats tree root (node)
     */
    public static ImmutableStatsNode from(StatsNode source, Duration duration) {
        return createNodeRecursively(source, duration);
    }

    /**
     * A leaf takes its measure from the source node. An inner node's measure is rebuilt only from
     * its children, so counts or custom data recorded directly on an inner StatsNode are not
     * carried over.
     */
    private static ImmutableStatsNode createNodeRecursively(StatsNode source, Duration duration) {
        Map<String, StatsNode> children = source.getChildren();

        if (children.isEmpty()) { // leaf - cheap build
            ImmutableMeasure immutableMeasure = ImmutableMeasure.from(source.getMeasure(), duration);

            return new ImmutableStatsNode(
                    source.getName(), source.getType(),
                    immutableMeasure,
                    Collections.emptyList(),
                    Collections.emptyMap()
            );
        }

        List<ImmutableStatsNode> immutableChildren = new ArrayList<>();
        // Sums the children's raw count and volume, not their rates; rates are computed once for
        // this node below. Example: child volumes 3 and 5 over 2 s give the parent 8/2 = 4, not 1
        // + 2.
        Measure measure = new Measure();
        Map<StatsNodeType, IntAdder> descendantAdders = new EnumMap<>(StatsNodeType.class);

        for (StatsNode child : children.values()) {
            ImmutableStatsNode immutableChild = createNodeRecursively(child, duration);

            // add to immutable children
            immutableChildren.add(immutableChild);

            // aggregate child into parent measure
            measure.addData(immutableChild.getMeasure());

            // count child
            countChildWithDescendants(descendantAdders, immutableChild);
        }

        ImmutableMeasure immutableMeasure = ImmutableMeasure.from(measure, duration);
        Map<StatsNodeType, Integer> descendantCounts = convertAddersToCounts(descendantAdders);

        return new ImmutableStatsNode(
                source.getName(), source.getType(),
                immutableMeasure,
                immutableChildren,
                descendantCounts
        );
    }

    /**
     * Adds one for the child itself plus every count from its subtree. Example: a TOPIC child with
     * {SYMBOL=3} adds TOPIC+1 and SYMBOL+3. A leaf adds only itself.
     */
    private static void countChildWithDescendants(Map<StatsNodeType, IntAdder> resultAdders, ImmutableStatsNode child) {
        // count child
        IntAdder intAdder = resultAdders.computeIfAbsent(child.getType(), k -> new IntAdder());
        intAdder.add(1);

        Map<StatsNodeType, Integer> childDescendantCounts = child.getDescendantCounts();

        // merge counts of child subtree
        for (Map.Entry<StatsNodeType, Integer> entry : childDescendantCounts.entrySet()) {
            IntAdder adder = resultAdders.computeIfAbsent(entry.getKey(), k -> new IntAdder());
            adder.add(entry.getValue());
        }
    }

    /**
     * Empty adders give the shared empty map, which the constructor keeps without copying.
     */
    private static Map<StatsNodeType, Integer> convertAddersToCounts(Map<StatsNodeType, IntAdder> adders) {
        if (adders.isEmpty())
            return Collections.emptyMap();

        Map<StatsNodeType, Integer> integers = new EnumMap<>(StatsNodeType.class);
        for (Map.Entry<StatsNodeType, IntAdder> entry : adders.entrySet()) {
            integers.put(entry.getKey(), entry.getValue().getSum());
        }
        return integers;
    }

    public String getName() {
        return name;
    }

    public StatsNodeType getType() {
        return type;
    }

    public ImmutableMeasure getMeasure() {
        return measure;
    }

    /**
     * @return Children of this node. Unmodifiable list view.
     * Order depends on flag {@code sortChildren} of {@link #ImmutableStatsNode(String, StatsNodeType, ImmutableMeasure,
     * Collection, Map, boolean) constructor}.
     */
    public List<ImmutableStatsNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * @return modifiable copy of the descendant counts
     * @see #descendantCounts
     */
    public EnumMap<StatsNodeType, Integer> getDescendantCounts() {
        // A fresh copy on every call, so callers may modify it. The empty case uses the Class
        // constructor because copying an empty non-EnumMap throws.
        return descendantCounts.isEmpty() ? new EnumMap<>(StatsNodeType.class) : new EnumMap<>(descendantCounts);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImmutableStatsNode that = (ImmutableStatsNode) o;
        // Children are compared in order, so the same children in a different order are unequal
        // when sortChildren was false.
        return name.equals(that.name) &&
                type == that.type &&
                measure.equals(that.measure) &&
                children.equals(that.children) &&
                descendantCounts.equals(that.descendantCounts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, measure, children, descendantCounts);
    }

    @Override
    public String toString() {
        return "{" +
                "name=" + name +
                ", type=" + type +
                ", measure=" + measure +
                ", children.size=" + children.size() +
                ", descendantCounts=" + descendantCounts +
                '}';
    }

    /**
     * A plain int counter used within a single build; overflowing sums wrap around.
     */
    private static class IntAdder {
        private int sum;

        public void add(int addend) {
            this.sum += addend;
        }

        public int getSum() {
            return sum;
        }
    }
}
