/*
 * Shows a non-tradable account notice in place of its content whenever the placeholder check
 * reports true for the context. It rechecks when the current account or the on-demand mode
 * changes. When built with its own size, it gives the placeholder a medium layout size while shown
 * and a zero size while hidden.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos.panel;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.controls.emptystate.EmptyScreenComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.LayoutSizeAdjustable;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.Component;

public class TosNonTradablePlaceholderPanel extends TosPlaceholderPanel {
    private static final ResourceGetter<LayoutSizeScheme> PREFERRED_SIZE = new FixedResourceGetter<>(
            new LayoutSizeSchemeImpl(EmptyScreenComponent.getMediumSize()));
    /**
     * A CardLayout takes its preferred size from the largest card, so a zero-size hidden
     * placeholder does not enlarge the panel.
     */
    private static final ResourceGetter<LayoutSizeScheme> NO_SIZE = new FixedResourceGetter<>(new LayoutSizeSchemeImpl(
        new FontSizeDimension(0F, 0F)));
    private final boolean hasOwnSize;

    public TosNonTradablePlaceholderPanel(ContextDescriptor cd, Component content, boolean haveOwnSize) {
        super(cd, content, new SchwabNonTradableEmptyStatePanel(cd));
        this.hasOwnSize = haveOwnSize;
        PropertyListener
            propertyListener = key -> checkIfTradable();
        // Both properties trigger the same recheck through one shared listener.
        cd.addAndFireListener(CurrentAccountProperty.KEY, propertyListener);
        cd.addListener(OnDemandModeProperty.KEY, propertyListener);
    }

    private void checkIfTradable() {
        setState(SchwabAccountUtil.isNonTradableSchwabPlaceholderShown(cd)
            ? State.PLACEHOLDER
            : State.CONTENT);
    }

    @Override
    public void setState(State newState) {
        // While the base constructor calls setState, hasOwnSize is still false, so that first call
        // skips sizing. The casts rely on the placeholder implementing LayoutSizeAdjustable and
        // would throw ClassCastException otherwise.
        if (hasOwnSize) {
            if (newState == State.PLACEHOLDER)
                ((LayoutSizeAdjustable)placeholder).setLayoutSizeSchemeGetter(PREFERRED_SIZE);
            else
                ((LayoutSizeAdjustable)placeholder).setLayoutSizeSchemeGetter(NO_SIZE);
        }
        super.setState(newState);
    }
}
