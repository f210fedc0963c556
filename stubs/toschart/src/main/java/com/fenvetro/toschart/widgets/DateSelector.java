// Stand-in for the chart engine (com.fenvetro.toschart): a control that picks a date, which the
// host program's component factory supplies.
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface DateSelector extends ErrorProneComponent<JComponent> {
    long getTimeInMillis();

    void setTimeInMillis(long timeInMillis);

    /**
     * The listener is told each time the selected date changes.
     */
    void addChangeListener(ChangeListener dateChangeListener);

    /**
     * The part of the view that takes the keyboard focus.
     */
    JComponent getFocusOwner();
}
