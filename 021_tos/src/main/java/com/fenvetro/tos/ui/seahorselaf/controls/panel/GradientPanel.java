package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The {@code GradientPanel} paints background as a gradient from top to bottom color.
 * It provides means for changing the UI of component and it has own
 * {@code ComponentUI} : {@code GradientPanelUI}.
 */
public class GradientPanel extends CustomPanel {

    /**
     * This ID is the key used to look up the panel's UI delegate in the UI defaults.
     */
    @NonNls
    private static final String UI_CLASS_ID = "GradientPanelUI";

    private final ResourceGetter<Color> topBackgroundGetter;
    private final ResourceGetter<Color> bottomBackgroundGetter;

    public GradientPanel(@NotNull ResourceGetter<Color> topBackgroundGetter,
                         @NotNull ResourceGetter<Color> bottomBackgroundGetter) {
        this.topBackgroundGetter = topBackgroundGetter;
        this.bottomBackgroundGetter = bottomBackgroundGetter;
        // The JPanel constructor may install a UI before these fields are set. Calling updateUI
        // here reinstalls it once both getters are present.
        updateUI();
    }

    /**
     * Resource getter which shall be used to retrieve background color
     * for top part of this {@code GradientPanel}.
     * @return resource getter for color
     */
    public ResourceGetter<Color> getTopBackgroundGetter() {
        return topBackgroundGetter;
    }

    /**
     * Resource getter which shall be used to retrieve background color
     * for bottom part of this {@code GradientPanel}.
     * @return resource getter for color
     */
    public ResourceGetter<Color> getBottomBackgroundGetter() {
        return bottomBackgroundGetter;
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
