/*
 * Root of a tree of actions: it has no action and no parent.
 */
package com.fenvetro.tos.thinkscript.script.tree;

public class RootNode extends TreeNode{
    public RootNode() {
        super(null, null);
    }

    @Override
    public String toString() {
        return "->root";
    }
}
