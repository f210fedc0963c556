/*
 * Finds every definition name that takes part in a dependency cycle, using Tarjan's strongly
 * connected components algorithm over DependencyNode graphs. process starts a depth-first
 * strongConnect from each node whose index is still -1. Each visit stamps index and lowLink from
 * the shared counter and pushes the node on dependencyStack. When a root's lowLink equals its
 * index, its component is popped. A component with several nodes, or a single node that depends on
 * itself, goes into recs, a case-insensitive sorted set.
 */
package com.fenvetro.tos.thinkscript.script;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public class TarjanAlgorithm {
    private final Map<String, DependencyNode> defs;
    private final Set<String> recs = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Stack<DependencyNode> dependencyStack = new Stack<>();
    private int index = 0;

    public TarjanAlgorithm(Map<String, DependencyNode> defs) {
        this.defs = defs;
    }

    public Set<String> process() {
        for (DependencyNode v : defs.values()) {
            if (v.index == -1) {
                strongConnect(v);
            }
        }
        return recs;
    }

    private void strongConnect(DependencyNode v) {
        v.index = index;
        v.lowLink = index;
        index++;
        dependencyStack.push(v);
        // Neighbours are read from the map's node for v's name, not from v itself.
        for (DependencyNode w : defs.get(v.name).dependsOn) {
            if (w == null) {
                continue;
            }
            if (w.index == -1) {
                strongConnect(w);
                v.lowLink = Math.min(v.lowLink, w.lowLink);
            } else if (dependencyStack.contains(w)) {
                v.lowLink = Math.min(v.lowLink, w.index);
            }
        }
        // Non-root nodes leave this list empty, so nothing is added for them. For A->B and B->A, B
        // takes lowLink 0 from A, so only A is a root and it pops [B, A].
        List<String> component = new ArrayList<>();  // new strong component
        if (v.lowLink == v.index) {
            DependencyNode w;
            do {
                w = dependencyStack.pop();
                component.add(w.name);
            } while (w != v);
        }
        if (component.size() == 1 && isSelfReference(component.get(0)) || component.size() > 1) {
            recs.addAll(component);
        }
    }

    private boolean isSelfReference(String v) {
        for (DependencyNode d : defs.get(v).dependsOn) {
            if (d.name.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nodes are equal by name ignoring case, so dependsOn collapses names that differ only in
     * case.
     */
    public static class DependencyNode {
        final String name;
        private final Set<DependencyNode> dependsOn = new HashSet<> ();
        private int index = -1;
        int lowLink = -1;

        public DependencyNode(String name) {
            this.name = name;
        }

        public void addEntry(DependencyNode dependencyNode) {
            if (dependencyNode == null) {
                return;
            }
            dependsOn.add(dependencyNode);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int hashCode() {
            return name.toLowerCase().hashCode();
        }

        @Override
        public boolean equals(Object aNode) {
            if (this == aNode) {
                return true;
            } else if (aNode == null || getClass() != aNode.getClass()) {
                return false;
            } else {
                return name.equalsIgnoreCase(((DependencyNode) aNode).name);
            }
        }
    }
}
