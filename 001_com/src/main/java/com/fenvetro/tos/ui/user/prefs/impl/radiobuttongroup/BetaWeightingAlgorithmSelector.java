/*
 * Shows the beta weighting choices as radio buttons and puts a hint balloon beside the "Standard"
 * option that explains both the standard and fast methods. createManager builds the selector from
 * the property's GUI name and options and wraps it in a DefaultPropertyManager. When the base
 * class lays out the buttons, the overridden getComponentsForRadioButton adds the hint label next
 * to the matching button. The hint title and bodies are localized once, into static constants.
 */
package com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.util.HintUtil;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class BetaWeightingAlgorithmSelector extends RadioButtonGroupSelector {

    public BetaWeightingAlgorithmSelector(String description, String[] options) {
        super(description, options);
    }

    /**
     * Builds the selector from the property's own display name and option list, so the buttons
     * show exactly the strings in getGuiOptions.
     */
    public static DefaultPropertyManager<RadioButtonGroupSelector> createManager(AbstractProperty property) {
        return new DefaultPropertyManager<>(property,
            new BetaWeightingAlgorithmSelector(property.getGuiName(), property.getGuiOptions()));
    }

    @Override
    protected Component[] getComponentsForRadioButton(JRadioButton radioButton) {
        // The hint is attached only when the button text equals the literal "Standard". Any other
        // option, including "Fast", falls back to the base layout of the button alone.
        if(radioButton.getText().equals("Standard")) {
            JComponent hint = HintUtil.createLabelWithBalloon(createBalloon());
            return new Component[]{radioButton, hint};
        }
        return super.getComponentsForRadioButton(radioButton);
    }

    /**
     * These constants are initialized when the class loads, before any instance exists, so
     * createBalloon can read them even though they are declared below the methods.
     */
    private static final String HINT_TITLE = LocalizerHook.getString_u(
        "userbase.prefs.impl.BetaWeightingAlgorithmSelector.HintTitle", "Beta Weighting calculation method");

    private static final String HINT_BODY_BW_STANDARD = LocalizerHook.getString_u(
        "userbase.prefs.impl.BetaWeightingAlgorithmSelector.HintBodyBwStandard",
        "This method uses five years of pricing data to generate Beta, with equal weight given to each " +
        "period regardless of its age. Best used in context of securities with longer, " +
        "more consistent trends and cycles." );

    private static final String HINT_BODY_BW_FAST = LocalizerHook.getString_u(
        "userbase.prefs.impl.BetaWeightingAlgorithmSelector.HintBodyBwFast",
        "This method uses one year of pricing data, that is more responsive to recent price movements than older " +
        "ones. Best used in context of securities with more volatility, or for those breaking historical trends." );

    /**
     * Builds a new balloon on each call, with one section per method under a shared title. The
     * inner panel is named ".1" and the balloon itself ".2".
     */
    private static BalloonTip createBalloon() {
        final String innerUiName = "BetaWeightingAlgorithmSelector.1";
        BalloonTip balloonTip = new TextSectionsBalloon(innerUiName, HINT_TITLE,
            new TextSectionsBalloon.Section("Standard", HINT_BODY_BW_STANDARD),
            new TextSectionsBalloon.Section("Fast", HINT_BODY_BW_FAST));
        return UIName.set(balloonTip, "BetaWeightingAlgorithmSelector.2");
    }
}
