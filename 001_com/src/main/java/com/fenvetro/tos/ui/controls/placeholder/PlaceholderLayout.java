/*
 * Stacks at most two children, a logo over a text, centered inside the container's insets with a
 * vertical gap between them. Sizing and placement both read the children's preferred sizes under
 * the tree lock and treat a child that is missing, invisible or of zero width or height as absent.
 * When space runs short, the logo is dropped before the text by giving it empty bounds. The gap is
 * kept in font-size units and converted to pixels only when the container's look and feel changes.
 */
package com.fenvetro.tos.ui.controls.placeholder;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Can show informational placeholder in next form:
 *
 * ---- logo -----
 * ---- text ------
 */
class PlaceholderLayout implements LayoutManager {
    public static final String COMPONENT_LOGO = LocalizerHook.getString_u("userbase.controls.placeholder.PlaceholderLayout.ComponentLogo", "logo");
    public static final String COMPONENT_TEXT = LocalizerHook.getString_u("userbase.controls.placeholder.PlaceholderLayout.ComponentText", "text");

    private static final Dimension EMPTY_DIM = new Dimension();

    /**
     * Gap in font-size units as given. vgap holds its pixel value for the look and feel cached in
     * laf, and stays 0 until updateLafIfNeeded first runs.
     */
    private final float vgapFs;
    private int vgap;
    private Component logoComponent;
    private Component textComponent;
    private SeahorseLookAndFeel laf;


    public PlaceholderLayout(float vgapFs) {
        this.vgapFs = vgapFs;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // Compared by reference, so the name must be the COMPONENT_LOGO or COMPONENT_TEXT constant
        // itself; any other string throws, even one with equal text. Adding under the same name
        // again replaces the previous child.
        if (name == COMPONENT_LOGO) {
            logoComponent = comp;
        } else if (name == COMPONENT_TEXT) {
            textComponent = comp;
        } else {
            throw new IllegalArgumentException("Unknown name " + name);
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        if (logoComponent == comp) {
            logoComponent = null;
        } else if (textComponent == comp) {
            textComponent = null;
        } else {
            throw new IllegalArgumentException("Unknown component");
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        Dimension prefSize = new Dimension(0, 0);
        synchronized (target.getTreeLock()) {
            Dimension logoPrefSize = getPrefSize(logoComponent);
            Dimension textPrefSize = getPrefSize(textComponent);

            prefSize.width = Math.max(logoPrefSize.width, textPrefSize.width);
            prefSize.height = logoPrefSize.height + textPrefSize.height;

            // The gap counts only when both children show, and the look-and-feel check runs first
            // so vgap is current. Example: a logo of 40x30, a text of 120x20, a vgap of 6 and
            // insets of 10 on each side give 140 by 76.
            if (isVisible(logoPrefSize) && isVisible(textPrefSize)) {
                updateLafIfNeeded(target);
                prefSize.height += vgap;
            }

            Insets insets = target.getInsets();
            prefSize.width += insets.left + insets.right;
            prefSize.height += insets.top + insets.bottom;
        }

        return prefSize;
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        // A zero minimum lets the container shrink freely; layoutContainer then hides whatever no
        // longer fits.
        return new Dimension(0, 0);
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Dimension logoPrefSize = getPrefSize(logoComponent);
            Dimension textPrefSize = getPrefSize(textComponent);

            Insets insets = target.getInsets();
            int x = insets.left;
            int y = insets.top;
            int w = target.getWidth() - insets.right - x;
            int h = target.getHeight() - insets.bottom - y;

            // A child wider than the inner width gets width 0, which isVisible reads as absent, so
            // the child is hidden rather than clipped.
            if (logoPrefSize.width > w) {
                logoPrefSize.width = 0;
            }
            if (textPrefSize.width > w) {
                textPrefSize.width = 0;
            }

            if (isVisible(logoPrefSize)) {
                if (isVisible(textPrefSize)) {
                    // layout both
                    updateLafIfNeeded(target);

                    // Example: an inner area of 200x100, a logo of 40x30, a text of 120x20 and a
                    // vgap of 6 give 56, which fits. The logo goes at x 80, y 22 and the text at x
                    // 40, y 58. With an inner height of 50, the logo is hidden and the text is
                    // centered alone at y 15.
                    int summaryHeight = logoPrefSize.height + textPrefSize.height + vgap;
                    if (summaryHeight > h) {
                        hideComponent(logoComponent);
                        layoutSingleComponent(textComponent, textPrefSize, x, y, w, h);
                    } else {
                        int cy = y + (h - summaryHeight) / 2;

                        logoComponent.setBounds(x + (w - logoPrefSize.width) / 2, cy, logoPrefSize.width, logoPrefSize.height);
                        cy += logoPrefSize.height + vgap;
                        textComponent.setBounds(x + (w - textPrefSize.width) / 2, cy, textPrefSize.width, textPrefSize.height);
                    }
                } else {
                    // layout logo
                    hideComponent(textComponent);
                    layoutSingleComponent(logoComponent, logoPrefSize, x, y, w, h);
                }
            } else {
                hideComponent(logoComponent);

                if (isVisible(textPrefSize)) {
                    // layout text
                    layoutSingleComponent(textComponent, textPrefSize, x, y, w, h);
                } else {
                    hideComponent(textComponent);
                }
            }
        }
    }

    private static void layoutSingleComponent(Component c, Dimension prefSize, int x, int y, int w, int h) {
        // A component too short for its preferred height is hidden instead of squeezed.
        if (h < prefSize.height) {
            hideComponent(c);
            return;
        }

        c.setBounds(x + (w - prefSize.width) / 2, y + (h - prefSize.height) / 2, prefSize.width, prefSize.height);
    }

    private static void hideComponent(Component c) {
        // Zero bounds hide a child without changing its visible flag, so it can reappear at the
        // next layout.
        if (c != null) {
            c.setBounds(0, 0, 0, 0);
        }
    }

    private static Dimension getPrefSize(Component c) {
        // A missing or invisible child counts as 0x0.
        if (c == null || !c.isVisible()) {
            return EMPTY_DIM; // NOTE: it's not thread safety
        }
        return c.getPreferredSize();
    }

    private static boolean isVisible(Dimension dim) {
        return dim.width != 0 && dim.height != 0;
    }

    /**
     * Recomputes vgap only when the look and feel found for target is a different object from the
     * cached one.
     */
    protected void updateLafIfNeeded(Container target) {
        SeahorseLookAndFeel currentLaf = LAFUtil.getCurrent(target);
        if (laf != currentLaf) {
            laf = currentLaf;
            lookAndFeelUpdated(laf);
        }
    }

    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The pixel gap comes from the given look and feel's font size resolver, so switching look
        // and feel can change it.
        vgap = laf.getFontSizeResolver().convertFontSizeToPixels(vgapFs);
    }
}
