/*
 * A position acceptor for one GICS industry list. It accepts a position when the industry of its
 * underlying instrument resolves at level 1 to this exact list. Its configuration name is built
 * from the list's minimum and maximum industry. Column configurations are loaded from the
 * context's PositionGroupManager and saved back to it.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gics.GICSList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.gics.GICSListAgent;

import java.util.Optional;

class IndustryAcceptor extends PositionAcceptor {
    private final GICSList list;
    private final PositionGroupManager manager;

    IndustryAcceptor(ContextDescriptor cd, GICSList list) {
        super(list.getName(), "QTY,DAYS,TRADE_PRICE,MARK_PRICE,MARK_CHANGE",
            "GICSLIST_" + list.getMinIndustry() + "_" + list.getMaxIndustry());
        manager = PositionGroupManager.KEY.getValue(cd);
        this.list = list;
        // Calls the superclass setter directly so that loading a stored configuration does not
        // write it back to the manager; with nothing stored, the default columns stay.
        Optional.ofNullable(manager.getGICSConfiguration(getConfigurationName())).ifPresent(super::setColumnsConfiguration);
    }

    @Override
    public void setColumnsConfiguration(String columnsConfiguration) {
        manager.putGICSConfiguration(getConfigurationName(), columnsConfiguration);
        super.setColumnsConfiguration(columnsConfiguration);
    }

    @Override
    public boolean accept(ContextDescriptor cd, Position position) {
        // Compares by identity, so it matches only when findIndustry returns this same GICSList
        // instance.
        return GICSListAgent.getGICSUtil(cd).findIndustry(position.getUnderlying().getInstrument().getIndustry(),
            1) == list;
    }
}
