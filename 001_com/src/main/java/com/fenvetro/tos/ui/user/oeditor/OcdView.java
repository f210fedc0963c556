/*
 * Abstracts the order confirmation dialog's Swing surface so controllers work against an
 * interface. It exposes the allocation combo box and checkboxes, action buttons, order tag,
 * force-routing controls, account selector, warnings panel and lifecycle calls.
 * OCDAllocationControllerImpl reads its components directly. OCDOrdersPreviewController calls
 * updateWarningsPanel, repack, showError and dispose on it.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.Routing;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.user.centrals.orders.ForceOrderData;
import com.fenvetro.tos.ui.user.oeditor.snapquote.SnapQuotePanelModel;
import com.fenvetro.tos.ui.user.util.Exportable;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public interface OcdView {
    /**
     * OCDAllocationControllerImpl reads both in its constructor, attaches action listeners and
     * changes their items and visibility.
     */
    JComboBox<AllocationMode> getAllocModeBox();
    JCheckBox getSaveAllocModeBox();

    JButton getSaveButton();
    JButton getEditButton();
    JButton getDeleteButton();
    JButton getSendButton();

    String getOrderTagText();

    void setOrderTagText(String tag);

    void addOrderTagListener(Runnable listener);

    void processOrderTagUpdated(String foldedTag);

    JButton getForceButton();

    void addDumpOrderButtonListener(ActionListener listener);

    boolean isDiscretionaryCheckBoxSelected();

    void addDiscretionaryCheckBoxListener(ActionListener listener);

    boolean isSolicitedCheckBoxSelected();

    void addSolicitedCheckBoxListener(ActionListener listener);

    boolean isSelloutCheckBoxSelected();

    void addSelloutCheckBoxListener(ActionListener listener);

    boolean isBrokerEnteredCheckBoxSelected();

    void addBrokerEnteredCheckBoxListener(ActionListener listener);

    void setWarningsProvider(Function<Integer,List<JComponent>> provider);

    void requestCompleted(Request request);

    boolean updateWarningsPanel();

    void enableForceButton(boolean enabled);

    void showAccountSelectorPopup();

    void setAccountSelectorPanel(AccountSummary account, OrderAllocationSegment segment, Function<Integer, PositionsSubgroup> subgroupProvider, boolean isAllocation, ActionListener listener);

    void setDisposingListener(OrderConfirmationDialogView.DisposingListener listener);

    /**
     * OCDOrdersPreviewController calls this right after showError when permissions are missing or
     * the server data is bad.
     */
    void dispose();

    int getSelectedAccountId();

    /**
     * Passed along with the current panel's preview request and read when the debounced request
     * runs.
     */
    PositionsSubgroup getSelectedAccountSubgroup();

    /**
     * The preview controller calls repack(false, true) after each preview result or failure.
     */
    void repack(boolean preserveLocation, boolean setLocation);

    /**
     * Used as the parent component for preview requests.
     */
    Component getComponent();

    /**
     * The allocation controller enables resizing only when the orders can be allocated across
     * several accounts.
     */
    void setResizable(boolean enabled);

    boolean verifyForceParameters();

    void applyForceRoutings(List<Routing> routings);

    ForceOrderData createForceOrderData();

    Routing getRouting(boolean showRoutes, boolean suppressVenues);

    void setAccountControlsVisible(boolean value);

    void setDialogLocation(boolean showDialogLocation);

    void setMainContent(OrderConfirmationDialog.OCPanel panel);

    void fillContent(Exportable data, List<Routing> onDemandUtilization, SnapQuotePanelModel snapQuoteModel);

    WarningMessageDialog showConfiguredConfirmAndSendDialog(OrderData order, WarningMessageData warningData, ContextDescriptor cd);

    void showError(String message);

    void showDialog();
}
