/*
 * Shows one price as three labels in a row: a small prefix, a bold big middle part and a small
 * suffix. setText fills them with the three tokens DashboardButton.splitQuoteText produces.
 * setFontSize gives each label a font and a fixed height from its scale, and a color scheme set on
 * the panel is forwarded to all three labels.
 */
package com.fenvetro.tos.ui.user.dashboard;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

class DashboardQuoteLabel extends CustomPanel {

    private final CustomLabel smallPrefixLabel = UIName.set(new CustomLabel(), "DashboardQuoteLabel.1");
    private final CustomLabel bigLabel = UIName.set(new CustomLabel(), "DashboardQuoteLabel.2");
    private final CustomLabel smallSuffixLabel = UIName.set(new CustomLabel(), "DashboardQuoteLabel.3");

    public DashboardQuoteLabel() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // BASELINE anchoring lines up the text of the differently sized labels on one baseline.
        // With gridx left relative, each label is added to the right of the previous one.
        gbc.anchor = GridBagConstraints.BASELINE;

        add(smallPrefixLabel, gbc);
        add(bigLabel, gbc);
        add(smallSuffixLabel, gbc);
    }

    public void setText(String smallPrefixText, String bigText, String smallSuffixText) {
        smallPrefixLabel.setText(smallPrefixText);
        bigLabel.setText(bigText);
        smallSuffixLabel.setText(smallSuffixText);
    }

    public void setFontSize(float smallPrefixScale, float bigScale, float smallSuffixScale) {
        smallPrefixLabel.setFontSettings(new FontSettings(new FontSize(smallPrefixScale)));
        bigLabel.setFontSettings(new FontSettings(new FontSize(bigScale)).derive(FontStyle.BOLD));
        smallSuffixLabel.setFontSettings(new FontSettings(new FontSize(smallSuffixScale)));

        // With a multiplier of 1 the height equals the font scale, so a big scale of 24 gives a
        // height of 24.
        float toHeightMultiplier = 1f;
        setLabelHeight(smallPrefixLabel, smallPrefixScale * toHeightMultiplier);
        setLabelHeight(bigLabel, bigScale * toHeightMultiplier);
        setLabelHeight(smallSuffixLabel, smallSuffixScale * toHeightMultiplier);
    }

    /**
     * The height is held in an anonymous size scheme that always reports it, and this scheme
     * replaces the label's previous size scheme.
     */
    private static void setLabelHeight(CustomLabel label, final float height) {
        label.setSizeSchemeGetter(new FixedResourceGetter<>(new LabelSizeSchemeImpl() {
            @Override
            public Float getLabelHeight() {
                return height;
            }
        }));
    }

    @Override
    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter) {
        // The panel keeps the getter too, and its children get the same instance, so the panel and
        // its labels share one color scheme.
        super.setColorSchemeGetter(colorSchemeGetter);
        smallPrefixLabel.setColorSchemeGetter(colorSchemeGetter);
        bigLabel.setColorSchemeGetter(colorSchemeGetter);
        smallSuffixLabel.setColorSchemeGetter(colorSchemeGetter);
    }
}
