package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JTree;

import org.jetbrains.annotations.Nullable;

/**
 * Tree that may carry its own size scheme getter. Without one the UI uses the look and feel's
 * shared tree size scheme.
 */
public class CustomTree extends JTree {

    @Nullable
    private ResourceGetter<TreeSizeScheme> sizeSchemeGetter;

    @Nullable
    public ResourceGetter<TreeSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    public void setSizeSchemeGetter(@Nullable ResourceGetter<TreeSizeScheme> value) {
        if (sizeSchemeGetter == value)
            return;
        final ResourceGetter<TreeSizeScheme> oldValue = sizeSchemeGetter;
        sizeSchemeGetter = value;
        firePropertyChange("sizeSchemeGetter", oldValue, value);
    }
}
