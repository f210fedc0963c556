/*
 * Adds styling state to DropDownPanel: font settings and getters for color, size and layout size
 * schemes. Every setter follows one pattern: return at once if it is handed the instance it
 * already holds, otherwise swap the field and fire a property change with the old and new values,
 * so listeners registered under those names can restyle the panel. The constructors hand their
 * arguments to DropDownPanel unchanged and set none of these fields, so all four start null until
 * a setter runs.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JComponent;

public class CustomDropDownPanel extends DropDownPanel implements LayoutSizeAdjustable {
    private FontSettings fontSettings;
    private ResourceGetter<DropDownPanelColorScheme> colorSchemeGetter;
    private ResourceGetter<DropDownPanelSizeScheme> sizeSchemeGetter;
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

    /**
     * buttonText, title and content go to DropDownPanel as given; the one-argument form leaves
     * title and content for DropDownPanel to decide.
     */
    public CustomDropDownPanel(String buttonText, JComponent title, JComponent content) {
        super(buttonText, title, content);
    }

    public CustomDropDownPanel(String buttonText) {
        super(buttonText);
    }

    public FontSettings getFontSettings() {
        return fontSettings;
    }

    public void setFontSettings(FontSettings fontSettings) {
        // The identity check means passing the current object, or null when the field is already
        // null, produces no event; a distinct but equal object gets past here and
        // firePropertyChange then suppresses the event.
        if (this.fontSettings == fontSettings) return;
        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    public ResourceGetter<DropDownPanelColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<DropDownPanelColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) return;
        ResourceGetter<DropDownPanelColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<DropDownPanelSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<DropDownPanelSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) return;
        ResourceGetter<DropDownPanelSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter) {
        // Part of LayoutSizeAdjustable; listeners see this change under the name
        // layoutSizeSchemeGetter with the previous getter as the old value.
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter) return;
        ResourceGetter<LayoutSizeScheme> oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }
}
