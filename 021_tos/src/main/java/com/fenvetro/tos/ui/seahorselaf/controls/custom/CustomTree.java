package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.jetbrains.annotations.Nullable;

/**
 * Tree that may carry its own size scheme getter. Without one the UI uses the look and feel's
 * shared tree size scheme.
 */
public class CustomTree extends JTree {

    @Nullable
    private ResourceGetter<TreeSizeScheme> sizeSchemeGetter;

    /**
     * When true the tree always takes the viewport's width, so rows fill it and no horizontal
     * scroll bar appears; when false JTree decides.
     */
    private boolean overriddenScrollableTracksViewportWidth;

    public CustomTree() {
    }

    public CustomTree(TreeModel model) {
        super(model);
    }

    public void setOverriddenScrollableTracksViewportWidth(boolean value) {
        overriddenScrollableTracksViewportWidth = value;
        revalidate();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return overriddenScrollableTracksViewportWidth || super.getScrollableTracksViewportWidth();
    }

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
