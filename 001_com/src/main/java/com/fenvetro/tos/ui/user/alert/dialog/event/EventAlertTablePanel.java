/*
 * Wraps an EventAlertTable in a bordered scroll pane sized to five rows and keeps the panel's
 * cursor matching the table's. The table's setCursor forwards to the panel, whose setCursor
 * ignores its argument and copies the table's cursor, so the calls end there without looping.
 * dispose passes through to the table.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JScrollPane;

public class EventAlertTablePanel extends CustomPanel {
    private static final int VIEWPORT_ROWS_COUNT = 5;
    private static final float BORDER_THIKNESS = 0.1f;
    private static final ResourceGetter<Color> BORDER_COLOR_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getCalendarColorScheme().getGridBorderColor());

    private final EventAlertTable table;

    public EventAlertTablePanel(ContextDescriptor cd, EventAlertModel alertModel) {
        super(new BorderLayout());

        setBorder(new SeahorseLineBorder(BORDER_THIKNESS, BORDER_COLOR_GETTER));
        table = UIName.set(new EventAlertTable(cd, alertModel) {

            @Override
            public void setCursor(Cursor newCursor) {
                super.setCursor(newCursor);
                EventAlertTablePanel.this.setCursor(newCursor);
            }

        }, "EventAlertTablePanel.2");
        int viewportWidth = table.getPreferredScrollableViewportSize().width;
        // Only the height changes: five rows times the row height, e.g. 5 × 18 = 90 pixels; the
        // preferred width is kept.
        int viewportHeight = VIEWPORT_ROWS_COUNT * table.getRowHeight();
        table.setPreferredScrollableViewportSize(new Dimension(viewportWidth, viewportHeight));
        JScrollPane tableScrollPane = UIName.set(new JScrollPane(table), "EventAlertTablePanel.1");
        add(tableScrollPane, BorderLayout.CENTER);
    }

    public void dispose() {
        table.dispose();
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Whatever cursor is passed, the panel shows the table's current one.
        super.setCursor(table.getCursor());
    }
}
