/*
 * Shows the selected fundamental scan field's labels as the text of a drop-down button and builds
 * a new popup each time the button is pressed. Both combo boxes are refilled from the shared panel
 * model before the popup is built. A field that is not reported quarterly, or no field at all,
 * gets a plain menu of value types; any other field gets a form with a history period combo and a
 * value combo. Choices go back through the model's setPeriodAndValueTypes, and each model change
 * relabels the button and replays an item event to the stored item listeners.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalHistoryPopup;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class ScanFieldFundamentalsButton extends DropDownButton {
    private static final String HISTORICAL_PERIOD = LocalizerHook.getString_u(
        "userbase.scanner.ScanFieldFundamentalsButton.HistoricalPeriod", "Historical Period:");
    private static final String VALUE = LocalizerHook.getString_u(
        "userbase.scanner.ScanFieldFundamentalsButton.Value", "Value:");

    private final ScanFieldComboBoxPanelModel model;
    private final JComboBox<FundamentalsValueType> valueTypeComboBox;
    private final JComboBox<HistoryPeriodType> periodTypeComboBox;
    /**
     * Created by the first addItemListener call and null until then, which is why the model
     * callback checks it before notifying.
     */
    private List<ItemListener> itemListeners;

    public ScanFieldFundamentalsButton(ScanFieldComboBoxPanelModel model) {
        this.model = model;
        this.valueTypeComboBox = UIName.set(new JComboBox<>(), "ScanFieldFundamentalsButton.1");
        this.periodTypeComboBox = UIName.set(new JComboBox<>(), "ScanFieldFundamentalsButton.2");
        // Sets the text once here so the button is labelled before the model reports its first
        // change.
        setLabels();
        // The popup is rebuilt on every press, so it always matches the model's current field and
        // types.
        addActionListener(this::updateView);
        // On every model change, each stored listener gets its own new event that carries
        // model.getCurrentSelection().
        model.addModelListener(() -> {
            setLabels();
            if (itemListeners != null) {
                itemListeners.forEach(l -> l.itemStateChanged(generateItemEvent()));
            }
        });
    }

    private void updateView(ActionEvent e) {
        // This must run first, because both popup builders read the contents and selections of the
        // combo boxes.
        initComboBoxes();
        JPopupMenu popupMenu = model.getFundamentalType() == null || !model.getFundamentalType().isReportedQuarterly() ?
            createValueOnlyPopMenu() : createHistoryValuePopupMenu();
        setPopupMenu(popupMenu);
    }

    /**
     * Builds one menu item per entry in the value combo's model, labelled with its annual display
     * name.
     */
    private JPopupMenu createValueOnlyPopMenu() {
        JPopupMenu parametersPopup = UIName.set(new JPopupMenu(), "ScanFieldFundamentalsButton.8");
        parametersPopup.setLayout(new VerticalFlowLayout());

        ListModel<FundamentalsValueType> valueComboModel = valueTypeComboBox.getModel();
        for (int i = 0; i < valueComboModel.getSize(); i++) {
            FundamentalsValueType valueType = valueComboModel.getElementAt(i);
            JMenuItem menuItem = UIName.set(new JMenuItem(valueType.getAnnualDisplayName()),
                    "ScanFieldFundamentalsButton.5");
            menuItem.addActionListener(l -> {
                // Selects the picked value, then sends it with the period combo's current
                // selection, so the model always receives both types together.
                valueTypeComboBox.setSelectedItem(valueType);
                model.setPeriodAndValueTypes((HistoryPeriodType) periodTypeComboBox.getSelectedItem(),
                        (FundamentalsValueType) valueTypeComboBox.getSelectedItem());
            });
            parametersPopup.add(menuItem);
        }
        return parametersPopup;
    }

    private FormPopupMenu createHistoryValuePopupMenu() {
        JPanel parametersPopup = UIName.set(new JPanel(), "ScanFieldFundamentalsButton.9");
        FormPopupMenu parametersPopupMenu = UIName.set(new FormPopupMenu(parametersPopup),
                "ScanFieldFundamentalsButton.6");
        // Nothing is applied while the user changes the combos in this form; the close listener
        // commits what both combos hold when the popup closes.
        parametersPopupMenu.setCloseListener(() -> model.setPeriodAndValueTypes(
                (HistoryPeriodType) periodTypeComboBox.getSelectedItem(),
                (FundamentalsValueType) valueTypeComboBox.getSelectedItem()));
        parametersPopup.setLayout(new VerticalFlowLayout());
        parametersPopup.add(createPeriodTypeParamsPanel());
        parametersPopup.add(createValueParamsPanel());
        return parametersPopupMenu;
    }

    private void initComboBoxes() {
        this.periodTypeComboBox.removeAllItems();
        model.getPeriodTypes().forEach(periodTypeComboBox::addItem);
        // The period is selected without a null check here. Later steps select it again only when
        // the model's period is non-null.
        periodTypeComboBox.setSelectedItem(model.getPeriodType());
        periodTypeComboBox.setRenderer(new FundamentalHistoryPopup.PeriodTypeComboBoxRenderer());

        this.valueTypeComboBox.removeAllItems();
        model.getValueTypes().forEach(valueTypeComboBox::addItem);
        // A null value type leaves the combo's default selection in place, which JComboBox sets to
        // the first item added.
        if (model.getValueType() != null) {
            valueTypeComboBox.setSelectedItem(model.getValueType());
        }
        if (model.getPeriodType() != null) {
            periodTypeComboBox.setSelectedItem(model.getPeriodType());
        }
        valueTypeComboBox.setRenderer(new ValueComboBoxRenderer());
        // A change of period repaints the value combo, because ValueComboBoxRenderer builds each
        // value label from the selected period.
        periodTypeComboBox.addItemListener(e -> updateValueComboBox());
    }

    private JPanel createPeriodTypeParamsPanel() {
        JPanel periodTypeParamsPanel = UIName.set(new JPanel(), "ScanFieldFundamentalsButton.10");
        periodTypeParamsPanel.setLayout(new FlowLayout());
        periodTypeParamsPanel.add(UIName.set(new JLabel(HISTORICAL_PERIOD), "ScanFieldFundamentalsButton.7"));
        periodTypeParamsPanel.add(periodTypeComboBox);
        // Gives the model a period when it has none, so the combo opens on a real selection.
        model.setPeriodTypeIfNull();
        periodTypeComboBox.setSelectedItem(model.getPeriodType());
        return periodTypeParamsPanel;
    }

    private JPanel createValueParamsPanel() {
        JPanel valueParamsPanel = UIName.set(new JPanel(), "ScanFieldFundamentalsButton.11");
        valueParamsPanel.setLayout(new FlowLayout());
        valueParamsPanel.add(UIName.set(new JLabel(VALUE), "ScanFieldFundamentalsButton.4"));
        valueParamsPanel.add(valueTypeComboBox);
        // Gives the model a value type when it has none, in the same way as the period panel.
        model.setValueTypeIfNull();
        valueTypeComboBox.setSelectedItem(model.getValueType());
        return valueParamsPanel;
    }

    private void setLabels() {
        // Joins the labels with single spaces, so the labels "A" and "B" become "A B".
        setText(String.join(" ", model.getLabels()));
    }

    private void updateValueComboBox() {
        valueTypeComboBox.repaint();
    }

    /**
     * Keeps the colours and selection look of the default renderer, but replaces the text with the
     * value type's name for the selected period. The same list of values can therefore read
     * differently for each period.
     */
    private class ValueComboBoxRenderer implements ListCellRenderer<FundamentalsValueType> {
        protected DefaultListCellRenderer defaultRenderer = UIName.set(new DefaultListCellRenderer(),
                "ScanFieldFundamentalsButton.3");

        @Override
        public Component getListCellRendererComponent(JList<? extends FundamentalsValueType> list,
                                                      FundamentalsValueType value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            JLabel renderer = (JLabel) defaultRenderer
                .getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            renderer.setText(value.getDisplayName((HistoryPeriodType) periodTypeComboBox.getSelectedItem()));
            return renderer;
        }
    }

    /**
     * Does not call the superclass. Listeners go only into this class's own list and are called
     * only from the model callback in the constructor.
     */
    @Override
    public void addItemListener(ItemListener itemListener) {
        if (itemListeners == null) {
            itemListeners = new ArrayList<>();
        }
        itemListeners.add(itemListener);
    }

    public ItemEvent generateItemEvent() {
        // The event's item is the model's current selection, its state is always SELECTED, and its
        // source is this button.
        return new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, model.getCurrentSelection(), ItemEvent.SELECTED);
    }
}
