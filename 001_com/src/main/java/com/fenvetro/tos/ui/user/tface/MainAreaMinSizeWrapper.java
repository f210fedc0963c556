/*
 * Wraps a main component in a border-layout panel whose minimum width depends on the active tab. A
 * fixed layout size scheme gives only a minimum dimension, with width BASE_MINIMUM_WIDTH and a
 * null height, while the preferred and maximum dimensions are null. getMinimumSize keeps the base
 * minimum except on a home screen tab, where the tab's own minimum width replaces the width.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

public class MainAreaMinSizeWrapper extends CustomPanel {

    private static final float BASE_MINIMUM_WIDTH = 30f;

    /**
     * One scheme is generated per look and feel by the getter; only its minimum dimension is set.
     */
    private static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(new SingleResourceGetter.ResourceGenerator<LayoutSizeScheme>() {
        @Override
        public LayoutSizeScheme getResource(SeahorseLookAndFeel laf) {
            return new LayoutSizeScheme() {
                @Override
                public FontSizeDimension getMinimumFontSizeDimension() {
                    return new FontSizeDimension(BASE_MINIMUM_WIDTH, null);
                }

                @Override
                public FontSizeDimension getMaximumFontSizeDimension() {
                    return null;
                }

                @Override
                public FontSizeDimension getPreferredFontSizeDimension() {
                    return null;
                }
            };
        }
    });

    private final ContextDescriptor cd;

    public MainAreaMinSizeWrapper(ContextDescriptor cd, JComponent mainComponent) {
        super(new BorderLayout());
        this.cd = cd;
        add(mainComponent, BorderLayout.CENTER);
        setLayoutSizeSchemeGetter(SIZE_SCHEME_GETTER);
    }

    @Override
    public Dimension getMinimumSize() {
        // The height always comes from the base size. ACTIVE_TAB must hold a tab in cd, because
        // getType is called on it without a null check.
        Dimension baseMinSize = super.getMinimumSize();
        ConfigurableTab tab = DetachedFrame.ACTIVE_TAB.getValue(cd);
        if (tab.getType() == LayoutType.HOMESCREEN)
            return new Dimension(tab.getMinimumSize().width, baseMinSize.height);
        else
            return baseMinSize;
    }

}
