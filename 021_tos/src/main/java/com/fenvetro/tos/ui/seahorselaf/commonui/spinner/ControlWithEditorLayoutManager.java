/*
 * Lays out up to three components in one horizontal row: a left component, an editor and a right
 * component, each remembered by the layout name it was added under. Left and right keep their
 * preferred widths at the two edges, and the editor stretches across the space between them.
 * Minimum size equals preferred size, and the height always comes from the fixed prefHeight rather
 * than from the children.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out an optional left component, an editor and an optional right component in a row.
 */
public class ControlWithEditorLayoutManager implements LayoutManager {
    public enum Mode {
        LEFT("Left"), EDITOR("Editor"), RIGHT("Right");

        private final String layoutName;

        Mode(String layoutName) {
            this.layoutName = layoutName;
        }

        public String getLayoutName() {
            return layoutName;
        }
    }

    private final int gap;
    private final int editorHgap;
    private final int prefHeight;

    private Component left;
    private Component editor;
    private Component right;

    public ControlWithEditorLayoutManager(int gap, int editorHgap, int prefHeight) {
        this.gap = gap;
        this.editorHgap = editorHgap;
        this.prefHeight = prefHeight;
    }

    /**
     * Only the three Mode names are accepted, and any other name, null included, throws. Adding a
     * second component under the same name replaces the stored reference, so this manager stops
     * positioning the earlier one.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
        if (Mode.LEFT.getLayoutName().equals(name)) {
            left = comp;
        } else if (Mode.RIGHT.getLayoutName().equals(name)) {
            right = comp;
        } else if (Mode.EDITOR.getLayoutName().equals(name)) {
            editor = comp;
        } else {
            throw new IllegalStateException("Unexpected name");
        }
    }

    /**
     * A component that is in none of the three slots is ignored.
     */
    @Override
    public void removeLayoutComponent(Component comp) {
        if (left == comp) {
            left = null;
        } else if (right == comp) {
            right = null;
        } else if (editor == comp) {
            editor = null;
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int w = 0;
            // lastGap is the space before the right component: gap when no editor is shown, and
            // editorHgap after a visible editor. Example with gap 2, editorHgap 4 and widths 10,
            // 50 and 20: 2+10 + 4+50 + 4+20 = 90, plus the trailing gap gives 92. Without the
            // editor it is 2+10 + 2+20 + 2 = 36.
            int lastGap = gap;
            if (left != null && left.isVisible()) {
                w += gap + left.getPreferredSize().width;
            }
            if (editor != null && editor.isVisible()) {
                lastGap = editorHgap;
                w += editorHgap + editor.getPreferredSize().width;
            }
            if (right != null && right.isVisible()) {
                w += lastGap + right.getPreferredSize().width;
            }

            // An empty row gets no trailing gap, so with nothing visible only the insets count.
            if (w != 0) w += gap;

            Insets insets = parent.getInsets();
            w += insets.left + insets.right;

            int h = prefHeight;
            h += insets.top + insets.bottom;

            return new Dimension(w, h);
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int x = insets.left + gap;
            int y = insets.top + gap;
            int w = parent.getWidth() - x - insets.right - gap;
            int h = parent.getHeight() - y - insets.bottom - gap;

            // The editor starts with editorHgap on both sides of the inner width and then gives up
            // the widths of the visible left and right components. Example with width 100, no
            // insets, gap 2, editorHgap 4, left 10 and right 20: left spans 2..12, the editor
            // spans 16..74 and right spans 78..98.
            int editorx = x + editorHgap;
            int editorw = w - editorHgap * 2;

            if (left != null && left.isVisible()) {
                int leftw = left.getPreferredSize().width;
                left.setBounds(x, y, leftw, h);
                editorx += leftw;
                editorw -= leftw;
            }
            if (right != null && right.isVisible()) {
                int rightw = right.getPreferredSize().width;
                right.setBounds(x + w - rightw, y, rightw, h);
                editorw -= rightw;
            }
            if (editor != null && editor.isVisible()) {
                editor.setBounds(editorx, y, editorw, h);
            }
        }
    }
}
