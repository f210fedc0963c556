/*
 * Extends the grouping context with what dragging needs: cached groups for hit-testing, tentative
 * or committed group replacement, order updates and a vertical bounds check.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.toschart.core.groupingarea.Group;
import com.fenvetro.toschart.core.groupingarea.GroupingPainterContext;

import java.util.Collection;

public interface DraggingPainterContext extends GroupingPainterContext {

    Collection<Group> getCachedGroups();

    void updateDraggingOrders(Group group);

    boolean replaceGroup(Group group, boolean commit);

    boolean hasY(int y);
}
