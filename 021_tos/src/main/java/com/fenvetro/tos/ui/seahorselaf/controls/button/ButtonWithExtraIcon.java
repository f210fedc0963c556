/*
 * Custom button that carries an optional extra icon in addition to its normal one. The extra icon
 * is stored here and announced through the "extraIcon" property change, and the Seahorse look and
 * feel supplies a dedicated UI delegate for this component.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.SeahorseComponent;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.plaf.ComponentUI;

public class ButtonWithExtraIcon extends CustomButton implements SeahorseComponent {
    private Icon extraIcon;

    public ButtonWithExtraIcon() {
    }

    public ButtonWithExtraIcon(Icon icon) {
        super(icon);
    }

    public ButtonWithExtraIcon(String text) {
        super(text);
    }

    public ButtonWithExtraIcon(Action a) {
        super(a);
    }

    public ButtonWithExtraIcon(String text, Icon icon) {
        super(text, icon);
    }

    public Icon getExtraIcon() {
        return extraIcon;
    }

    /**
     * Setting the same icon again fires no notification, since Swing property-change support
     * ignores equal old and new values.
     */
    public void setExtraIcon(Icon extraIcon) {
        Icon oldOne = this.extraIcon;
        this.extraIcon = extraIcon;
        firePropertyChange("extraIcon", oldOne, extraIcon);
    }

    @Override
    public ComponentUI createUI(SeahorseLookAndFeel laf) {
        return laf.getUiSingletons().getButtonWithExtraIconUI();
    }
}
