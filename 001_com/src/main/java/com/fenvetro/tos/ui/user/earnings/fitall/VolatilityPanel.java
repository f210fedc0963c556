/*
 * Builds the volatility column: a bold Volatility heading followed by one checkbox per
 * VolatilityOption, in declaration order. Each checkbox is bound both ways to the model's
 * volatility selection model. Clicks change which series the chart shows, and model changes update
 * the checkbox.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.colorpicker.ComponentFixedColorContainer;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.earnings.EarningsControlPanel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModelUtils;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

class VolatilityPanel extends EarningsControlPanel {
    public VolatilityPanel(FitAllZoomModeModel model) {
        super(new SeahorseVerticalLineLayout(0.5f));
        CustomLabel volatilityLabel = UIName.set(new CustomLabel(VOLATILITY), "VolatilityPanel.2");
        volatilityLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        add(volatilityLabel);

        MultiSelectionModel<VolatilityOption> selectionModel = model.getVolatilityOptionsModel();
        for (VolatilityOption volatilityOption : VolatilityOption.values()) {
            add(createVolatilityOptionSelector(selectionModel, volatilityOption));
        }
    }

    /**
     * The swatch uses the option's own color getter, the same one FitAllZoomModeModel resolves for
     * the chart colors. The color is fixed here, unlike the editable source swatches in
     * MetricPanel.
     */
    private static JComponent createVolatilityOptionSelector(MultiSelectionModel<VolatilityOption> selectionModel, VolatilityOption volatilityOption) {
        JCheckBox checkBox = UIName.set(new JCheckBox(volatilityOption.getUiName(), selectionModel.isSelected(volatilityOption)), "VolatilityPanel.1");
        ComponentFixedColorContainer colorContainer = UIName.set(new ComponentFixedColorContainer(checkBox, volatilityOption.getColorGetter()), "VolatilityPanel.3");
        selectionModel.listenTo(MultiSelectionModelUtils.buttonSelectionProperty(checkBox), volatilityOption);
        // Adds a listener to the shared selection model that is never removed, one for each
        // checkbox built.
        selectionModel.addSelectionChangeListener(() -> checkBox.setSelected(selectionModel.isSelected(volatilityOption)));
        return colorContainer;
    }

    /**
     * Static, so it is set when the class loads even though it is declared after the constructor.
     */
    private static final String VOLATILITY = LocalizerHook.getString_u("userbase.earnings.fitall.VolatilityPanel.Volatility", "Volatility");
}
