/*
 * Callbacks for walking each kind of grid tree node.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

public interface ModelVisitor {
    void visitDivider(Divider d);
    void visitLeaf(Leaf l);
    void visitSplit(Split s);
}
