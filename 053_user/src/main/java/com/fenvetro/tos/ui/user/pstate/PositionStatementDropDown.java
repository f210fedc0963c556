/*
 * Shows one position as a drop-down row: a header table that is always visible, and a balance
 * panel that is built on the first expand. Both views read the same PositionStatementPanelModel,
 * so setPosition only has to push the position into that model. While no position is set, the row
 * stays in static mode. It leaves static mode once the instrument agent returns an instrument for
 * the position's underlying symbol. Action contexts for mouse events are taken from the header
 * table.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DropDownTable;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class PositionStatementDropDown extends DropDownTable implements ActionProvider {

    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;
    private final PositionStatementPanelModel contentPanelModel;

    private PositionStatementPanel balancePanel;
    private final TosNodeTable<PositionHeaderEntityImpl> titleTable;
    private Position position;


    public PositionStatementDropDown(ContextDescriptor cd,
                                     Position position, BetaWeightingModel betaModel,
                                     PositionStatementSizeModel sizeModel)
    {
        this.cd = cd;
        instrumentAgent = new InstrumentAgent(cd);

        contentPanelModel = new PositionStatementPanelModel(cd, betaModel, sizeModel);

        // The header table shows the title model, which holds a single header entity, so row
        // selection is turned off.
        titleTable = UIName.set(new PositionStatementTable(cd, ActionGroup.POSITION, contentPanelModel.getTitleModel(), false), "PositionStatementDropDown.1");
        titleTable.setRowSelectionAllowed(false);
        titleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        titleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        titleTable.setShowHorizontalLines(false);
        titleTable.getTableHeader().setReorderingAllowed(false);
        titleTable.getTableHeader().setResizingAllowed(false);
        setHeaderTable(titleTable);

        // Static mode is set before setPosition on purpose, because setPosition can only switch
        // static mode off, never on, for a non-null position.
        setStaticMode(true);
        setPosition(position);
    }

    @Override
    public void setExpanded(boolean expanded) {
        // The balance panel is created only on the first expand. Later collapses and expands reuse
        // the same panel, which keeps its table selection.
        if (expanded && balancePanel == null) {
            balancePanel = UIName.set(new PositionStatementPanel(contentPanelModel), "PositionStatementDropDown.2");
            setContent(balancePanel);
        }
        super.setExpanded(expanded);
    }

    /**
     * balancePanel is assigned only in setExpanded(true), so the drop-down must have been expanded
     * at least once before this call.
     */
    public boolean selectEntities(Predicate<BalanceEntity> selector) {
        return balancePanel.selectEntities(selector);
    }

    public void setPosition(Position position) {
        this.position = position;
        contentPanelModel.setPosition(position);

        // A null position still reaches the model, which clears the header and totals. The
        // drop-down collapses if it is open and goes back to static mode.
        if (position == null) {
            if (!isStaticMode()) {
                if (isExpanded())
                    setExpanded(false);
                setStaticMode(true);
            }
            return;
        }

        // A non-null position whose underlying symbol the agent cannot resolve leaves the
        // drop-down in whatever mode it already had.
        if (isStaticMode() && instrumentAgent.getInstrument(position.getUnderlyingSymbol()) != null)
            setStaticMode(false);
    }

    public Position getPosition() {
        return position;
    }

    public void recalculatePosition() {
        contentPanelModel.recalculatePosition();
    }

    public String getUnderlyingSymbol() {
        return position != null ? position.getUnderlyingSymbol() : null;
    }

    public List<PositionHeaderEntityImpl> getExportedPositionEntities() {
        // The export reads the header row from the title model, the same model the header table
        // shows.
        return EntityExporter.getEntities(contentPanelModel.getTitleModel(), null);
    }

    public List<BalanceEntity> getExportedBalanceEntities() {
        return EntityExporter.getEntities(contentPanelModel.getBalanceModel(), null);
    }

    @Override
    public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
        // Cursor requests get a context that carries only the descriptor and the original event.
        if (reason == ACTION_CURSOR)
            return new ActionContext(cd, null, null, null, null, me);

        // The event is re-aimed at the header table at point (0,0), so the header's first cell
        // supplies the context wherever the click landed. ID, time, modifiers, click count and
        // popup flag are kept.
        ActionContext ac = titleTable.getActionContext(new MouseEvent(titleTable, me.getID(), me.getWhen(), me.getModifiers(), 0, 0, me.getClickCount(), me.isPopupTrigger()), reason);
        if (ac == null)
            return null;
        // The header context's descriptor, group, data and container are combined with the
        // original event, and the third argument is left null.
        return new ActionContext(ac.getContextDescriptor(), ac.getBaseActionGroup(), null, ac.getData(), ac.getDataContainer(), me);
    }
}
