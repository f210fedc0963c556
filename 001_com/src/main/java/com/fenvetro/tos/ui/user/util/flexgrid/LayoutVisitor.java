/*
 * Callbacks that lay out each kind of grid tree node within a container rectangle.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

import java.awt.Rectangle;

public interface LayoutVisitor {
    void layoutLeaf(Leaf l, FlexGridPane container, Rectangle bounds);
    void layoutSplit(Split s, FlexGridPane container, Rectangle bounds);
    void layoutDivider(Divider d, FlexGridPane container, Rectangle bounds);
}
