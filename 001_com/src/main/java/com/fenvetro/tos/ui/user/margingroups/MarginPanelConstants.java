/*
 * Holds localized texts and one colour getter for the margin explain panels. Each string is looked
 * up under its own key, with an English default, when the class initializes. The PNR tooltips are
 * picked by type: MarginGroupsPanel uses the TDAML or equities text, and RBMScenariosTableModel
 * uses the equities text.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

/**
 * A constants holder only; the private constructor keeps it from being created.
 */
public final class MarginPanelConstants {

    private MarginPanelConstants() { }

    /**
     * Unlike the other two PNR texts, this one also excludes equity in the futures account.
     */
    public static final String TDAML_PNR_TOOLTIP = LocalizerHook.getString_u("userbase.margingroups.MarginPanelConstants.TdamlPnrTooltip", "Point of No Return - Projected percentage move in an underlying security price in which your account will lose 100% of its equity (Net liquidation=$0). \n" +
        "PNR does not include equity in the futures account or cross product correlations.");
    /**
     * Same default wording as the equities tooltip but under a separate key, so the two can be
     * translated differently.
     */
    public static final String PNR_TOOLTIP_FUTURES = LocalizerHook.getString_u("userbase.margingroups.MarginPanelConstants.PnrTooltipFutures", "Point of No Return - Projected percentage move in an underlying security price in which your account will lose 100% of its equity (Net liquidation=$0). \n" +
        "PNR does not include cross product correlations.");
    public static final String TOSML_PNR_TOOLTIP_EQUITIES = LocalizerHook.getString_u("userbase.margingroups.MarginPanelConstants.TosmlPnrTooltipEquities", "Point of No Return - Projected percentage move in an underlying security price in which your account will lose 100% of its equity (Net liquidation=$0). \n" +
        "PNR does not include cross product correlations.");

    /**
     * The [*] and [**] markers are part of the texts themselves and are shown as written.
     */
    public static final String MARGIN_DISCLAIMER = LocalizerHook.getString_u("userbase.margingroups.MarginPanelConstants.MarginDisclaimer", "[*] The choice of maximal risk MAY BE affected by cross-margining rules");
    public static final String ANALYZE_SPECIAL_RULE_DISCLAIMER = LocalizerHook.getString_u("userbase.margingroups.MarginPanelConstants.AnalyzeSpecialRules","[**] The current analyzed position is projecting concentration and may be subject to higher margin requirements");
    public static final String PL_AT_EPR_TOOLTIP = LocalizerHook.getString_u("userbase.margingroups.MarginPanelConstants.PlAtEprTooltip", "Theoretical profit or loss at EPR up and EPR down.");

    /**
     * The raw-type cast with suppressed unchecked warning lets a
     * SimpleForegroundLabelResourceGetter be stored as a ResourceGetter of ComponentColorScheme.
     */
    @SuppressWarnings("unchecked")
    public static final ResourceGetter<ComponentColorScheme> PNR_WARNING_COLOR_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_137, ColorKey.B_229);
}
