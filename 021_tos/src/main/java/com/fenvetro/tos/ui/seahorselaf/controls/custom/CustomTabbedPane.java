/*
 * Builds a tabbed pane that holds font settings, colour and size scheme getters, and a single-row
 * layout flag. The three reference setters skip same-reference calls and otherwise fire property
 * changes. The layout flag only invalidates the component and fires nothing. A deprecated per-tab
 * background getter remains but yields nothing.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TabbedPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;

import javax.swing.JTabbedPane;

public class CustomTabbedPane extends JTabbedPane {
    private FontSettings fontSettings;
    private ResourceGetter<TabbedPaneColorScheme> colorSchemeGetter;
    private ResourceGetter<TabbedPaneSizeScheme> sizeSchemeGetter;
    /**
     * False by default. It is a separate field and is not tied to the tab layout policy passed to
     * JTabbedPane's constructor.
     */
    private boolean singleRowLayout;

    public CustomTabbedPane() {
    }

    public CustomTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }

    public CustomTabbedPane(int tabPlacement, int tabLayoutPolicy) {
        super(tabPlacement, tabLayoutPolicy);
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
        // The event name is fontScheme, the same name the other custom controls here use for font
        // settings.
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<TabbedPaneColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<TabbedPaneColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<TabbedPaneColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<TabbedPaneSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<TabbedPaneSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<TabbedPaneSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    public boolean isSingleRowLayout() {
        return singleRowLayout;
    }

    public void setSingleRowLayout(boolean singleRowLayout) {
        // There is no change check and no property change event. invalidate only marks the layout
        // stale, so the new value takes effect at the next validation, such as a revalidate.
        this.singleRowLayout = singleRowLayout;
        invalidate();
    }

    /**
     * Always returns null.
     */
    @Deprecated
    public ResourceGetter<Color> getBackgroundResourceGetterAt(int index) {
        // The index is never read, so an out-of-range index also returns null instead of throwing.
        return null;
    }
}
