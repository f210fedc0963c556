/*
 * Builds a scroll pane whose scroll bars are made as the inner CustomScrollBar type, so both the
 * pane and its bars can carry theming references. The pane holds a colour scheme getter, and each
 * bar holds its own font settings and scroll bar colour scheme getter; nothing copies values
 * between pane and bars. Every setter skips a same-reference call and otherwise fires a property
 * change with the old and new values.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Adjustable;
import java.awt.Component;

import javax.swing.JScrollPane;

public class CustomScrollPane extends JScrollPane {
    private ResourceGetter<ScrollPaneColorScheme> colorSchemeGetter;

    /**
     * JScrollPane's constructors get their bars from createVerticalScrollBar and
     * createHorizontalScrollBar, so each constructor here ends up with CustomScrollBar instances.
     */
    public CustomScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    public CustomScrollPane(Component view) {
        super(view);
    }

    public CustomScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public CustomScrollPane() {
    }

    @Override
    public CustomScrollBar createHorizontalScrollBar() {
        return new CustomScrollBar(Adjustable.HORIZONTAL);
    }

    @Override
    public CustomScrollBar createVerticalScrollBar() {
        return new CustomScrollBar(Adjustable.VERTICAL);
    }

    @Override
    public CustomScrollBar getHorizontalScrollBar() {
        // The cast holds while the bar came from createHorizontalScrollBar or is another
        // CustomScrollBar. After setHorizontalScrollBar with a plain JScrollBar it throws
        // ClassCastException; a null bar comes back as null.
        return (CustomScrollBar) super.getHorizontalScrollBar();
    }

    @Override
    public CustomScrollBar getVerticalScrollBar() {
        // The cast rule of the horizontal getter applies here to the vertical bar.
        return (CustomScrollBar) super.getVerticalScrollBar();
    }

    public ResourceGetter<ScrollPaneColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<ScrollPaneColorScheme> colorSchemeGetter) {
        // Identity, not equals, decides the early return, so passing the current reference fires
        // nothing. Null is accepted and reported as old or new value.
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<ScrollPaneColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }


    /**
     * A non-static inner class, so each bar needs an enclosing CustomScrollPane; it adds two
     * theming references to ScrollBar.
     */
    public class CustomScrollBar extends ScrollBar {
        private FontSettings fontSettings;
        private ResourceGetter<ScrollBarColorScheme> colorSchemeGetter;

        public CustomScrollBar(int orientation) {
            super(orientation);
        }

        public FontSettings getFontSettings() {
            return fontSettings;
        }

        public void setFontSettings(FontSettings fontSettings) {
            if (this.fontSettings == fontSettings) {
                return;
            }

            FontSettings oldOne = this.fontSettings;
            this.fontSettings = fontSettings;
            // The event name is fontScheme, not fontSettings, so listeners must register for that
            // name.
            firePropertyChange("fontScheme", oldOne, fontSettings);
        }

        public ResourceGetter<ScrollBarColorScheme> getColorSchemeGetter() {
            return colorSchemeGetter;
        }

        public void setColorSchemeGetter(ResourceGetter<ScrollBarColorScheme> colorSchemeGetter) {
            if (this.colorSchemeGetter == colorSchemeGetter) {
                return;
            }

            ResourceGetter<ScrollBarColorScheme> oldOne = this.colorSchemeGetter;
            this.colorSchemeGetter = colorSchemeGetter;
            firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
        }
    }
}
