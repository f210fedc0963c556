/*
 * Panel holding two grouped toggle buttons side by side with a thin separator, acting as a two-way
 * switch. Each button's width is half of the panel width left after the separator. That width
 * reaches the buttons through a size scheme getter that copies the look and feel's TOGGLE button
 * scheme and overrides only the width. The panel's selection is read through the primary button,
 * and setSelected only ever turns a button on, letting the group turn the other off.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;

import org.jetbrains.annotations.NotNull;

/**
 * Two mutual toggle buttons in one panel.
 * Buttons width is calculated from the panel width, which defaults to a fixed value.
 */
public class SchwabTogglePanel extends CustomPanel {

    /**
     * Total width for the panel. The separator width is subtracted before the rest is split
     * between the two buttons.
     */
    private static final float DEFAULT_PANEL_WIDTH = 22.2f;
    private static final float BUTTONS_SEPARATOR_WIDTH = 0.1f;

    private final SchwabToggleButton primaryButton;
    private final SchwabToggleButton secondaryButton;

    public SchwabTogglePanel(@NotNull String primaryButtonText, @NotNull String secondaryButtonText) {
        this(primaryButtonText, secondaryButtonText, DEFAULT_PANEL_WIDTH);
    }

    public SchwabTogglePanel(@NotNull String primaryButtonText, @NotNull String secondaryButtonText, float panelWidth) {
        // With the default width: (22.2 − 0.1) / 2 = 11.05 per button.
        final float buttonWidth = (panelWidth - BUTTONS_SEPARATOR_WIDTH) / 2;

        // Both buttons share one getter, which copies the TOGGLE scheme of the look and feel
        // passed in and replaces only its width.
        ResourceGetter<ButtonSizeScheme> buttonSizeGetter = new SingleResourceGetter<>(
                laf -> ButtonSizeScheme.builder()
                        .copyOf(laf.getSchwabControlsSizeScheme()
                                .getButtonSizeScheme(SchwabControlsSizeScheme.Button.TOGGLE))
                        .width(buttonWidth)
                        .build());

        primaryButton = new SchwabToggleButton(SchwabToggleButton.Type.PRIMARY, primaryButtonText);
        // This replaces the toggle size scheme getter that the SchwabToggleButton constructor
        // installs.
        primaryButton.setSizeSchemeGetter(buttonSizeGetter);

        secondaryButton = new SchwabToggleButton(SchwabToggleButton.Type.SECONDARY, secondaryButtonText);
        secondaryButton.setSizeSchemeGetter(buttonSizeGetter);

        // The group makes the buttons mutually exclusive, so selecting one deselects the other.
        final ButtonGroup group = new ButtonGroup();
        group.add(primaryButton);
        group.add(secondaryButton);

        // The primary button starts selected, so isSelected returns true until the user switches.
        setSelected(true);
        initLayout();
    }

    private void initLayout() {
        // The X_AXIS BoxLayout places the children left to right in the order they are added:
        // primary, separator, secondary.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(primaryButton);
        add(createSeparator());
        add(secondaryButton);
    }

    private static CustomPanel createSeparator() {
        final CustomPanel panel = new CustomPanel();
        panel.setColorSchemeGetter(SchwabButtonDefaults.TOGGLE_BUTTONS_SEPARATOR_COLOR_GETTER);
        // The same width constant that the constructor subtracts, so the buttons and the separator
        // add up to panelWidth.
        panel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(BUTTONS_SEPARATOR_WIDTH, null));
        return panel;
    }

    /**
     * True means the primary button is selected. False means the secondary one is, or that neither
     * is.
     */
    public boolean isSelected() {
        return primaryButton.isSelected();
    }

    /**
     * Passing false selects the secondary button, and the group then deselects the primary one.
     */
    public void setSelected(boolean selected) {
        if (selected) {
            primaryButton.setSelected(true);
        } else {
            secondaryButton.setSelected(true);
        }
    }

    /**
     * The listener is attached to the primary button only. Every switch changes the primary
     * button's state, so it still gets a SELECTED or DESELECTED event for each switch.
     */
    public void addItemListener(ItemListener listener) {
        primaryButton.addItemListener(listener);
    }

    public SchwabToggleButton getPrimaryButton() {
        return primaryButton;
    }

    public SchwabToggleButton getSecondaryButton() {
        return secondaryButton;
    }
}
