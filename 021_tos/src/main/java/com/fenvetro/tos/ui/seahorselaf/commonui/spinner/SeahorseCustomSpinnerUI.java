/*
 * Extends the spinner UI delegate for CustomSpinner with three additions: a mode button on the
 * left, predefined-value buttons beside the up/down buttons, and colour and size resolution driven
 * by the spinner's own settings. Installation adds the mode button after the base components and
 * then fills the buttons panel from the spinner's predefined values model. A wrapped property
 * listener keeps the predefined values, the colours and the mode button state in step with later
 * spinner changes. Colours come first from the error scheme while the spinner reports an error,
 * then from the spinner's own getter, and otherwise from the base class.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.CenteredPointOfInterestProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterest;
import com.fenvetro.tos.ui.seahorselaf.controls.button.EmbeddedButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeChangeListener;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.ListModel;

public class SeahorseCustomSpinnerUI extends SeahorseSpinnerUI implements PointOfInterest {

    /**
     * Builds the error colour scheme by copying the current spinner scheme's text input, editor,
     * button, predefined-value, mode-button and up/down panel parts. It swaps in the focus error
     * scheme and the error text-input border. The dark and bright variants differ only in the
     * class they construct.
     */
    public static final ResourceGetter<SpinnerColorScheme> ERROR_SPINNER_COLOR_SCHEME_GETTER =
        new ResourceGetter<SpinnerColorScheme>() {

            @Override
            public SpinnerColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                SpinnerColorScheme colorScheme = laf.getColorScheme().getSpinnerColorScheme();
                return new DarkSpinnerColorScheme(
                    laf.getColorPalette(),
                    laf.getColorScheme().getFocusErrorColorScheme(),
                    laf.getColorScheme().getTextInputErrorColorScheme().getBorderColorScheme(),
                    colorScheme.getTextInputColorScheme(),
                    colorScheme.getEditorTextInputColorScheme(),
                    colorScheme.getButtonColorScheme(),
                    colorScheme.getPredefinedValuesButtonColorScheme(),
                    colorScheme.getModesButtonColorScheme(),
                    colorScheme.getUpDownZoomPanelBorderColorScheme()
                );
            }

            @Override
            public SpinnerColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                SpinnerColorScheme colorScheme = laf.getColorScheme().getSpinnerColorScheme();
                return new BrightSpinnerColorScheme(
                    laf.getColorPalette(),
                    laf.getColorScheme().getFocusErrorColorScheme(),
                    laf.getColorScheme().getTextInputErrorColorScheme().getBorderColorScheme(),
                    colorScheme.getTextInputColorScheme(),
                    colorScheme.getEditorTextInputColorScheme(),
                    colorScheme.getButtonColorScheme(),
                    colorScheme.getPredefinedValuesButtonColorScheme(),
                    colorScheme.getModesButtonColorScheme(),
                    colorScheme.getUpDownZoomPanelBorderColorScheme()
                );
            }
        };

    /**
     * Built in createButtonsPanel, and used directly by updatePredefinedValues and
     * applyColorScheme.
     */
    protected CustomSpinnerButtonsPanel buttonsPanel;
    protected AbstractButton dropDownButton;
    /**
     * Both listeners are kept in fields so that unconfigureModeButton can remove exactly the
     * instances that configureModeButton registered.
     */
    protected SpinnerModeChangeListener<?> spinnerModeChangeListener;
    protected ActionListener nextModeListener;

    protected CustomSpinner<?, ?> customSpinner;

    private EmbeddedButton modeButton;

    public SeahorseCustomSpinnerUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    public void installUI(JComponent component) {
        // The field is stored before delegating, so it is already set while the base class
        // installs.
        customSpinner = (CustomSpinner) component;
        super.installUI(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        // The mode change listener is removed from the spinner before the base uninstall runs.
        unconfigureModeButton(modeButton);
        super.uninstallUI(component);
    }

    @Override
    protected void installComponents() {
        super.installComponents();
        modeButton = createModeButton();
        // Added under the name that ControlWithEditorLayoutManager maps to its left slot.
        spinner.add(modeButton, ControlWithEditorLayoutManager.Mode.LEFT.getLayoutName());

        // Needs buttonsPanel to be set already, because the model is handed to it directly.
        updatePredefinedValues();
    }

    @Override
    protected Component createButtonsPanel() {
        buttonsPanel = new CustomSpinnerButtonsPanel(
            this, gap, createUpDownButtonsPanel());

        return buttonsPanel;
    }

    protected SpinnerModeButton createModeButton() {
        SpinnerModeButton button = new SpinnerModeButton();
        configureModeButton(button);
        return button;
    }

    protected void configureModeButton(AbstractButton button) {
        CustomSpinner customSpinner = (CustomSpinner) spinner;

        // The listener ignores the spinner and the old value it receives and re-renders the button
        // from the new mode only.
        this.spinnerModeChangeListener = (spinner, newValue, oldValue) -> onModeChange(button, newValue);
        customSpinner.addModeChangeListener(spinnerModeChangeListener);

        this.nextModeListener = e -> customSpinner.selectedNextMode();
        button.addActionListener(nextModeListener);
        installZoomListeners(button);
        installRequestFocusListener(button);

        // Syncs the button with the spinner's current mode and disabled flag, because the
        // listeners react only to later changes.
        onModeChange(button, customSpinner.getSelectedMode());
        onModeDisable(button, customSpinner.isModeButtonDisabled());
    }

    protected void onModeDisable(AbstractButton modeButton, boolean disabled) {
        modeButton.setEnabled(!disabled);
    }

    /**
     * A mode with a representation character shows a cached icon and no text, and a mode without
     * one shows its text and no icon. A null mode only clears the icon, so any earlier text stays.
     */
    protected void onModeChange(AbstractButton modeButton, SpinnerModeInterface newValue) {
        if (newValue != null) {
            if (newValue.getRepresentationCharaster() != null) {
                modeButton.setIcon(
                    SeahorseIconsCache.getIcon(newValue.getRepresentationCharaster(), false));
                modeButton.setText(null);
            }
            else {
                modeButton.setText(newValue.getText());
                modeButton.setIcon(null);
            }
        }
        else {
            modeButton.setIcon(null);
        }

        updateModeButtonVisibility(modeButton);
    }

    protected void updateModeButtonVisibility(AbstractButton modeButton) {
        if (modeButton != null) {
            CustomSpinner customSpinner = (CustomSpinner) spinner;
            // The button is shown only when it has an icon or non-empty text and the spinner
            // allows it. Setting modeButtonVisible alone never shows an empty button.
            boolean iconOrtext = modeButton.getIcon() != null
                || (modeButton.getText() != null && ! modeButton.getText().isEmpty());

            modeButton.setVisible(iconOrtext && customSpinner.isModeButtonVisible());
        }
    }

    protected void unconfigureModeButton(AbstractButton button) {
        button.removeActionListener(nextModeListener);
        CustomSpinner customSpinner = (CustomSpinner) spinner;
        customSpinner.removeModeChangeListener(spinnerModeChangeListener);
        uninstallZoomListeners(button);
        uninstallRequestFocusListener(button);
    }

    protected AbstractButton createPredefinedValueButton(Object value) {
        // Falls back to the default button look when no colour scheme has been resolved yet.
        EmbeddedButton button = colorScheme == null ? new EmbeddedButton() :
            new EmbeddedButton(colorScheme.getPredefinedValuesButtonColorScheme());
        // String.valueOf renders a null element as the text "null".
        button.setText(String.valueOf(value));
        // Clicking sets the spinner to this element and returns focus to the spinner.
        button.addActionListener(e -> {
            spinner.setValue(value);
            spinner.requestFocus();
        });
        installZoomListeners(button);
        installRequestFocusListener(button);

        return button;
    }

    protected void unconfigurePredefinedValueButton(AbstractButton button) {
        // Every action listener is removed, not only the one that createPredefinedValueButton
        // added.
        for (ActionListener l : button.getActionListeners()) {
            button.removeActionListener(l);
        }
        uninstallZoomListeners(button);
        uninstallRequestFocusListener(button);
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener() {
        PropertyChangeListener changeListener = super.createPropertyChangeListener();

        // The base listener runs first, and only the property names below get extra handling here.
        return evt -> {
            changeListener.propertyChange(evt);

            String prop = evt.getPropertyName();

            if ("spinnerPredefinedValuesModel".equals(prop)) {
                updatePredefinedValues();
            }
            else if ("colorSchemeGetter".equals(prop)
                    || "textFieldTextValid".equals(prop)) {
                // A change in text validity re-applies the colours, so resolveColorScheme can
                // switch to or from the error scheme.
                applyColorScheme();
            }
            else if ("modeButtonVisible".equals(prop)) {
                updateModeButtonVisibility(modeButton);
            }
            else if ("modeButtonDisable".equals(prop)) {
                onModeDisable(modeButton, customSpinner.isModeButtonDisabled());
            }
        };
    }

    protected void updatePredefinedValues() {
        buttonsPanel.setPredefinedValuesModel(resolvePredefinedValuesModel());
    }

    protected ListModel<?> resolvePredefinedValuesModel() {
        return ((CustomSpinner) spinner).getPredefinedValuesModel();
    }

    @Override
    protected void applyColorScheme() {
        // After the base colours, the mode button and each predefined-value button get their parts
        // of the same scheme. modeButton and buttonsPanel must already exist.
        super.applyColorScheme();
        modeButton.setColorScheme(colorScheme.getModesButtonColorScheme());
        buttonsPanel.updateButtonsColorScheme(colorScheme.getPredefinedValuesButtonColorScheme());
    }

    @Override
    protected SpinnerColorScheme resolveColorScheme() {
        // An error state wins over a custom getter. A null getter, or a spinner that is not a
        // CustomSpinner, falls through to the base scheme. The cast to ErrorProne requires every
        // CustomSpinner to implement that interface.
        if (spinner instanceof CustomSpinner) {
            if (((ErrorProne) spinner).isErrorState())
               return LAFUtil.resolve(laf, ERROR_SPINNER_COLOR_SCHEME_GETTER);

            ResourceGetter<? extends SpinnerColorScheme> colorSchemeGetter =
                ((CustomSpinner) spinner).getColorSchemeGetter();

            if (colorSchemeGetter != null)
                return LAFUtil.resolve(laf, colorSchemeGetter);
        }
        return super.resolveColorScheme();
    }

    @Override
    public Point getPointOfInterest() {
        return CenteredPointOfInterestProvider.INSTANCE.getPointOfInterest(dropDownButton);
    }

    @Override
    public Dimension getMaximumSize(JComponent c) {
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker()
            .getLayoutSizeScheme(c);

        // A layout size scheme found for this component with a maximum dimension overrides the
        // base size. Its font-size dimension is resolved to pixels, and the fallback size is
        // computed only when that dimension leaves some part undefined.
        if (sizeScheme != null) {
            FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
            if (maxDim != null) {
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(maxDim) ? null :
                    AwrySwingUtil.getMaximumSize(c);
                return FontSizeDimensionUtil.toDimension(maxDim, laf.getFontSizeResolver(),
                    defaultDimension);
            }
        }
        return super.getMaximumSize(c);
    }

    @Override
    public Dimension getMinimumSize(JComponent c) {
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker()
            .getLayoutSizeScheme(c);

        // Resolved the same way as getMaximumSize, but using the minimum font-size dimension.
        if (sizeScheme != null) {
            FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
            if (minDim != null) {
                // the AWT-level size avoids calling back into this UI delegate
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(minDim) ? null :
                    c.minimumSize();
                return FontSizeDimensionUtil.toDimension(minDim, laf.getFontSizeResolver(),
                    defaultDimension);
            }
        }
        return super.getMinimumSize(c);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker()
            .getLayoutSizeScheme(c);

        // Resolved the same way as getMaximumSize, but using the preferred font-size dimension.
        if (sizeScheme != null) {
            FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
            if (prefDim != null) {
                // the AWT-level size avoids calling back into this UI delegate
                Dimension defaultDimension = FontSizeDimensionUtil.isFullyDefined(prefDim) ? null :
                        c.preferredSize();
                return FontSizeDimensionUtil.toDimension(prefDim, laf.getFontSizeResolver(),
                    defaultDimension);
            }
        }
        return super.getPreferredSize(c);
    }

}
