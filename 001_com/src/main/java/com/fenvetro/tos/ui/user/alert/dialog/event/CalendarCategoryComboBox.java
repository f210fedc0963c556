/*
 * Combo box of all calendar categories, kept in two-way sync with EventAlertModel. A user
 * selection is written to the model, and a category change in the model sets the selection here.
 * Items are sorted with system categories first.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;

public class CalendarCategoryComboBox extends JComboBox<CalendarCategory> {

    public CalendarCategoryComboBox(EventAlertModel alertModel) {
        // Items and the default are set before the action listener is attached, so this setup does
        // not write to the model.
        for (CalendarCategory category : createItemList())
            addItem(category);
        setRenderer(new CalendarCategoryRenderer());
        setSelectedItem(EventAlertModel.DEFAULT_CALENDAR_CATEGORY);
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                alertModel.setCalendarCategory((CalendarCategory) getSelectedItem());
            }
        });
        alertModel.addAndFireCalendarCategoryListener(new EventAlertModel.CalendarCategoryListener() {
            @Override
            public void calendarCategoryChanged() {
                CalendarCategory calendarCategory = alertModel.getCalendarCategory();
                // setSelectedItem fires an action event even for an unchanged item, so this also
                // writes the category back to the model through the listener above.
                setSelectedItem(calendarCategory);
            }
        });
    }

    private static List<CalendarCategory> createItemList() {
        List<CalendarCategory> list = new ArrayList<>(CalendarCategory.CATEGORIES);
        // Key 0 for categories with custom calendar id 0 or marked futures liquidation, 1 for the
        // rest. Within each group, names sort case-insensitively, so "alpha" comes before "Beta".
        Comparator<CalendarCategory> systemFirstComparator = Comparator.comparingInt(c -> c.getCustomCalendarId() == 0 || c.isFuturesLiquidation() ? 0 : 1);
        list.sort(systemFirstComparator.thenComparing(CalendarCategory::getGuiName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    private static class CalendarCategoryRenderer extends SeahorseComboBoxRenderer<CalendarCategory> {

        @Override
        public void setValue(CalendarCategory value) {
            String text = value.getGuiName();
            setText(text);
        }
    }
}
