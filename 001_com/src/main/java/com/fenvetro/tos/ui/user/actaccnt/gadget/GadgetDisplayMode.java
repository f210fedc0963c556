package com.fenvetro.tos.ui.user.actaccnt.gadget;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

/**
 * How the active account gadget lays out its items: FULL stacks one labelled row per item, COMPACT
 * puts all items on one line with short labels.
 */
public enum GadgetDisplayMode {
    FULL,
    COMPACT;

    /**
     * Creates an empty, transparent container for the items of this mode.
     */
    public LayoutProfile<CustomPanel> createLayoutProfile() {
        CustomPanel panel = this == FULL
            ? UIName.set(new CustomPanel(new VerticalFlowLayout()), "GadgetDisplayMode.1")
            : UIName.set(new CustomPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.LEADING, true, 0, 0)), "GadgetDisplayMode.2");
        panel.setOpaque(false);
        return new LayoutProfile<>(panel);
    }
}
