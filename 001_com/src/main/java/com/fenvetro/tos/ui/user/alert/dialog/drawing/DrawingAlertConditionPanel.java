/*
 * Builds the condition row of the drawing alert dialog: a fixed label, a combo box of drawing
 * condition operators and a label describing the selected drawing, with an optional note panel
 * below. Choosing an operator writes it to the model. When the context's drawing-alert node
 * changes, the row is refreshed from that node, or cleared and disabled when there is none.
 */
package com.fenvetro.tos.ui.user.alert.dialog.drawing;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotePanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DrawingAlertConditionPanel extends JPanel {

    private static final String LABEL = LocalizerHook.getString_u("userbase.alert.dialog.drawing.DrawingAlertConditionPanel.Label", "Intrabar price");
    private final JComboBox<ConditionOperator> crossTypeComboBox;
    private final JLabel nameLabel;

    public DrawingAlertConditionPanel(ContextDescriptor cd, DrawingAlertModel alertModel, AlertNotePanel alertNotePanel) {
        super(new SeahorseVerticalLineLayout(1f));
        nameLabel = UIName.set(new JLabel(), "DrawingAlertConditionPanel.4");

        // Only the operators in DRAWING_VALUES are offered, and the renderer shows each one
        // through its localized message.
        crossTypeComboBox =
            UIName
                .set(new JComboBox<>(ConditionOperator.DRAWING_VALUES.toArray(new ConditionOperator[0])),
                    "DrawingAlertConditionPanel.1");
        crossTypeComboBox.setRenderer(new SeahorseComboBoxRenderer<>(ConditionOperator::getLocalizedMessage));
        JPanel flow = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(1.5f)), "DrawingAlertConditionPanel.3");

        flow.add(UIName.set(new JLabel(LABEL), "DrawingAlertConditionPanel.2"));
        flow.add(crossTypeComboBox);
        flow.add(nameLabel);

        add(flow);

        // With a null note panel, only the condition row is shown.
        if (alertNotePanel != null) {
            add(alertNotePanel);
        }
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);

        // Every action event pushes the selected operator to the model, including events from
        // setSelectedItem in the context listener below, because this listener is added first.
        crossTypeComboBox.addActionListener(e -> alertModel.setCondition((ConditionOperator) crossTypeComboBox.getSelectedItem()));

        cd.addAndFireListener(DrawingAlertModel.CONTEXT_KEY, key -> {
            OrderDataNode orderDataNode = DrawingAlertModel.CONTEXT_KEY.getValue(cd);
            // Without a node there is no drawing to describe, so the label is emptied and the
            // operator cannot be changed.
            if (orderDataNode == null) {
                nameLabel.setText("");
                crossTypeComboBox.setEnabled(false);
            } else {
                nameLabel.setText(orderDataNode.getAlertDescription());
                crossTypeComboBox.setEnabled(true);
                // The operator stored on the node becomes the combo box selection, which the
                // action listener then forwards to the model.
                crossTypeComboBox.setSelectedItem(orderDataNode.getAlertOperator());
            }
        });
    }

    public JComboBox<ConditionOperator> getCrossTypeComboBox() {
        return crossTypeComboBox;
    }
}
