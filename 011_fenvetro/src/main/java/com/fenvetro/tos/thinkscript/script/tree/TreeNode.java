/*
 * Builds a tree of actions and prints it as indented text. Each node keeps its children in
 * insertion order. Each node also points back to its parent. addChild and replaceChild keep those
 * two links in step. print walks the tree depth first and indents two spaces for each level.
 */
package com.fenvetro.tos.thinkscript.script.tree;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.IContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TreeNode {
    public static final boolean LOG_TREE = false;
    private static final Logging log = Logging.getLogging(TreeNode.class);
    public List<TreeNode> children;
    @Nullable
    public TreeNode parent;
    public final IContext.Action action;

    public TreeNode(IContext.Action action, TreeNode parent) {
        children = new ArrayList<>(3);
        this.action = action;
        this.parent = parent;
    }

    /**
     * The child must currently be in this list, or remove(-1) throws IndexOutOfBoundsException
     * before anything changes. The replacements take the child's slot, in order: children [a,b,c]
     * with b replaced by [x,y] become [a,x,y,c]. Each replacement is reparented to this node and
     * the old child loses its parent.
     */
    public void replaceChild(TreeNode child, Collection<? extends TreeNode> replacement) {
        int index = this.children.indexOf(child);
        this.children.remove(index);
        this.children.addAll(index, replacement);
        for( TreeNode node : replacement)
            node.parent = this;
        child.parent = null;
    }

    public void addChild(TreeNode child) {
        this.children.add(child);
        child.parent = this;
    }

    public StringBuilder print(StringBuilder builder) {
        appendTo(builder, "");
        return builder;
    }

    /**
     * Writes this node, then each child subtree with two more spaces of indent. A root with child
     * A holding B gives "->root", "  ->A", "    ->B" on three lines.
     */
    private StringBuilder appendTo(StringBuilder builder, final String prefix) {
        builder.append(prefix).append(toString()).append('\n');
        final String subPrefix = prefix + "  ";
        for (TreeNode node : children)
            node.appendTo(builder, subPrefix);
        return builder;
    }

    @Override
    public String toString() {
        return "->" + action;
    }
}
