/*
 * Generic preferences panel that holds a collection of preference items. When its content is
 * built, each item adds its own controls through the supplied layout fill helper. The nested
 * variant keeps that behaviour but builds the fill helper with different fixed sizing arguments.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.util.Collection;

import javax.swing.GroupLayout;

@SuppressWarnings("serial")
public class SimpleUserPropertyPanel<T extends PreferenceItem> extends AbstractPropertyPanel {
    protected final Collection<T> items;

    public SimpleUserPropertyPanel(Collection<T> items) {
        // The collection is kept by reference, as given.
        this.items = items;
    }

    @Override
    protected void addContent(PreferencesPanelLayoutFillHelper fillHelper) {
        // Controls are added in the collection's iteration order.
        for (PreferenceItem item : items) {
            item.addControlsToPanel(fillHelper);
        }
    }

    public static class SmallComboUserPropertyPanel<T extends PreferenceItem>
        extends SimpleUserPropertyPanel<T>
    {
        public SmallComboUserPropertyPanel(Collection<T> managers) {
            super(managers);
        }

        @Override
        protected PreferencesPanelLayoutFillHelper createUserPropertyFillHelper(
            FontSizeResolver sizeResolver, GroupLayout layout)
        {
            // Replaces the inherited fill-helper factory so every row is laid out with these fixed
            // sizes.
            return new PreferencesPanelLayoutFillHelper(sizeResolver, layout, 20F, 11F);
        }
    }
}
