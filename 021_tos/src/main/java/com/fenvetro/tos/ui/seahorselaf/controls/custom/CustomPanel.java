/*
 * A Swing panel that carries three extra bound properties, each a reference to a resource getter
 * for colors, panel sizes or layout sizes. The panel never reads these getters itself. It only
 * stores them and announces each change through the standard PropertyChangeEvent mechanism, so
 * whatever listens on the component decides how to apply them. The layout-size getter pair fulfils
 * the LayoutSizeAdjustable contract.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class CustomPanel extends JPanel implements LayoutSizeAdjustable {

    /**
     * Each getter field starts as null until a setter or one of the color-taking constructors
     * assigns it.
     */
    private ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter;
    private ResourceGetter<? extends PanelSizeScheme> sizeSchemeGetter;
    private ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter;

    public CustomPanel(LayoutManager layout) {
        super(layout);
    }

    public CustomPanel() {
        super();
    }

    /**
     * Goes through the setter rather than assigning the field, so even during construction a
     * colorSchemeGetter change is fired, from null to the given getter.
     */
    public CustomPanel(LayoutManager layout, ResourceGetter<ComponentColorScheme> colorSchemeGetter) {
        super(layout);
        setColorSchemeGetter(colorSchemeGetter);
    }

    public CustomPanel(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter) {
        super();
        setColorSchemeGetter(colorSchemeGetter);
    }

    public ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter)
    {
        // This is an identity comparison. Passing the instance already held returns before any
        // event, while any different instance is stored and handed on to firePropertyChange.
        if (this.colorSchemeGetter == colorSchemeGetter)
            return;

        var oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    public ResourceGetter<? extends PanelSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(ResourceGetter<? extends PanelSizeScheme> sizeSchemeGetter)
    {
        if (this.sizeSchemeGetter == sizeSchemeGetter)
            return;

        var oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    @Override
    public ResourceGetter<LayoutSizeScheme> getLayoutSizeSchemeGetter() {
        return layoutSizeSchemeGetter;
    }

    @Override
    public void setLayoutSizeSchemeGetter(ResourceGetter<LayoutSizeScheme> layoutSizeSchemeGetter)
    {
        if (this.layoutSizeSchemeGetter == layoutSizeSchemeGetter)
            return;

        var oldScheme = this.layoutSizeSchemeGetter;
        this.layoutSizeSchemeGetter = layoutSizeSchemeGetter;
        firePropertyChange("layoutSizeSchemeGetter", oldScheme, layoutSizeSchemeGetter);
    }

}
