/*
 * An invisible border whose insets are given in scheme units and stay zero until
 * lookAndFeelUpdated resolves them. The resolved values come through SeahorseInsets, which
 * converts them with the look and feel's font size resolver. The float constructors wrap fixed
 * values in a FixedResourceGetter. For example, SeahorseEmptyBorder(2, 4) means top 2, left 4,
 * bottom 2, right 4 before conversion.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

public class SeahorseEmptyBorder extends AbstractBorder implements LAFAware {
    /**
     * Holds the converted pixel insets. It is updated in place on every look-and-feel change.
     */
    private final SeahorseInsets borderInsets;

    public SeahorseEmptyBorder(ResourceGetter<InsetsSizeScheme> insetsGetter) {
        borderInsets = new SeahorseInsets(insetsGetter);
    }

    public SeahorseEmptyBorder(float top, float left, float bottom, float right) {
        this(new FixedResourceGetter<>(new InsetsSizeSchemeImpl(top, left, bottom, right)));
    }

    public SeahorseEmptyBorder(float vertical, float horizontal) {
        this(vertical, horizontal, vertical, horizontal);
    }

    public SeahorseEmptyBorder(float inset) {
        this(inset, inset, inset, inset);
    }

    /**
     * Nothing is drawn; the border only reserves space.
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) { }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills the caller's Insets instead of allocating a new one.
        insets.set(borderInsets.top, borderInsets.left, borderInsets.bottom, borderInsets.right);
        return insets;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        borderInsets.lookAndFeelUpdated(laf);
    }
    /**
     * UIResource variant, so Swing can identify the border as installed by the look and feel.
     */
    public static class SeahorseEmptyBorderUIResource extends SeahorseEmptyBorder implements UIResource {
        public SeahorseEmptyBorderUIResource(ResourceGetter<InsetsSizeScheme> insetsGetter) {
            super(insetsGetter);
        }

        public SeahorseEmptyBorderUIResource(float top, float left, float bottom, float right) {
            super(top, left, bottom, right);
        }

        public SeahorseEmptyBorderUIResource(float inset) {
            super(inset);
        }
    }

}
