package com.fenvetro.tos.ui.user.util.flexgrid;

/**
 * Recurses into splits and ignores leaves and dividers; subclasses override only the kinds they
 * need.
 */
public class ModelVisitorBase implements ModelVisitor {

    @Override
    public void visitDivider(Divider d) {
        // do nothing
    }

    @Override
    public void visitLeaf(Leaf l) {
        // do nothing
    }

    @Override
    public void visitSplit(Split s) {
        // by default, simply visit all children
        for (ModelNode modelNode : s.children()) {
            modelNode.accept(this);
        }
    }
}
