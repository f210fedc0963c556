/*
 * Shows the phase name, the illumination percent and a two-line disclaimer, stacked and centred.
 * Only the name and percent labels change later, through moonPhaseDataUpdated. The disclaimer text
 * is set once at construction. The name and percent labels share one colour getter, and the
 * disclaimer lines share another.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import javax.swing.JPanel;

/**
 * A component that renders data coming from {@link MoonPhaseCalculator}.
 */
public class MoonPhaseLabelPanel extends JPanel {

    private final CustomLabel moonPhaseNameLabel;
    private final CustomLabel illuminationPercLabel;

    /**
     * The raw cast lets SimpleForegroundLabelResourceGetter be stored under the declared generic
     * type. The name and percent labels share this getter.
     */
    private static final ResourceGetter<ComponentColorScheme> LABEL_COLOR_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_167, ColorKey.B_208);
    private static final ResourceGetter<ComponentColorScheme> DISCLAIMER_COLOR_GETTER = (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_112, ColorKey.B_207);

    public MoonPhaseLabelPanel() {
        setLayout(new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));

        setBorder(new SeahorseEmptyBorder(0.0f, 0.0f, 0.5f, 0.0f));
        moonPhaseNameLabel = UIName.set(new CustomLabel(MoonPhaseType.getDefaultType().getGuiName(), CustomLabel.CENTER), "MoonPhaseLabelPanel.4");
        moonPhaseNameLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        moonPhaseNameLabel.setColorSchemeGetter(LABEL_COLOR_GETTER);
        // Until the first update the label reads "Illumination 0%". The int 0 suits the %d in the
        // format, and %% yields a literal percent sign.
        illuminationPercLabel = UIName.set(new CustomLabel(String.format(ILLUMINATION_PERC_LABEL_TXT, 0), CustomLabel.CENTER), "MoonPhaseLabelPanel.1");
        illuminationPercLabel.setColorSchemeGetter(LABEL_COLOR_GETTER);
        // The disclaimer is split over two labels so that the vertical layout gives each part its
        // own line.
        CustomLabel disclaimerLabelFirstLine = UIName.set(new CustomLabel(DISCLAIMER_FIRST_LINE, CustomLabel.CENTER), "MoonPhaseLabelPanel.3");
        disclaimerLabelFirstLine.setColorSchemeGetter(DISCLAIMER_COLOR_GETTER);
        CustomLabel disclaimerLabelSecondLine = UIName.set(new CustomLabel(DISCLAIMER_SECOND_LINE, CustomLabel.CENTER), "MoonPhaseLabelPanel.2");
        disclaimerLabelSecondLine.setColorSchemeGetter(DISCLAIMER_COLOR_GETTER);

        add(moonPhaseNameLabel);
        add(illuminationPercLabel);
        add(disclaimerLabelFirstLine);
        add(disclaimerLabelSecondLine);
    }

    // MoonPhaseData updated with new calculated values
    public void moonPhaseDataUpdated(double illum, MoonPhaseType type) {
        // MoonPhaseCalculator returns negative illumination past half the cycle to mark waning.
        // Math.abs drops that sign, and Math.round returns a long, which %d accepts. For example,
        // -73.4 rounds to -73 and shows as "Illumination 73%".
        illuminationPercLabel.setText(String.format(ILLUMINATION_PERC_LABEL_TXT, Math.abs(Math.round(illum))));
        moonPhaseNameLabel.setText(type.getGuiName());
    }

    /**
     * These constants are declared after the constructor but are static, so they are initialised
     * at class load, before any constructor reads them.
     */
    public static final String ILLUMINATION_PERC_LABEL_TXT =
            LocalizerHook.getString_u(
                    "userbase.homescreentab.widgets.moonphase.MoonPhaseLabelPanel.IlluminationPercLabelTxt",
                    "Illumination %d%%"
            );

    public static final String DISCLAIMER_FIRST_LINE =
            LocalizerHook.getString_u(
                    "userbase.homescreentab.widgets.moonphase.MoonPhaseLabelPanel.DisclaimerFirstLine",
                    "This data should not be relied on"
            );

    public static final String DISCLAIMER_SECOND_LINE =
            LocalizerHook.getString_u(
                    "userbase.homescreentab.widgets.moonphase.MoonPhaseLabelPanel.DisclaimerSecondLine",
                    "for trading purposes."
            );
}
