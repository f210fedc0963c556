/*
 * Shows a placeholder made of a TosPlaceholderIcon logo and a text label, and can follow progress
 * state kept in a ContextDescriptor. When constructed with trackProgress set, it subscribes to the
 * text and animation keys of TosPlaceholderStatusKeyUtil, and each fired key is routed to a
 * handler that reads the current value back from the descriptor. The handlers then update the
 * label's text and visibility, or start or stop the icon's animation.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.placeholder.BasePlaceholderComponent;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * Placeholder component that knows about extended properties in {@link com.fenvetro.tos.ui.net.ContextDescriptor}
 * and can show animation and non-empty text messages, if it is actually allowed.
 */

public class TosPlaceholderComponent extends BasePlaceholderComponent<TosPlaceholderIcon, PlaceholderLabel> implements PropertyListener {

    /**
     * Descriptor that the handlers read key values from; it is kept so later notifications can
     * query the current value rather than relying on the fired key alone.
     */
    protected final ContextDescriptor cd;

    public TosPlaceholderComponent(@NotNull ContextDescriptor cd, boolean trackProgress) {
        super(
                UIName.set(new TosPlaceholderIcon(cd), "TosPlaceholderComponent.1"),
                UIName.set(new PlaceholderLabel(), "TosPlaceholderComponent.2")
        );
        this.cd = cd;
        // Without trackProgress no listener is added, so the label and animation stay as the icon
        // and label constructors left them.
        if (trackProgress) {
            cd.addAndFireListener(TosPlaceholderStatusKeyUtil.TEXT_KEY, this);
            cd.addAndFireListener(TosPlaceholderStatusKeyUtil.ANIMATION_KEY, this);
        }
    }

    public TosPlaceholderComponent(ContextDescriptor cd) {
        this(cd, false);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Keys are compared by identity, so only these exact key instances are handled; any other
        // key is ignored.
        if (key == TosPlaceholderStatusKeyUtil.TEXT_KEY) {
            onTextChange();
        } else if (key == TosPlaceholderStatusKeyUtil.ANIMATION_KEY) {
            onAnimationChange();
        }
    }

    protected void onAnimationChange() {
        PlaceholderIcon iconComponent = getLogoComponent().getIconComponent();
        // Returns early when the icon is already in the requested state, so a repeated true does
        // not restart a running animation and a repeated false does not stop it again.
        if (iconComponent.isAnimationPlaying() == TosPlaceholderStatusKeyUtil.ANIMATION_KEY.getValue(cd))
            return;

        if (TosPlaceholderStatusKeyUtil.ANIMATION_KEY.getValue(cd))
            iconComponent.startAnimation();
        else
            iconComponent.stopAnimation();
    }

    protected void onTextChange() {
        String value = TosPlaceholderStatusKeyUtil.TEXT_KEY.getValue(cd);
        // Null and empty both hide the label, yet the value is still passed to setText, so a null
        // clears the old text as well.
        getTextComponent().setVisible(value != null && !value.isEmpty());
        getTextComponent().setText(value);
    }

}
