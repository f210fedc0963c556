/*
 * Extends the Swing HTML editor kit in two ways: an image in a paragraph of class "aligned" is
 * drawn beside the text instead of inline, and img attributes carrying base64 data are rendered
 * from the decoded bytes. The view factory decodes such images into ImageIcons and records them in
 * imageCache per element. AlignParagraphView reads that cache while laying out its first row, to
 * pick the icon and its alignment. Its flow strategy leaves image views out of the rows and
 * narrows and shifts rows while restHeight shows the image still extends beside them; paint then
 * draws the icon separately at the left or right edge.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.util.Base64;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.IconView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.ParagraphView;

import org.jetbrains.annotations.NonNls;

/**
 * HTMLKit which makes distance between image and text when image is aligned
 */
public class PadImgWithAlignKit extends HTMLEditorKit {
    private static final long serialVersionUID = -1693538889721935476L;

    /**
     * Returned by getViewFactory for every view this kit creates; it shares imageCache with the
     * paragraph views of the same kit.
     */
    ViewFactory defaultFactory = new StyledViewFactory();

    /**
     * Filled by the factory when it decodes an img element and read by
     * AlignFlowStrategy.layoutRow. An image that was not decoded here is never treated as aligned.
     */
    private final Map<Element, ImageIcon> imageCache = new HashMap<>();

    @NonNls
    private static final String IMG_ELEMENT_NAME = "img";

    @NonNls
    private static final String BASE64_TAG = ";base64,";

    @NonNls
    private static final String ALIGN_ATTRIBUTE_RIGHT = "right";

    @Override
    public ViewFactory getViewFactory() {
        return defaultFactory;
    }

    @NonNls
    private class StyledViewFactory extends HTMLEditorKit.HTMLFactory {
        public View create(Element elem) {
            String kind = elem.getName();
            if (kind != null) {
                // A paragraph gets the custom view only if its class is "aligned" and it has a
                // direct img child; any other paragraph falls through to the standard factory.
                if ("p".equals(kind)) {
                    Object name = elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
                    if (name != null && "aligned".equals(name)) {
                        for (int i = 0; i < elem.getElementCount(); i++) {
                            Element child = elem.getElement(i);
                            if (IMG_ELEMENT_NAME.equalsIgnoreCase(child.getName())) {
                                return new AlignParagraphView(elem);
                            }
                        }
                    }
                } else if (kind.equals(IMG_ELEMENT_NAME)) {
                    AttributeSet attributes = elem.getAttributes();
                    Enumeration<?> names = attributes.getAttributeNames();
                    // The first string attribute containing ";base64," is decoded from the text
                    // after that marker, whatever the attribute name. An img without such an
                    // attribute falls through to the standard view.
                    while (names.hasMoreElements()) {
                        Object attributeName = names.nextElement();
                        Object attribute = attributes.getAttribute(attributeName);
                        if (attribute instanceof String) {
                            String attrValue = (String)attribute;
                            String tag = BASE64_TAG;
                            int ndx = attrValue.indexOf(tag);
                            if (ndx != -1) {
                                final ImageIcon icon = new ImageIcon(Base64.DEFAULT.decode(attrValue.substring(ndx + tag.length())));
                                imageCache.put(elem, icon);
                                // The anonymous view returns the decoded image instead of loading
                                // one from the source attribute.
                                return new ImageView(elem) {
                                    @Override
                                    public Image getImage() {
                                        return icon.getImage();
                                    }
                                };
                            }
                        }
                    }
                }
            }
            return super.create(elem);
        }
    }

    private class AlignParagraphView extends ParagraphView {
        /**
         * icon, iconWidth, restHeight and imgAlign are set by AlignFlowStrategy.layoutRow on row
         * 0. restHeight is the part of the icon's height not yet covered by laid-out rows, and it
         * shrinks by each row's height.
         */
        ImageIcon icon;
        int iconWidth;
        int restHeight;
        int imgAlign = StyleConstants.ALIGN_LEFT;

        AlignParagraphView(Element elem) {
            super(elem);
            strategy = new AlignFlowStrategy();
        }

        @Override
        public void paint(Graphics g, Shape a) {
            setInsets((short)0, (short)0, (short)0, (short)0);

            Rectangle rect = a.getBounds();
            a.getBounds().setBounds(rect.x - 3, rect.y - 3, rect.width + 3, rect.height + 3);
            super.paint(g, a);

            if (icon != null) {
                rect = a.getBounds();
                // A right-aligned icon starts at the right edge minus its width: a 400 pixel wide
                // paragraph with a 100 pixel icon draws it at x plus 300. A left icon is drawn at
                // x. Either way it sits 3 pixels below the top.
                rect.width -= iconWidth;
                int x = rect.x;
                if (imgAlign == StyleConstants.ALIGN_RIGHT) {
                    x += rect.width;
                }
                g.drawImage(icon.getImage(), x, rect.y + 3, null);
            }
        }

        @Override
        public int getFlowSpan(int index) {
            // While the image still extends beside the row, the row loses the icon width plus 8,
            // so a span of 400 with a 100 wide icon becomes 292.
            int span = super.getFlowSpan(index);
            if (restHeight > 0) {
                span -= (iconWidth + 8);
            }
            return span;
        }

        @Override
        public int getFlowStart(int index) {
            // Moves the row start past the icon for as long as restHeight is positive.
            int span = super.getFlowStart(index);
            if (restHeight > 0) {
                span += iconWidth;
            }
            return span;
        }

        @Override
        protected void layoutMinorAxis(final int targetSpan, final int axis, final int[] offsets, final int[] spans) {
            // For a left icon, restHeight is reset to the full icon height, and row offsets move
            // right by iconWidth plus 10 until the heights of following rows use it up. With a 40
            // high icon and 15 high rows, rows 0, 1 and 2 are shifted and restHeight ends at -5.
            super.layoutMinorAxis(targetSpan, axis, offsets, spans);

            if (icon != null && imgAlign == StyleConstants.ALIGN_LEFT) {
                restHeight = icon.getIconHeight();
                int i = 0;
                while (restHeight > 0 && i < offsets.length) {
                    offsets[i] = offsets[i] + iconWidth + 10;
                    i++;
                    View row = (i < offsets.length) ? getView(i) : null;
                    if (row != null) {
                        restHeight -= row.getPreferredSpan(View.Y_AXIS);
                    }
                }
            }
        }

        @Override
        public float getPreferredSpan(final int axis) {
            // On the vertical axis the paragraph is at least as tall as its icon, so the
            // separately painted image is not cut off.
            float height = super.getPreferredSpan(axis);
            if (axis == View.Y_AXIS) {
                height = Math.max(height, (icon == null) ? 0 : icon.getIconHeight());
            }
            return height;
        }

        @Override
        public float getMinimumSpan(final int axis) {
            float minimumSpan = super.getMinimumSpan(axis);
            if (axis == View.Y_AXIS && icon != null) {
                return Math.max(minimumSpan, icon.getIconHeight());
            } else {
                return minimumSpan;
            }
        }

        class AlignFlowStrategy extends FlowView.FlowStrategy {
            @Override
            protected View createView(FlowView fv, int startOffset, int spanLeft, int rowIndex) {
                // Image views are skipped so the picture never takes up space inside a row; paint
                // draws it instead.
                View v = super.createView(fv, startOffset, spanLeft, rowIndex);
                while (v instanceof IconView || v instanceof ImageView) {
                    v = super.createView(fv, v.getEndOffset(), spanLeft, rowIndex);
                }
                return v;
            }

            @Override
            protected int layoutRow(FlowView fv, int rowIndex, int pos) {
                // The paragraph's children are scanned once, at the first row. If several img
                // elements have an align attribute and a cached icon, the last one wins. Any align
                // value other than "right", ignoring case, counts as left.
                if (rowIndex == 0) {
                    int count = getElement().getElementCount();
                    for (int i = 0; i < count; i++) {
                        Element el = getElement().getElement(i);
                        Icon ic = null;
                        if (IMG_ELEMENT_NAME.equals(el.getName())) {
                            ic = imageCache.get(el);
                        }
                        Object alignAttr = el.getAttributes().getAttribute(HTML.Attribute.ALIGN);
                        if ((alignAttr instanceof String) && ic != null) {
                            icon = (ImageIcon)ic;
                            iconWidth = ic.getIconWidth();
                            restHeight = ic.getIconHeight();
                            imgAlign = ALIGN_ATTRIBUTE_RIGHT.equalsIgnoreCase((String)alignAttr) ? StyleConstants.ALIGN_RIGHT : StyleConstants.ALIGN_LEFT;
                        }
                    }
                }

                int res = super.layoutRow(fv, rowIndex, pos);
                View row = fv.getView(rowIndex);
                // After each row is laid out, its height is taken off restHeight, so getFlowSpan
                // and getFlowStart stop narrowing rows once the rows cover the image.
                restHeight -= row.getPreferredSpan(View.Y_AXIS);
                return res;
            }
        }
    }
}
