/*
 * A month section made of a header over an activity table. It is stored with its year-month key so
 * CalListView can find, order and refresh it.
 */
package com.fenvetro.tos.ui.user.calendar.views.list;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MonthPanel extends JPanel {
    private final int yearMonth;
    private final TosNodeTable<CalendarActivity> activityTable;

    public MonthPanel(int yearMonth, JComponent header, TosNodeTable<CalendarActivity> activityTable) {
        super(new GridBagLayout());
        this.yearMonth = yearMonth;
        this.activityTable = activityTable;
        // gridx 0 with the default relative gridy stacks each added component below the previous
        // one, at full width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets.left = 0;
        add(header, gbc);
        // The table is not inside a scroll pane, so its header is added as a separate row. The
        // header and the table are indented 20 pixels under the month header.
        gbc.insets.left = 20;
        add(activityTable.getTableHeader(), gbc);
        add(activityTable, gbc);
    }

    public int getYearMonth() {
        return yearMonth;
    }

    /**
     * Keeps the table and its columns, and replaces only the rows of the model.
     */
    public void setActivities(List<CalendarActivity> activities) {
        activityTable.getModel().setEntityList(new ArrayEntityList(activities));
    }
}
