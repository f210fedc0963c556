package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;

import java.awt.Dimension;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * The {@code ScanFieldComboBoxPanel} is a panel that allows the user to select a scanner field from a list of items.
 * It handles the {@link ScannerField#isFundamentalField(ScannerField) fundamental fields} differently,
 * by showing additional UI elements to configure the fundamental data to scan.
 */
public class ScanFieldComboBoxPanel extends JPanel {

    /**
     * Width of the fundamentals button in font-size units; its height follows the given dimension.
     */
    private static final float BUTTON_WIDTH_FS = 10; // in FontSize

    /**
     * Shared with fundamentalsInputsButton, which works on the same fundamental selection.
     */
    private final ScanFieldComboBoxPanelModel model = new ScanFieldComboBoxPanelModel();

    private final CustomComboBox<ScanFieldComboBoxPanelModel.ScanFieldItem> scanFieldComboBox =
        UIName.set(new CustomComboBox<>(), "ScanFieldComboBoxPanel.1");
    private final CustomComboBox<FundamentalType> fundamentalsComboBox =
        UIName.set(new CustomComboBox<>(), "ScanFieldComboBoxPanel.2");
    private final ScanFieldFundamentalsButton fundamentalsInputsButton =
        UIName.set(new ScanFieldFundamentalsButton(model), "ScanFieldComboBoxPanel.3");

    public ScanFieldComboBoxPanel() {
        // Until resetByLabel is called, only the scan field combo is shown.
        add(scanFieldComboBox);
    }

    /**
     * Configures the visible UI components of the panel based on the provided {@code filterLabel}.
     *
     * @param filterLabel the filter label type that determines which components will be shown.
     */
    public void resetByLabel(FilterProcessorPanelModel.FilterLabel filterLabel) {
        // All children are removed, so exactly one of the two layouts is present after each call.
        removeAll();
        model.setFilterLabel(filterLabel);
        if (filterLabel != FilterProcessorPanelModel.FilterLabel.FUNDAMENTAL) {
            add(scanFieldComboBox);
            // A filler the size of the button keeps non-fundamental rows as wide as fundamental
            // rows.
            Dimension buttonDim = fundamentalsInputsButton.getPreferredSize();
            add(new Box.Filler(buttonDim, buttonDim, buttonDim));
        } else {
            // Every change of fundamental type is pushed into the model, on the first event, which
            // already sees the new selection. Clearing the combo leaves no selection, so it leaves
            // the model's type in place.
            fundamentalsComboBox.addItemListener(e -> {
                if (fundamentalsComboBox.getSelectedItem() != null)
                    updateFundamentalsInputButton();
            });
            add(fundamentalsComboBox);
            add(fundamentalsInputsButton);
            // Syncs the model with the current combo selection right away. The selection is null
            // while the combo is empty.
            updateFundamentalsInputButton();
        }
    }

    private void updateFundamentalsInputButton() {
        model.setFundamentalType((FundamentalType) fundamentalsComboBox.getSelectedItem());
    }

    /**
     * Attaches the {@code itemListener} to the combo boxes.
     *
     * @param itemListener the listener to attach.
     */
    public void addItemListener(ItemListener itemListener) {
        scanFieldComboBox.addItemListener(itemListener);
        fundamentalsComboBox.addItemListener(itemListener);
        fundamentalsInputsButton.addItemListener(itemListener);
    }

    /**
     * Set size dimension of all widgets.
     */
    public void setFontSizeDimension(FontSizeDimension fontSizeDimension) {
        FixedResourceGetter<LayoutSizeScheme> resourceGetter =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(fontSizeDimension));
        scanFieldComboBox.setLayoutSizeSchemeGetter(resourceGetter);
        fundamentalsComboBox.setLayoutSizeSchemeGetter(resourceGetter);
        // The button keeps a fixed width and takes only the height from the given dimension. For
        // example, a height of 1.5 gives the button 10 x 1.5.
        FontSizeDimension inputButtonSize =
            new FontSizeDimension(BUTTON_WIDTH_FS, fontSizeDimension.getHeight());
        resourceGetter = new FixedResourceGetter<>(new LayoutSizeSchemeImpl(inputButtonSize));
        fundamentalsInputsButton.setLayoutSizeSchemeGetter(resourceGetter);
    }

    /**
     * Selects the item that corresponds to the passed {@code ScannerField} in the {@code scanFieldComboBox} or the
     * {@code fundamentalsComboBox}. It handles the case when the passed field is a fundamental field by setting the
     * {@code fundamentalsComboBox} and the {@code model} accordingly.
     *
     * @param field the field to be selected
     */
    public void setSelectedItem(ScannerField field) {
        // Fundamental fields are not placed in scanFieldComboBox. They are split into type, period
        // and value in the model, and only the type is shown in the combo.
        if (!ScannerField.isFundamentalField(field)) {
            scanFieldComboBox.setSelectedItem(ScanFieldComboBoxPanelModel.ScanFieldItem.getScanFieldItem(field));
        } else {
            model.setFundamentalFieldsFromScannerField(field);
            fundamentalsComboBox.setSelectedItem(model.getFundamentalType());
        }
    }

    /**
     * Adds all of the {@code ScannerField} elements to the {@code scanFieldComboBox} or, in the case of fundamental
     * fields, all the {@code FundamentalType} elements to the {@code fundamentalsComboBox}.
     *
     * @param fieldItems the list of {@code ScannerField} elements.
     */
    public void addItems(List<ScannerField> fieldItems) {
        if (model.getFilterLabel() == FilterProcessorPanelModel.FilterLabel.FUNDAMENTAL) {
            // In fundamental mode fieldItems is ignored; the combo gets every scanner fundamental
            // type, sorted by column name.
            model.getSortedFundamentalTypes().forEach(fundamentalsComboBox::addItem);
        } else {
            // Items come from a per-field cache, so the same field always maps to the same combo
            // entry.
            fieldItems.forEach(f -> scanFieldComboBox.addItem(ScanFieldComboBoxPanelModel.ScanFieldItem.getScanFieldItem(f)));
        }
    }

    public void removeAllItems() {
        // Both scanFieldComboBox and fundamentalsComboBox are cleared.
        scanFieldComboBox.removeAllItems();
        fundamentalsComboBox.removeAllItems();
    }

    /**
     * Returns an {@code Optional<ScannerField>} of the currently selected item in the combo box. If the selected item
     * is null or a fundamental field, the method returns the {@code ScannerField} built from the fundamental
     * fields of the model.
     *
     * @return An {@code Optional<ScannerField>} containing the selected {@code ScannerField}, or an empty Optional if
     * no field can be built from the fundamental fields.
     */
    public Optional<ScannerField> getSelectedField() {
        ScannerField selected = null;
        ScanFieldComboBoxPanelModel.ScanFieldItem item =
            (ScanFieldComboBoxPanelModel.ScanFieldItem)scanFieldComboBox.getSelectedItem();
        if (item != null) {
            selected = item.getScanField();
        }
        // With no item, or a fundamental item, the answer comes from the model. That answer is
        // empty when no scanner field matches the model's selection.
        return (selected != null && !ScannerField.isFundamentalField(selected)) ?
            Optional.of(selected) :
            model.getScannerFieldFromFundamentalFields();
    }
}
