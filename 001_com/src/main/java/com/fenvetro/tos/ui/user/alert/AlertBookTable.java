/*
 * Displays alert rows of type OrderDataNode. The Notes column is filled from user notes, the
 * Actions column shows values only on the hovered row, and a threshold cell opens a popup editor
 * in place of inline editing. Values are computed per cell in getValueAt, so time zone changes and
 * every user note callback just repaint. Before each layout the threshold column's maximum width
 * is raised or lowered to take up the width left over by the other columns' maxima.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.nodetable.MouseOverRowListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.alertbook.popup.AlertTriggerEditorPopup;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.UserNoteListener;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public class AlertBookTable extends TosNodeTableWithEditableHeader<OrderDataNode> implements UserNoteListener {
    /**
     * Rows cannot be selected, the header cannot be reordered, and typing does not start an edit.
     * The UserNoteAgent reports note changes back to this table.
     */
    public AlertBookTable(ContextDescriptor cd, AlertBookModel alertBookModel) {
        super(cd, ActionGroup.ORDER, alertBookModel);
        setRowSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        cd.addListener(TimeZoneManager.CURRENT_TIMEZONE, key -> repaint());
        UserNoteAgent noteAgent = new UserNoteAgent(cd);
        noteAgent.setListener(this);
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    }

    public static final String CLICK_TO_ADD = LocalizerHook.getString_u("userbase.alert.AlertBookTable.ClickToAdd", "Click to add note");

    /**
     * Tracks the alert id of the row under the mouse; getValueAt compares against it to show the
     * add-note hint.
     */
    MouseOverRowListener<OrderDataNode> mouseOver = new MouseOverRowListener<OrderDataNode>(this) {
        @Override
        protected long getEntityId(OrderDataNode entity) {
            return entity.getAlertId();
        }
    };

    /**
     * For Notes it returns the stored note text. Without a note, it returns the hint only when the
     * row's alert id is positive and equals the hovered id, and null otherwise. For Actions it
     * returns null unless the row is under the mouse; a null mouse position maps to row -1, which
     * matches no row. All other columns delegate to the entity column with the row's offset.
     */
    @Override
    public Object getValueAt(int row, int column) {
        TosEntityColumn<OrderDataNode> entityColumn = (TosEntityColumn<OrderDataNode>) getEntityColumn(column);
        if (entityColumn.getName().equals(AlertEntityColumn.Column.NOTES.name())) {
            OrderDataNode entity = getModel().getEntity(row);
            UserNote note = UserNoteAgent.getNoteByReference(cd, entity);
            if (note != null) {
                return note.getText();
            } else {
                long alertId = entity.getAlertId();
                return alertId > 0 && alertId == mouseOver.getCurrentEntityId() ? CLICK_TO_ADD : null;
            }
        } else if (entityColumn.getName().equals(AlertEntityColumn.Column.ACTIONS.name())) {
            Point mousePosition = GlobalMouseTracker.getMousePosition(this);
            int hoveredRow = mousePosition == null ? -1 : rowAtPoint(mousePosition);
            if (hoveredRow != row)
                return null;
        }
        return entityColumn.getValueAt(cd, getEntity(row), getOffset(row));
    }

    /**
     * For the threshold column, when AlertCentral allows the alert's field, it opens an
     * AlertTriggerEditorPopup over the cell and returns false, so JTable never starts an inline
     * edit there. Alerts with a final status are refused before any popup is built. The edited
     * copy keeps the status, is marked price fixed, and carries the original id as refAlertId with
     * its own id set to 0. All other columns use the default editing.
     */
    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        TosEntityColumn<OrderDataNode> entityColumn = (TosEntityColumn<OrderDataNode>) getEntityColumn(column);
        OrderDataNode orderDataNode = getEntity(row);
        boolean isThresholdColumn = entityColumn.getName().equals(AlertEntityColumn.Column.THRESHOLD.name());
        if (isThresholdColumn && AlertCentral.lookup(cd).isAllowed(orderDataNode.getAlertField())) {
            AlertData oldAlert = orderDataNode.convertAsAlert();
            AlertData alertData = new AlertData(orderDataNode.convertAsAlert());
            alertData.setStatus(oldAlert.getStatus());
            if (alertData.getStatus().isFinal()) return false;
            ContextDescriptor cd = new ContextDescriptor(this.cd);
            alertData.setPriceFixed(true);
            alertData.setRefAlertId(alertData.getAlertId());
            alertData.setAlertId(0);

            AlertActionContext alertActionContext = AlertActionContext.createEditingContext(alertData);

            ActionContext actionContext = new ActionContext(cd, ActionGroup.ALERT, SymbolActionItem.ALERT_DIALOG, alertActionContext, null, new MouseEvent(this, 0, 0, 0, 0, 0, 0, false));

            AlertTriggerEditorPopup popup = UIName.set(new AlertTriggerEditorPopup(cd, actionContext), "AlertBookTable.1");
            // Marks the cell rectangle as the active area so the popup anchors to the clicked
            // cell.
            PointOfInterestResolver.overrideActiveArea(this, getCellRect(row, column, false));
            SeahorsePopupUtil.popup(popup, this);

            // A separate agent per popup hides the popup once any reported alert carries the
            // original alert's id.
            AlertAgent agent = new AlertAgent(cd);
            // The popup hides as soon as the agent reports an alert whose id equals the id of the
            // alert being edited.
            agent.setListener(alerts -> {
                for (AlertData alert : alerts) {
                    if (alert.getAlertId() == oldAlert.getAlertId()) {
                        popup.setVisible(false);
                        break;
                    }
                }
            });
            return false;
        } else {
            return super.editCellAt(row, column, e);
        }
    }

    @Override
    public void doLayout() {
        maintainStretchingColumn(getViewColumnIndex(AlertEntityColumn.THRESHOLD_COLUMN));
        super.doLayout();
    }

    /**
     * Sums the maximum widths of all other columns and caps the stretching column at whatever
     * width is left. A table 800 wide whose other columns total 500 gets a cap of 300. When the
     * table is no wider than that sum, the cap is left unchanged. doLayout runs this before the
     * superclass layout so the new cap applies.
     */
    private void maintainStretchingColumn(int stretchingColumnIndex) {
        TableColumnModel columnModel = getColumnModel();
        int maxWidthOfOtherColumns = 0;
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            if (i != stretchingColumnIndex) {
                maxWidthOfOtherColumns += columnModel.getColumn(i).getMaxWidth();
            }
        }
        if (getWidth() > maxWidthOfOtherColumns) {
            columnModel.getColumn(stretchingColumnIndex).setMaxWidth(getWidth() - maxWidthOfOtherColumns);
        }
    }

    /**
     * Note text is looked up during painting, so each note event only needs a repaint.
     */
    @Override
    public void onUserNoteLoaded(int userNoteId, UserNote userNote) {
        repaint();
    }

    @Override
    public void notesUpdated(long originalEndTime, boolean localUpdate) {
        repaint();
    }

    @Override
    public void onSearchResult(Object requester, List<UserNote> notes, UserNotesFilter filter) {
        repaint();
    }

    @Override
    public void noteRemoved() {
        repaint();
    }
}
