/*
 * Shows one bold label naming the ATM straddle series, wrapped in a container that is given the
 * model's straddle color getter.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.colorpicker.ComponentFixedColorContainer;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.earnings.EarningsControlPanel;

import java.awt.Color;

class ChartTypePanel extends EarningsControlPanel {

    /**
     * Lays its single entry out with a vertical line layout.
     */
    public ChartTypePanel(FitAllZoomModeModel model) {
        super(new SeahorseVerticalLineLayout(1f));

        addLabelWithColor(ATM_STRADDLE, model.getStraddleColorGetter());
    }

    /**
     * Wraps the label in ComponentFixedColorContainer with the getter, so the color comes from the
     * getter and not from the label's font settings.
     */
    private void addLabelWithColor(String text, ResourceGetter<Color> colorGetter) {
        CustomLabel label = UIName.set(new CustomLabel(text), "ChartTypePanel.1");
        label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        add(UIName.set(new ComponentFixedColorContainer(label, colorGetter), "ChartTypePanel.2"));
    }

    /**
     * Localized text, with the English string used as the fallback.
     */
    private static final String ATM_STRADDLE = LocalizerHook.getString_u("userbase.earnings.fitall.ChartTypePanel.AtmStraddle",
        "ATM Straddle");
}
