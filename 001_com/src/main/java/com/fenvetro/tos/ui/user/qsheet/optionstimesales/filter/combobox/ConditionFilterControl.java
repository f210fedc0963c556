/*
 * Lets the user narrow options time-and-sales data to chosen trade conditions by keeping a shared
 * OTSFilter in step with a checkbox and a popup of checkable condition items. The popup is rebuilt
 * from CONDITIONS and the filter's current selection. The checkbox and each item get a
 * ConditionItemListener whose hooks write the changes back to the filter.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.filter.AbstractComboboxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;

import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class ConditionFilterControl extends AbstractComboboxFilterControl {
    public static final String TITLE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ConditionFilterControl.Title", "Condition");

    private static final String SPREAD = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ConditionFilterControl.Spread", "Spread");
    private static final String STRADDLE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ConditionFilterControl.Straddle", "Straddle");
    private static final String BUY_WRITE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ConditionFilterControl.BuyWrite", "BuyWrite");
    private static final String COMBO = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ConditionFilterControl.Combo", "Combo");

    /**
     * The localized labels are also the values stored in the filter, so a selection is matched by
     * the same translated string that labels its menu item: the Spread item starts checked only
     * when getSelectedConditions() contains SPREAD.
     */
    public static final String[] CONDITIONS = new String[] {SPREAD, STRADDLE, BUY_WRITE, COMBO};

    private static final String SELECTED_CONDITIONS = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ConditionFilterControl.SelectedConditions", "Conditions...");
    private static final String ALL_CONDITIONS = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.ConditionFilterControl.AllConditions", "All conditions");

    private final OTSFilter dataFilter;

    public ConditionFilterControl(ActionListener listener, OTSFilter dataFilter) {
        super(TITLE, SELECTED_CONDITIONS, ALL_CONDITIONS);
        // Assigned before createContent() because initCheckbox and getPopupMenu dereference
        // dataFilter and would throw a NullPointerException if they ran earlier.
        this.dataFilter = dataFilter;
        createContent();
        addActionListener(listener);
    }

    @Override
    public void reset() {
        // Clears the stored condition selection first, then lets the base class reset the control
        // itself.
        dataFilter.clearSelectedConditions();
        super.reset();
    }

    @Override
    protected void initCheckbox() {
        // The checkbox listener is built with null instead of a condition, unlike the per-item
        // listeners created in getPopupMenu.
        checkbox.addItemListener(new ConditionItemListener(null));
        // Ticked exactly when the filter is not in all-conditions mode, that is, when it is
        // narrowed to a selection.
        checkbox.setSelected(!dataFilter.isAllConditions());
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        JPopupMenu conditionMenu = UIName.set(new JPopupMenu(), "ConditionFilterControl.2");
        for (String condition : CONDITIONS) {
            // Each item starts checked when its label is already in the filter's selection, so
            // reopening the menu shows the saved choice.
            JCheckBoxMenuItem item = UIName.set(new JCheckBoxMenuItem(condition, dataFilter.getSelectedConditions().contains(condition)),
                "ConditionFilterControl.1");
            item.addItemListener(new ConditionItemListener(condition));
            conditionMenu.add(item);
        }
        return conditionMenu;
    }

    /**
     * Maps the generic add, remove and select-all hooks of the base listener onto OTSFilter's
     * condition methods, using the localized condition string as the item.
     */
    private class ConditionItemListener extends ComboboxItemListener<String> {
        private ConditionItemListener(String condition) {
            super(condition);
        }

        @Override
        protected void addSelectedItem(String item) {
            dataFilter.addSelectedCondition(item);
        }

        @Override
        protected void removeSelectedItem(String item) {
            dataFilter.removeSelectedCondition(item);
        }

        @Override
        protected void setAllItemsSelected(boolean all) {
            dataFilter.setAllConditions(all);
        }
    }
}
