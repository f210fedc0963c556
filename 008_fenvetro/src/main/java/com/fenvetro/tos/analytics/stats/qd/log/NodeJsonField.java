/*
 * Holds one node's type and name and writes them as a single JSON member, "id":"name", where id
 * comes from the node type. It is used both for real nodes and for star group fields such as
 * "*(3)". Equality and hash use both parts.
 */
package com.fenvetro.tos.analytics.stats.qd.log;

import com.fenvetro.tos.analytics.stats.qd.data.ImmutableStatsNode;
import com.fenvetro.tos.analytics.stats.qd.data.StatsNodeType;

import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NonNls;

/**
 *         Class representing field of JSON object: "type":"name".
 */
@Immutable
public class NodeJsonField {
    /**
     * Group-size marker: formatting 3 gives "*(3)", which takes the place of a name when a line
     * summarizes a group.
     */
    @NonNls public static final String ALL_FORMAT = "*(%s)";

    public final StatsNodeType nodeType;
    public final String nodeName;

    public NodeJsonField(ImmutableStatsNode node) {
        this(node.getType(), node.getName());
    }

    public NodeJsonField(StatsNodeType nodeType, String nodeName) {
        this.nodeType = nodeType;
        this.nodeName = nodeName;
    }

    public void appendJsonFieldValue(StringBuilder sb) {
        sb.append('"').append(nodeType.getId());
        // The name is appended as it is, without any escaping.
        sb.append("\":\"").append(nodeName).append('"');
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NodeJsonField that = (NodeJsonField) o;

        return nodeType == that.nodeType && nodeName.equals(that.nodeName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeType, nodeName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendJsonFieldValue(sb);
        return sb.toString();
    }
}
