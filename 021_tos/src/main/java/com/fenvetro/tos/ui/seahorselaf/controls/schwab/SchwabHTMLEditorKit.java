/*
 * HTML editor kit whose view factory replaces each paragraph view with one that adds a gap between
 * lines, sized as a ratio of each line's height. Layout pushes every line after the first further
 * down, and the size requirements grow by matching amounts, so the paragraph asks for the height
 * it actually uses. A ratio of 0 keeps the standard layout in both places.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ParagraphView;

/**
 * Customized {@link HTMLEditorKit} that produces Schwab-style text layout among other HTML features like
 * paragraph in the text block
 *
 * Allows to adjust vertical spacing between lines in the case of multiline text
 */
public class SchwabHTMLEditorKit extends HTMLEditorKit {

    private static final long serialVersionUID = -8661434075856249002L;

    private final float lineSpacingRatio;
    /**
     * The superclass builds each view first; only a ParagraphView result, including any subclass,
     * is replaced, so other elements keep their standard views.
     */
    private final ViewFactory viewFactory = new HTMLFactory() {
        @Override
        public View create(Element elem) {
            View view = super.create(elem);
            if (view instanceof ParagraphView) {
                return new SchwabParagraphView(elem);
            } else {
                return view;
            }
        }
    };

    public SchwabHTMLEditorKit(float lineSpacingRatio) {
        this.lineSpacingRatio = lineSpacingRatio;
    }

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    /**
     * Inner rather than static, so it reads the enclosing kit's lineSpacingRatio.
     */
    private class SchwabParagraphView extends ParagraphView {

        public SchwabParagraphView(Element elem) {
            super(elem);
        }

        @Override
        protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            // The superclass fills offsets and spans first; only the offsets are rewritten
            // afterwards, and the spans stay as computed.
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);

            if (lineSpacingRatio == 0f) {
                return;
            }

            for (int i = 1; i < offsets.length; i++) {
                int diff = Math.round((lineSpacingRatio + 1) * spans[i - 1]);
                offsets[i] = (int) Math.min((long) offsets[i - 1] + diff, Integer.MAX_VALUE);
            }
        }

        @Override
        protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
            SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);

            if (lineSpacingRatio == 0f) {
                return req;
            }

            // An extra gap is added after every row except the last, matching the n − 1 gaps the
            // layout inserts; with ratio 0.25 a 16-pixel row adds 4.
            int n = getViewCount();
            for (int i = 0; i < n - 1; i++) {
                View v = getView(i);
                req.minimum += Math.round(lineSpacingRatio * v.getMinimumSpan(axis));
                req.preferred += Math.round(lineSpacingRatio * v.getPreferredSpan(axis));
                req.maximum += Math.round(lineSpacingRatio * v.getMaximumSpan(axis));
            }

            return req;
        }
    }
}
