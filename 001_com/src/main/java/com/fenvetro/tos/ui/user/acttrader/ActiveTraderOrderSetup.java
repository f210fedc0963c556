/*
 * Shows bracket order settings as a table over TrgOrderSetup entities taken from
 * ATConfigurationModel for one level. The constructor calls the overridable getColumnList,
 * getColumns and fillEntityList, so subclass overrides run before any subclass fields are set.
 * Model changes refresh the table and quantity changes refire the entity list. The table itself is
 * built only when the content panel is first made visible with no children.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class ActiveTraderOrderSetup implements PropertyListener {
    @NonNls
    static final String TRG_NODE = "TRG_";

    /**
     * cd and model are read when setVisible runs, not in this initializer, which runs before the
     * constructor assigns them.
     */
    private final JPanel content = UIName.set(new JPanel(new BorderLayout()) {
        @Override
        public void setVisible(boolean visible) {
            if (getComponentCount() == 0 && visible) {
                createContent(cd, model);
            }
            super.setVisible(visible);
        }
    }, "ActiveTraderOrderSetup.1");

    private final TosNodeTableModel<TrgOrderSetup> model;
    protected final ArrayEntityList<TrgOrderSetup> entityList;
    /**
     * Guards against re-entry. If firing table changes leads back to an ATConfigurationModel
     * event, the nested call returns without firing again.
     */
    private final EventController ec = new EventController();
    private final ContextDescriptor cd;

    public ActiveTraderOrderSetup(ContextDescriptor cd, int levelIndex) {
        this.cd = cd;
        TosColumnList column_list = getColumnList();
        entityList = new ArrayEntityList<>();
        model = new TosNodeTableModel<>(cd, entityList, column_list);
        model.setEditingStrategy(new TosDefaultEditingStrategy<>(getColumns()));

        fillEntityList(cd, levelIndex);

        // The model listener fires at once on registration; the quantity listener waits for the
        // next change.
        cd.addAndFireListener(ATConfigurationModel.KEY, this);
        cd.addListener(QuantityUpDownModel.QTY_VALUE_KEY, this);
    }

    protected AutoBracketColumn.Code[] getColumns() {
        return new AutoBracketColumn.Code[] {
            AutoBracketColumn.Code.ENABLED, AutoBracketColumn.Code.PRICE_OFFSET, AutoBracketColumn.Code.LINK,
            AutoBracketColumn.Code.TYPE, AutoBracketColumn.Code.QTY, AutoBracketColumn.Code.TIF
        };
    }

    protected TosColumnList getColumnList() {
        return TosColumnListFactory.createColumnList(AutoBracketColumn.getColumns(), AutoBracketColumn.LIST);
    }

    protected void fillEntityList(ContextDescriptor cd, int levelIndex) {
        // Each level gets two trigger setups, at indices 0 and 1 of that level.
        for (int i = 0; i < 2; i++) {
            entityList.add(ATConfigurationModel.KEY.getValue(cd).getTrgOrderSetup(levelIndex, i));
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == ATConfigurationModel.KEY) {
            if (ec.busy())
                return;

            ec.enter();
            model.fireTableDataChanged();
            ec.leave();
        } else if (key == QuantityUpDownModel.QTY_VALUE_KEY) {
            // A quantity change refires the whole entity list, passing null as the argument.
            entityList.fireEntityListChanged(null);
        }
    }

    private void createContent(ContextDescriptor cd, TosNodeTableModel<TrgOrderSetup> model) {
        ATBracketTable table = UIName.set(new ATBracketTable(cd, model), "ActiveTraderOrderSetup.3");

        JPanel tablePanel = UIName.set(new JPanel(new BorderLayout()), "ActiveTraderOrderSetup.2");
        tablePanel.add(table.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(table, BorderLayout.CENTER);
        // Insets the table 10 pixels on the left and right and 5 at the bottom.
        tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));

        content.add(tablePanel, BorderLayout.CENTER);
    }

    public JPanel getContent() {
        return content;
    }

    /**
     * Entities read child nodes TRG_0, TRG_1 and so on in list order. The OCO subclass has only
     * one, so it reads only TRG_0.
     */
    public void configure(Preferences prefs) {
        int index = 0;
        for (TrgOrderSetup entity : entityList) {
            entity.configure(prefs.node(TRG_NODE + (index++)));
        }
    }
}
