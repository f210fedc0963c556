/*
 * Builds the EPS estimate column of the fit-all view: a bold EPS heading, one checkbox with an
 * editable color swatch per estimation source, and one checkbox per estimation setting. Every
 * control is bound both ways to the FitAllZoomModeModel passed in. User actions update the model's
 * selection models or colors, and listeners added to the model push later changes back into the
 * controls. All controls take their initial state from the model, so the model should be
 * configured before the panel is built.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListener;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListenerAdapter;
import com.fenvetro.tos.ui.controls.colorpicker.ComponentEditableColorContainer;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredCustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.earnings.EarningsControlPanel;
import com.fenvetro.tos.ui.user.earnings.EarningsUINames;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModelUtils;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class MetricPanel extends EarningsControlPanel {
    public MetricPanel(FitAllZoomModeModel model) {
        super(new SeahorseVerticalLineLayout(1.5f));
        // The heading sits at the WEST of a BorderLayout panel from alignLeft, so it is placed at
        // the left edge of its row.
        add(alignLeft(createEpsLabel()));
        add(createEstimationSourcesPanel(model));
        add(createEstimateTrendPanel(model));
    }

    private static JLabel createEpsLabel() {
        return UIName.set(new ColoredCustomLabel(EarningsUINames.getUiName(EstimateType.EPS), ColoredCustomLabel.GREEN, FontSettings.BOLD_FONT_SETTINGS), "MetricPanel.1");
    }

    private static JPanel createEstimationSourcesPanel(FitAllZoomModeModel model) {
        JPanel panel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.2f)), "MetricPanel.3");
        MultiSelectionModel<EstimationSource> selectionModel = model.getEstimationSourcesModel();
        // Rows follow EarningsUINames.ESTIMATION_SOURCES_ORDER rather than the order in which the
        // enum declares its constants.
        for (EstimationSource source : EarningsUINames.ESTIMATION_SOURCES_ORDER) {
            panel.add(createEstimationSourceSelector(selectionModel, source, model));
        }
        return panel;
    }

    /**
     * Choosing a color calls setEstimateColor, which fires a model change. The model listener
     * added below then sets the swatch from the model, so resets and loaded configs also reach the
     * swatch.
     */
    private static JComponent createEstimationSourceSelector(MultiSelectionModel<EstimationSource> selectionModel, EstimationSource estimationSource, FitAllZoomModeModel model) {
        JCheckBox checkBox = UIName.set(new JCheckBox(EarningsUINames.getUiShortName(estimationSource), selectionModel.isSelected(estimationSource)), "MetricPanel.5");
        ColorPickerListener colorListener = new ColorPickerListenerAdapter() {
            @Override
            public void colorChanged(Color color) {
                model.setEstimateColor(estimationSource, color);
            }
        };
        Color initialColor = model.getEstimateColor(estimationSource);
        ComponentEditableColorContainer colorContainer = UIName.set(new ComponentEditableColorContainer(checkBox, initialColor, colorListener), "MetricPanel.7");
        // listenTo carries checkbox clicks into the selection model. The next line carries
        // selection model changes back to the checkbox, which keeps several views of the same
        // model in step.
        selectionModel.listenTo(MultiSelectionModelUtils.buttonSelectionProperty(checkBox), estimationSource);
        selectionModel.addSelectionChangeListener(() -> checkBox.setSelected(selectionModel.isSelected(estimationSource)));
        // Added to the model and never removed, so each MetricPanel built on the same model adds
        // another listener.
        model.addListener(() -> {
            colorContainer.setColor(model.getEstimateColor(estimationSource));
        });
        return colorContainer;
    }

    private static JPanel createEstimateTrendPanel(FitAllZoomModeModel model) {
        JPanel panel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.5f)), "MetricPanel.6");
        MultiSelectionModel<EstimationSetting> selectionModel = model.getEstimationSettingsModel();
        // Uses the enum's declaration order; with its single constant this yields one checkbox.
        for (EstimationSetting estimationSetting : EstimationSetting.values()) {
            panel.add(createEstimationSettingSelector(selectionModel, estimationSetting));
        }
        return panel;
    }

    /**
     * Uses the same two-way checkbox binding as createEstimationSourceSelector, but without a
     * color swatch.
     */
    private static JComponent createEstimationSettingSelector(MultiSelectionModel<EstimationSetting> selectionModel, EstimationSetting volatilityOption) {
        JCheckBox checkBox = UIName.set(new JCheckBox(volatilityOption.getUiName(), selectionModel.isSelected(volatilityOption)), "MetricPanel.2");
        selectionModel.listenTo(MultiSelectionModelUtils.buttonSelectionProperty(checkBox), volatilityOption);
        selectionModel.addSelectionChangeListener(() -> checkBox.setSelected(selectionModel.isSelected(volatilityOption)));
        return checkBox;
    }

    /**
     * Wrapping in BorderLayout WEST keeps the component at its preferred width on the left instead
     * of handing it the whole row.
     */
    private static JComponent alignLeft(JComponent component) {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "MetricPanel.4");
        panel.add(component, BorderLayout.WEST);
        return panel;
    }
}
