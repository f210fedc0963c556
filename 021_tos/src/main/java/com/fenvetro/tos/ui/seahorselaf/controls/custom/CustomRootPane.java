/*
 * A root pane with one bound property, a color-scheme getter. Its setter ignores the instance
 * already held; otherwise it stores the new getter and fires colorSchemeGetter with the old and
 * new values.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JRootPane;

public class CustomRootPane extends JRootPane {

    private ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter;

    public ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter)
    {
        if (this.colorSchemeGetter == colorSchemeGetter)
            return;

        var oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

}
