/*
 * Turns each stats package into log lines: a format header once per output, a period header per
 * package, and then one JSON line for each node of the package's tree, walked depth first. Each
 * line carries the path of type/name fields from the root's children down to the node, plus star
 * fields that give descendant counts. The output is picked by package type. The public constructor
 * gives each type its own logger; the package-private one sends every type to one output, so the
 * format header then appears only once in total. Calls arrive one at a time when this is driven by
 * the single-threaded bus.
 */
package com.fenvetro.tos.analytics.stats.qd.log;

import com.fenvetro.tos.analytics.stats.qd.StatsListener;
import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsNode;
import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsPackage;
import com.fenvetro.tos.analytics.stats.qd.data.StatsNodeType;
import com.fenvetro.tos.analytics.stats.qd.data.StatsPackageType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NonNls;

/**
 * Class for logging various statistics in JSON notation.<br/>
 * Star "*(<group-size>)" nodes represent groups of children.
 */
@NotThreadSafe
@NonNls
public class QDClientStatsLogWriter implements StatsListener {
    private static final String[] STATS_HEADER = {
        "//Start of statistics collection",
        "//Format: {\"periodCountVolCpsVps\":[<period-start-utc>, \"last\"|\"total\", <period-duration>, <count>, <volume-bytes>, <count-per-second>, <volume-bytes-per-second>], <group-type>:<group-name>|\"*(<group-size>)\", ..., \"customData\":{...}}"
    };
    private static final String PACKAGE_HEADER = "//Data for %s period";

    /**
     * One output per package type; EnumMap keys follow enum order.
     */
    private final Map<StatsPackageType, StatsOutput> outputs = new EnumMap<>(StatsPackageType.class);

    public QDClientStatsLogWriter() {
        for (StatsPackageType type : StatsPackageType.values()) {
            outputs.put(type, new StatsOutput(type.getId()));
        }
    }

    QDClientStatsLogWriter(StatsOutput output) {
        for (StatsPackageType type : StatsPackageType.values()) {
            outputs.put(type, output);
        }
    }

    @Override
    public void statsReceived(ImmutableStatsPackage statsPackage) {
        logStatsHeader(statsPackage.getType());
        logPackageHeader(statsPackage);
        // The stack starts empty, so the root's own line has no name field for the root itself.
        processNodeRecursively(statsPackage.getRootNode(), statsPackage, new ArrayStack<>());
    }

    private void processNodeRecursively(ImmutableStatsNode node, ImmutableStatsPackage statsPackage,
        ArrayStack<NodeJsonField> nodeJsonFields)
    {
        List<ImmutableStatsNode> children = node.getChildren();
        // A leaf is logged once; an inner node is logged before its children, which gives
        // pre-order output.
        if (children.isEmpty()) {
            if (node.getType() == StatsNodeType.ROOT) {
                String allChildren = String.format(NodeJsonField.ALL_FORMAT, 0);
                // An empty root still gets one line, marked with a zero-size group of the
                // package's child type, "*(0)".
                nodeJsonFields.push(new NodeJsonField(statsPackage.getType().getChildType(), allChildren));
                logNode(node, statsPackage, nodeJsonFields);
                nodeJsonFields.pop();
            } else {
                logNode(node, statsPackage, nodeJsonFields);
            }
        } else {
            logNode(node, statsPackage, nodeJsonFields);
            for (ImmutableStatsNode child : children) {
                // Push and pop are paired around the recursive call, so the stack always holds
                // exactly the path to the current node.
                nodeJsonFields.push(new NodeJsonField(child));
                processNodeRecursively(child, statsPackage, nodeJsonFields);
                nodeJsonFields.pop();
            }
        }
    }

    private void logNode(ImmutableStatsNode node, ImmutableStatsPackage statsPackage, List<NodeJsonField> nodeJsonFields) {
        EnumMap<StatsNodeType, Integer> descendantCounts = node.getDescendantCounts();
        if (!descendantCounts.isEmpty()) {
            // The copy leaves the shared stack unchanged for sibling nodes; for example, counts
            // {X=3} add a field of type X named "*(3)" to this line only.
            nodeJsonFields = new ArrayList<>(nodeJsonFields);
            for (Map.Entry<StatsNodeType, Integer> entry : descendantCounts.entrySet()) {
                String all = String.format(NodeJsonField.ALL_FORMAT, entry.getValue());
                nodeJsonFields.add(new NodeJsonField(entry.getKey(), all));
            }
        }
        StatsJsonObject object = new StatsJsonObject(statsPackage.getPeriodType(), statsPackage.getStart(),
            statsPackage.getDuration(), node.getMeasure(), nodeJsonFields);
        StatsOutput output = outputs.get(statsPackage.getType());
        output.logData(object.toJSONString());
    }

    private void logStatsHeader(StatsPackageType type) {
        StatsOutput output = outputs.get(type);
        // The flag becomes true on the first logData call, so the header lines are written only
        // before the first package sent to that output.
        if (!output.isLoggingStarted()) {
            for (String line : STATS_HEADER) {
                output.logData(line);
            }
        }
    }

    private void logPackageHeader(ImmutableStatsPackage statsPackage) {
        StatsOutput output = outputs.get(statsPackage.getType());
        String header = String.format(PACKAGE_HEADER, statsPackage.getPeriodType().getId());
        output.logData(header);
    }

    private static class ArrayStack<E> extends ArrayList<E> {
        public void push(E e) {
            add(e);
        }

        public E pop() throws IndexOutOfBoundsException {
            // Removes the last element; popping an empty stack throws IndexOutOfBoundsException.
            return remove(size() - 1);
        }
    }
}
