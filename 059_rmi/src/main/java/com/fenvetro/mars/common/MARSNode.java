package com.fenvetro.mars.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A node of the process's monitoring tree: a named value that monitoring reads, with child nodes
 * under it. Nodes are made on first use and kept. Thread-safe.
 */
public class MARSNode {
    private static final MARSNode ROOT = new MARSNode("");

    private final String name;
    private final Map<String, MARSNode> children = new ConcurrentHashMap<>();
    private volatile String value = "";

    private MARSNode(String name) {
        this.name = name;
    }

    public static MARSNode getRoot() {
        return ROOT;
    }

    /**
     * Returns the child node of the name, made when there is none.
     */
    public MARSNode subNode(String childName) {
        return children.computeIfAbsent(childName,
            n -> new MARSNode(name.isEmpty() ? n : name + "." + n));
    }

    public void setIntValue(int value) {
        this.value = Integer.toString(value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
