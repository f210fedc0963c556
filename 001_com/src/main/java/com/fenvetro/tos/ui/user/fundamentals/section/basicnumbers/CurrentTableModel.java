/*
 * Shows the current values of one fundamental group as table rows, and rebuilds the whole row list
 * whenever the shared data provider reports an update. The constructor registers this model as a
 * listener and loads the first rows. shutdown removes the listener so the provider stops calling
 * back.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.data.fundamental.FundamentalGroup;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentDataProvider;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentEntity;
import com.fenvetro.tos.ui.user.centrals.fundamentals.DataProvider;

import java.util.List;

class CurrentTableModel extends NodeTableModel<CurrentEntity> implements DataProvider.Listener {
    private final List<FundamentalType> fields;
    private final CurrentDataProvider dataProvider;

    public CurrentTableModel(FundamentalGroup group, CurrentDataProvider dataProvider) {
        super(null, CurrentEntityColumn.createColumnList(group.getGuiName(), group));
        this.fields = group.getElements();
        this.dataProvider = dataProvider;
        this.dataProvider.addListener(this);
        // Fills the rows at once, so the table has content before the first dataUpdated call
        // arrives.
        update("");
    }

    @Override
    public void dataUpdated(String symbol) {
        update(symbol);
    }

    private void update(String symbol) {
        // Each update replaces the entity list with a new one instead of editing rows in place,
        // and asks only for this group's fields.
        setEntityList(new ArrayEntityList<>(dataProvider.getEntities(symbol, fields)));
    }

    @Override
    public void shutdown() {
        super.shutdown();
        // Once the listener is removed, a later provider update can no longer reset the entity
        // list of a model that has been shut down.
        dataProvider.removeListener(this);
    }
}
