/*
 * Base for menu items that move one subgroup to a new place in an ordered list of subgroups. A
 * concrete subclass calls init to set the enabled state from isChangeAllowed and to register the
 * item as its own listener. When the item is clicked, the moved subgroup is located by id in
 * getSubgroups, and its index is passed to updateOrdering.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.subgroupitems;

import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pstate.grouping.subgroups.menu.menuitems.AbstractSubgroupMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public abstract class AbstractSetSubgroupOrderMenuItem extends AbstractSubgroupMenuItem implements ActionListener {

    /**
     * Matched against the list by subgroup id, not by object identity.
     */
    protected final PositionsSubgroup movedSubgroup;

    protected AbstractSetSubgroupOrderMenuItem(String title, ContextDescriptor cd, PositionsSubgroup movedSubgroup) {
        super(title, cd);
        this.movedSubgroup = movedSubgroup;
    }

    /**
     * The subclass must call this at the end of its constructor, after the fields that
     * isChangeAllowed reads are assigned; called earlier, those fields would still hold their
     * default values.
     */
    protected void init() {
        setEnabled(isChangeAllowed());
        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != this) {
            return;
        }
        int positionOfMovedGroup = resolvePositonOfMovedGroup();
        // Integer.MIN_VALUE means the moved subgroup is no longer in the list, so the ordering is
        // left unchanged.
        if (positionOfMovedGroup == Integer.MIN_VALUE) {
            return;
        }
        updateOrdering(positionOfMovedGroup);
    }

    /**
     * Scans the list in order and returns the first index whose id matches; for example, if the id
     * is on the third element, the result is 2.
     */
    protected int resolvePositonOfMovedGroup() {
        long movedSubgroupId = movedSubgroup.getSubgroupId();
        List<? extends PositionsSubgroup> subgroups = getSubgroups();
        for (int i = 0; i < subgroups.size(); i++) {
            PositionsSubgroup subgroup = subgroups.get(i);
            if (subgroup.getSubgroupId() == movedSubgroupId) {
                return i;
            }
        }
        return Integer.MIN_VALUE;
    }

    protected abstract List<? extends PositionsSubgroup> getSubgroups();

    /**
     * Maps a subgroup's current index to its new index, given the index of the moved subgroup.
     */
    protected abstract int updateSubgroupPosition(int position, int movedPosition);

    protected abstract boolean isChangeAllowed();

    protected abstract void updateOrdering(int positionOfMovedGroup);
}
