/*
 * Builds a non-reorderable table of margin group entities for one explain-margin type and places
 * it in a scroll pane. The constructor creates a child context, turns the given entities into
 * table rows through MarginGroupsModel and builds the columns from the COLUMNS template. It then
 * gives the PNR header a tooltip that depends on the type, and subscribes the model last, after
 * the table and layout exist. PositionExplainMarginActionItem calls destroy when it drops the
 * panel, which detaches the child context.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.nodetable.renderers.IconWithTooltipHeaderRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.columns.MarginGroupingEntityColumn;
import com.fenvetro.tos.ui.user.pstate.MarginColumn;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.DetailsTableUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;

/**
 * Margin Groups table GUI Java implementation.
 */
public class MarginGroupsPanel extends AbstractMarginPanel implements PositionExplainMarginActionItem.Destroyable {

    /**
     * The %s slot receives the id of the margin column currently selected for the context, so the
     * chosen column sits between I.TYPE and PNR.
     */
    private static final String COLUMNS = "STRATEGY,LEG_QTY,I.SYMBOL_SPC,I.EXPIRATION,I.STRIKE,I.TYPE,%s,PNR,EPR";

    /**
     * Child of the descriptor passed to the constructor and owned by this panel; destroy detaches
     * it, so it must not be shared with other panels.
     */
    private final ContextDescriptor cd;

    private final JTable table;

    public MarginGroupsPanel(ContextDescriptor parentCd, Collection<ExplainMarginEntity> entities, ExplainMarginType type) {
        cd = new ContextDescriptor(parentCd);

        MarginGroupsModel model = new MarginGroupsModel(cd, entities);

        TosNodeTableModel<MarginGroupTableEntity> tableModel = new TosNodeTableModel<>(cd, model.getEntities(), createColumnList(cd));
        table = UIName.set(new ConfigurableNodeTable<>(cd, ActionGroup.SYMBOL, tableModel), "MarginGroupsPanel.2");

        table.getTableHeader().setReorderingAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // setting PNR tooltips
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            // Only the column whose header equals the PNR id gets the icon renderer. TDAML uses
            // the TDAML tooltip, and every other type, such as DISSECTION, uses the equities text.
            if (column.getHeaderValue().equals(MarginColumn.PNR.getId())) {
                column.setHeaderRenderer(UIName.set(new IconWithTooltipHeaderRenderer(MarginColumn.PNR.getId(), null,
                    type == ExplainMarginType.TDAML ? MarginPanelConstants.TDAML_PNR_TOOLTIP : MarginPanelConstants.TOSML_PNR_TOOLTIP_EQUITIES), "MarginGroupsPanel.1"));
            }
        }

        setLayout(new BorderLayout());
        JScrollPane scrollPane = DetailsTableUtil.createScrollPane(table, 30, 2, 10);
        add(scrollPane, BorderLayout.CENTER);

        // Called only after the table, renderers and scroll pane are in place.
        model.subscribe();
    }

    @Override
    public Dimension getLayoutSize() {
        Dimension dimension = new Dimension();
        // A JTable's preferred size does not include its header, so the two heights are added to
        // get the full visible height.
        dimension.height = table.getPreferredSize().height + table.getTableHeader().getPreferredSize().height;
        dimension.width = table.getPreferredSize().width;
        return dimension;
    }

    @Override
    public void destroy() {
        // Called when the explain window replaces its content or is disposed; the panel should not
        // be used afterwards.
        cd.detachFromParent();
    }

    @NotNull
    private static TosColumnList createColumnList(@NotNull ContextDescriptor cd) {
        return TosColumnListFactory.createColumnList(
            MarginGroupingEntityColumn.createColumns(),
            String.format(COLUMNS, MarginColumn.getCurrent(cd).getId())
        );
    }
}
