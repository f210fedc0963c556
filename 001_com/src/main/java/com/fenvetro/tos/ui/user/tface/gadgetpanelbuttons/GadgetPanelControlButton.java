/*
 * A flat icon button for the gadget panel header, with a tooltip and a click listener, sized by a
 * shared scheme instead of default button sizes. That scheme makes the button square, each side
 * equal to the header height of the current look and feel, with no rounding and no focus arc.
 */
package com.fenvetro.tos.ui.user.tface.gadgetpanelbuttons;

import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.event.ActionListener;

public class GadgetPanelControlButton extends FlatButton {

    /**
     * One static getter shared by every instance; it builds the scheme from whichever look and
     * feel it is given.
     */
    private static final ResourceGetter<ButtonSizeScheme> BUTTONS_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> new ButtonSizeSchemeImpl() {
        public Float getButtonWidth() {
            return laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight();
        }

        @Override
        public Float getButtonHeight() {
            return laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight();
        }

        public Float getFocusArcMultiplier() {
            return 0F;
        }

        public Rounding getRounding() {
            return Rounding.NONE;
        }
    });

    public GadgetPanelControlButton(IconFontCharacter iconCharacter, String hint, ActionListener actionListener) {
        super(iconCharacter);
        setToolTipText(hint);
        addActionListener(actionListener);
        setSizeSchemeGetter(BUTTONS_SIZE_SCHEME_GETTER);
    }
}
