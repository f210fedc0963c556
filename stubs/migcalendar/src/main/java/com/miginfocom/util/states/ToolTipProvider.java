// Stand-in for com.miginfocom.util.states.ToolTipProvider of MiG Calendar, the outside calendar
// component library that no registry serves.
package com.miginfocom.util.states;

import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

/**
 * Fills the tool tip of a date area for the thing under the mouse.
 */
public interface ToolTipProvider {

    /**
     * @param source the activity view under the mouse, or the date area itself
     * @return 1 when the tool tip was configured and is to be shown, 0 for none
     */
    int configureToolTip(JToolTip toolTip, MouseEvent e, Object source);

    /**
     * Pixels the tool tip is moved down from the mouse.
     */
    int getPositionAdjustY();
}
