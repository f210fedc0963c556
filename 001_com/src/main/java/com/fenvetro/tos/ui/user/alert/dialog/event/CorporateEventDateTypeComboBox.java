/*
 * Combo box for an event alert's corporate date type. Its items depend on the model's category:
 * split date types for SPLITS, dividend date types for any other category. A selection is written
 * to the model, and a model date-type change selects the matching item. A category change sets
 * visibility and rebuilds the list, and showing the component refills it once more.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JComboBox;

public class CorporateEventDateTypeComboBox extends JComboBox<AlertData.CorporateEventDateType> {

    public CorporateEventDateTypeComboBox(EventAlertModel alertModel) {
        // The action listener is attached before initCombo, so the initial fill and default
        // selection are already passed to the model.
        setRenderer(new DividendDateCategoryRenderer());
        addActionListener(e -> alertModel.setCorporateEventDateType((AlertData.CorporateEventDateType) getSelectedItem()));
        initCombo(alertModel);
        alertModel.addAndFireCorporateEventDateTypeListener(() -> {
            // A null date type in the model leaves the current selection unchanged.
            if (alertModel.getCorporateEventDateType() != null)
                setSelectedItem(alertModel.getCorporateEventDateType());
        });
        alertModel.addAndFireCalendarCategoryListener(() -> {
            // Hidden whenever the model has no date type. The rebuild then resets the selection to
            // SPLIT or EX_DIVIDEND, which the action listener writes back to the model.
            setVisible(alertModel.getCorporateEventDateType() != null);
            initCombo(alertModel);
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Refills without picking a default; the first item added becomes selected because
                // the combo model selects its first element when nothing is selected.
                if (alertModel.getCalendarCategory() == BuiltInCalendarCategories.SPLITS)
                    fillCombo(AlertData.CorporateEventDateType.getSplitDates());
                else
                    fillCombo(AlertData.CorporateEventDateType.getDividendDates());
            }
        });
    }

    private static final String PAYABLE =
        LocalizerHook.getString_u("userbase.alert.dialog.event.CorporateEventDateTypeComboBox.Payable", "Payable");
    private static final String EX_DIVIDEND =
        LocalizerHook.getString_u("userbase.alert.dialog.event.CorporateEventDateTypeComboBox.ExDividend", "Ex Dividend");
    private static final String SPLIT =
        LocalizerHook.getString_u("userbase.alert.dialog.event.CorporateEventDateTypeComboBox.Split", "Split");
    private static final String SPLIT_ANNOUNCED =
        LocalizerHook.getString_u("userbase.alert.dialog.event.CorporateEventDateTypeComboBox.SplitAnnounce", "Split Announced");

    /**
     * Fills the items and selects the category's default: SPLIT for SPLITS, EX_DIVIDEND otherwise.
     */
    private void initCombo(EventAlertModel alertModel) {
        if (alertModel.getCalendarCategory() == BuiltInCalendarCategories.SPLITS) {
            fillCombo(AlertData.CorporateEventDateType.getSplitDates());
            setSelectedItem(AlertData.CorporateEventDateType.SPLIT);
        } else {
            fillCombo(AlertData.CorporateEventDateType.getDividendDates());
            setSelectedItem(AlertData.CorporateEventDateType.EX_DIVIDEND);
        }
    }

    private void fillCombo(List<AlertData.CorporateEventDateType> types) {
        // Clearing first stops items from two lists mixing when the category changes.
        removeAllItems();
        for (AlertData.CorporateEventDateType category : types)
            addItem(category);
    }

    private static class DividendDateCategoryRenderer extends SeahorseComboBoxRenderer<AlertData.CorporateEventDateType> {

        @Override
        public void setValue(AlertData.CorporateEventDateType value) {
            // removeAllItems can leave the selection null; nothing is rendered for it.
            if (value == null)
                return;
            // Constants other than these four set no text.
            switch (value) {
                case PAYABLE:
                    setText(PAYABLE);
                    break;
                case EX_DIVIDEND:
                    setText(EX_DIVIDEND);
                    break;
                case SPLIT:
                    setText(SPLIT);
                    break;
                case SPLIT_ANNOUNCED:
                    setText(SPLIT_ANNOUNCED);
            }
        }
    }

}
