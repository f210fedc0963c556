/*
 * A bracket-setup variant with one row, the order stop setup from ATConfigurationModel, showing
 * only price offset, link and type from the OCO column list.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;

public class ActiveTraderOCOStopSetup extends ActiveTraderOrderSetup {

    public ActiveTraderOCOStopSetup(ContextDescriptor cd) {
        // The -1 level goes unused because fillEntityList is overridden. It runs from the
        // superclass constructor.
        super(cd, -1);
    }

    @Override
    protected AutoBracketColumn.Code[] getColumns() {
        return new AutoBracketColumn.Code[] {
            AutoBracketColumn.Code.PRICE_OFFSET, AutoBracketColumn.Code.LINK, AutoBracketColumn.Code.TYPE
        };
    }

    @Override
    protected TosColumnList getColumnList() {
        return TosColumnListFactory.createColumnList(AutoBracketColumn.getColumns(), AutoBracketColumn.OCO_LIST);
    }

    @Override
    protected void fillEntityList(ContextDescriptor cd, int levelIndex) {
        entityList.add(ATConfigurationModel.KEY.getValue(cd).getOrderStopSetup());
    }
}
