/*
 * Shows the P/L display methods as radio buttons and puts a hint balloon beside the
 * execution-price option describing how each method computes P/L. The selector keeps the context
 * descriptor it was created with. At layout time it uses that context to decide which platform's
 * cost and note texts go into the balloon. Instances are created only through createManager, which
 * wraps the selector in a DefaultPropertyManager for the given property.
 */
package com.fenvetro.tos.ui.user.prefs.impl.radiobuttongroup;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;
import com.fenvetro.tos.ui.user.util.HintUtil;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * The {@code PLDisplayMethodSelector} selects how P/L values are calculated.
 *
 */
public class PLDisplayMethodSelector extends RadioButtonGroupSelector {
    /**
     * Used only when the hint is built, to choose between the two cost and note text variants. It
     * is not used for reading or saving the selection.
     */
    private final ContextDescriptor cd;

    private static final String HINT_TITLE = LocalizerHook.getString_u(
        "userbase.prefs.impl.PLDisplayMethodSelector.HintTitle", "Choose the mode of P/L calculation");

    private static final String EXECUTION_PRICE_TEXT = LocalizerHook.getString_u(
        "userbase.prefs.impl.PLDisplayMethodSelector.ExecutionPriceText",
        "P/L calculations are based on the execution prices of your trades, not including additional factors.");

    private static final String COST_TEXT = LocalizerHook.getString_u(
        "userbase.prefs.impl.PLDisplayMethodSelector.CostText",
        "P/L calculations are based on your cost basis from Gainskeeper. " +
        "Cost basis value includes the effects of" +
        " commissions and tax elections.");

    private static final String NOTE_TEXT = LocalizerHook.getString_u(
        "userbase.prefs.impl.PLDisplayMethodSelector.NoteText",
        "Note: For newly opened positions, cost is replaced by the execution price until" +
        " its actual value is collected from Gainskeeper. Gainskeeper cost data is updated nightly.");

    private static final String SCHWAB_COST_TEXT = LocalizerHook.getString_u(
        "userbase.prefs.impl.PLDisplayMethodSelector.SchwabCostText",
        "P/L calculations are based on your cost basis reported by Schwab. Cost Basis value includes the effects " +
        "of commissions and tax elections.");

    private static final String SCHWAB_NOTE_TEXT = LocalizerHook.getString_u(
        "userbase.prefs.impl.PLDisplayMethodSelector.SchwabNoteText",
        "Note: For newly opened positions, cost is replaced by the execution price until " +
        "its actual value is reported by Schwab. Cost basis data is updated nightly.");

    /**
     * Private, so the only way to get an instance is through createManager, which always supplies
     * the context.
     */
    private PLDisplayMethodSelector(ContextDescriptor cd, String description, String[] options) {
        super(description, options);
        this.cd = cd;
    }

    public static DefaultPropertyManager<RadioButtonGroupSelector> createManager(ContextDescriptor cd,
                                                                                AbstractProperty property) {
        return new DefaultPropertyManager<>(property,
            new PLDisplayMethodSelector(cd, property.getGuiName(), property.getGuiOptions()));
    }

    @Override
    protected Component[] getComponentsForRadioButton(JRadioButton radioButton) {
        // Compares against the enum's GUI name rather than a literal, so the hint follows whatever
        // display text EXECUTION_PRICE reports. It appears only if one of the property's options
        // has that exact text.
        if (radioButton.getText().equals(PlDisplayMethod.EXECUTION_PRICE.getGuiName())) {
            // The platform check runs each time the components are requested during layout, not
            // when the selector is constructed.
            JComponent hint = HintUtil.createLabelWithBalloon(createBalloon(Utils.isSchwabPlatform(cd)));
            return new Component[]{radioButton, hint};
        }
        return super.getComponentsForRadioButton(radioButton);
    }

    /**
     * Both branches build three sections in the same order: execution price, cost, and then a
     * note. They differ only in the cost and note bodies.
     */
    private static BalloonTip createBalloon(boolean isSchwabPlatform) {
        final String innerUiName = "PLDisplayMethodSelector.1";
        final BalloonTip balloonTip;
        if(isSchwabPlatform) {
            // The third section passes an empty header, so the note gets no heading text of its
            // own after the cost section.
            balloonTip = new TextSectionsBalloon(innerUiName, HINT_TITLE,
                new TextSectionsBalloon.Section(PlDisplayMethod.EXECUTION_PRICE.getGuiName(), EXECUTION_PRICE_TEXT),
                new TextSectionsBalloon.Section(PlDisplayMethod.GAINSKEEPER_COST.getGuiName(), SCHWAB_COST_TEXT),
                new TextSectionsBalloon.Section("", SCHWAB_NOTE_TEXT));
        } else {
            balloonTip = new TextSectionsBalloon(innerUiName, HINT_TITLE,
                new TextSectionsBalloon.Section(PlDisplayMethod.EXECUTION_PRICE.getGuiName(), EXECUTION_PRICE_TEXT),
                new TextSectionsBalloon.Section(PlDisplayMethod.GAINSKEEPER_COST.getGuiName(), COST_TEXT),
                new TextSectionsBalloon.Section("", NOTE_TEXT));
        }
        // The balloon itself is named ".2", separate from the ".1" name on its inner panel.
        return UIName.set(balloonTip, "PLDisplayMethodSelector.2");
    }
}
