/*
 * The kit hands out one factory that replaces the standard HTML factory's inline views and
 * paragraph views with subclasses. Both subclasses report a zero minimum width along the x axis,
 * and the inline view also allows a break at any position, so content can always be laid out in
 * the width it is given.
 */
package com.fenvetro.tos.ui.controls.editorkit;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.ParagraphView;

/**
 * An HTML editor kit that wraps text at any character when a word is wider than the pane, so that
 * long words (links, for example) never widen the pane.
 */
public class TosHTMLEditorKit extends HTMLEditorKit {

    private final ViewFactory viewFactory = new HTMLFactory() {
        @Override
        public View create(Element elem) {
            View view = super.create(elem);
            // The type of view the HTML factory builds decides the swap; other elements keep the
            // factory's own view.
            if (view instanceof InlineView)
                return new BreakingInlineView(elem);
            if (view instanceof ParagraphView)
                return new ShrinkingParagraphView(elem);
            return view;
        }
    };

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    private static class BreakingInlineView extends InlineView {
        BreakingInlineView(Element elem) {
            super(elem);
        }

        @Override
        public int getBreakWeight(int axis, float pos, float len) {
            // A good break at every x position lets a line break inside a word, not only at
            // spaces.
            return axis == View.X_AXIS ? GoodBreakWeight : super.getBreakWeight(axis, pos, len);
        }

        @Override
        public float getMinimumSpan(int axis) {
            return axis == View.X_AXIS ? 0 : super.getMinimumSpan(axis);
        }
    }

    private static class ShrinkingParagraphView extends ParagraphView {
        ShrinkingParagraphView(Element elem) {
            super(elem);
        }

        @Override
        public float getMinimumSpan(int axis) {
            // Zero lets the parent make a paragraph narrower than its widest word.
            return axis == View.X_AXIS ? 0 : super.getMinimumSpan(axis);
        }
    }
}
