/*
 * Wraps an AlertBookTable in a borderless scroll pane that scrolls vertically only, and owns the
 * AlertBookModel behind it. Filter switching, bulk cancellation, size estimation and export hooks
 * all act on that model and table. The showAllAlerts flag records the last filter chosen through
 * this panel and starts as true.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class AlertBookTablePanel extends JPanel implements Exportable {

    private final ContextDescriptor cd;
    private final AlertBookTable alertTable;
    private final AlertBookModel alertBookModel;
    private final JScrollPane sp;
    private boolean showAllAlerts = true;

    public AlertBookTablePanel(ContextDescriptor cd) {
        this.cd = cd;
        alertBookModel = AlertBookModel.create(cd);
        alertTable = UIName.set(new AlertBookTable(cd, alertBookModel),"AlertBookTablePanel.2");
        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // With horizontal scrolling disabled, the table width follows the viewport; the header is
        // installed as the column header view so it stays in place while scrolling.
        sp = UIName.set(new JScrollPane(ViewWithTrailingIconFactory.wrap(cd, alertTable), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
                                        "AlertBookTablePanel.1");
        sp.getVerticalScrollBar().setUnitIncrement(10);
        sp.setColumnHeaderView(alertTable.getTableHeader());
        sp.setBorder(BorderFactory.createEmptyBorder());
        gbc.insets.top = 5;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 1;
        add(sp, gbc);
    }

    /**
     * Height is the table's preferred height plus the header's height plus the scroll pane's own
     * chrome, that is its preferred height minus the viewport's. Table 200, header 24, pane 180
     * and viewport 150 give 254. Width is the table's preferred width.
     */
    Dimension getRequiredSize() {
        Dimension tableDim = alertTable.getPreferredSize();
        Dimension headerDim = alertTable.getTableHeader().getPreferredSize();
        Dimension spDim = sp.getPreferredSize();
        Dimension vpDim = alertTable.getPreferredScrollableViewportSize();
        return new Dimension(tableDim.width,
                             tableDim.height + headerDim.height + spDim.height - vpDim.height);
    }

    public void showWorkingOnlyAlerts() {
        showAllAlerts = false;
        alertBookModel.setFilter(AlertBookModel.WORKING_ALERTS);
    }

    public void showAllAlerts() {
        showAllAlerts = true;
        alertBookModel.setFilter(AlertBookModel.ALL_ALERTS);
    }

    public boolean isShowAllAlerts() {
        return showAllAlerts;
    }

    /**
     * Walks from the last index down, so the indexes still to be visited stay valid if cancelling
     * removes rows. Only rows the model reports as cancellable are cancelled.
     */
    public void cancelAllAlerts() {
        for (int i = alertBookModel.getEntityList().size() - 1; i >= 0; i--) {
            if (alertBookModel.isCanCancelAlertAtRow(i)) {
                cancelAlert(alertBookModel.getEntity(i));
            }
        }
    }

    /**
     * Converts the row to AlertData and hands the cancellation to the model.
     */
    private void cancelAlert(OrderDataNode alertNode) {
        AlertData alert = alertNode.convertAsAlert();
        alertBookModel.cancelAlert(alert);
    }

    /**
     * Builds "Alert Book", adds " for " and the user code when one is set and non-empty, then adds
     * " on " and today's formatted date.
     */
    @Override
    public String getTitle() {
        String s = "Alert Book";
        String userName = CurrentUserProperty.KEY.getUserCode(cd);
        if (userName != null && !userName.isEmpty()) {
            s += " for " + userName;
        }
        s += " on " + CommonFormatters.formatDate(System.currentTimeMillis());
        return s;
    }

    @Override
    public String getFileNameSuffix() {
        return "AlertBook";
    }

    @Override
    public long getFileTimestamp() {
        // Each call returns the current time, so every export gets a fresh timestamp.
        return System.currentTimeMillis();
    }

    @Override
    public void exportTo(Exporter exporter) {
        EntityExporter.exportTable("Alert Book", alertTable, exporter);
    }

    /**
     * Export is offered only when the table has at least one row.
     */
    @Override
    public boolean canExport() {
        return alertTable.getRowCount() > 0;
    }

    public AlertBookModel getTableModel() {
        return alertBookModel;
    }
}
