/*
 * Builds a vertical panel with a bold caption and one check box per DataType constant, each bound
 * both ways to a shared MultiSelectionModel. Clicking a box updates the model through listenTo.
 * Every model change pushes the selected state back into each box and re-runs a rule that disables
 * the only checked box, so the user cannot clear the last chart type.
 */
package com.fenvetro.tos.ui.user.earnings.compare;

import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.user.earnings.EarningsControlPanel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings.BOLD_FONT_SETTINGS;
import static com.fenvetro.tos.ui.user.util.selection.MultiSelectionModelUtils.buttonSelectionProperty;

class ChartsSelectionPanel extends EarningsControlPanel {

    private static final String SHOW_CHARTS = getString_u("userbase.earnings.compare.ChartsSelectionPanel.ShowCharts",
        "Show charts:");

    /**
     * Holds every created check box, in creation order, so requireAtLeastOneIsSelected can
     * re-check all of them after any change.
     */
    private final Collection<JCheckBox> selectors = new ArrayList<JCheckBox>();
    private final MultiSelectionModel<DataType> selectionModel;

    public ChartsSelectionPanel(MultiSelectionModel<DataType> selectionModel) {
        super(new SeahorseVerticalLineLayout(0.5f));
        this.selectionModel = selectionModel;

        add(createLabel());
        for (DataType type : DataType.values())
            add(createChartTypeSelector(type));
        // Runs once after all selectors exist, because the listeners added in the loop only fire
        // on later model changes.
        requireAtLeastOneIsSelected();
    }

    private static JComponent createLabel() {
        CustomLabel label = set(new CustomLabel(SHOW_CHARTS), "ChartsSelectionPanel.1");
        label.setFontSettings(BOLD_FONT_SETTINGS);
        return label;
    }

    private JComponent createChartTypeSelector(DataType type) {
        JCheckBox selector = set(new JCheckBox(type.getTitle(), selectionModel.isSelected(type)), "ChartsSelectionPanel.2");
        selector.setBorder(BorderFactory.createEmptyBorder());
        selectionModel.listenTo(buttonSelectionProperty(selector), type);
        // Each selector registers its own listener, so one model change runs the enable check once
        // per selector; the check is idempotent, so the repeats do no harm.
        selectionModel.addSelectionChangeListener(() -> {
            selector.setSelected(selectionModel.isSelected(type));
            requireAtLeastOneIsSelected();
        });
        selectors.add(selector);
        return selector;
    }

    private void requireAtLeastOneIsSelected() {
        selectors.forEach(selector -> {
            // A box is disabled only when it is checked and the model holds exactly one item. With
            // two types selected, both boxes stay enabled; with one selected, that box is greyed
            // out. Unchecked boxes always stay enabled.
            boolean theOnlySelected = selector.isSelected() && selectionModel.getSelectedItems().size() == 1;
            selector.setEnabled(!theOnlySelected);
        });
    }

}
