/*
 * Offers allocation modes for the dialog's orders and remembers the user's choice. The constructor
 * works out whether the orders can be split across accounts and grouped, removes unsupported modes
 * from the combo box and restores a saved mode. Selections update allocMode and notify the
 * listener. The save checkbox writes its flag to the context at once, and onDialogDispose uses
 * that flag to store or reset the mode.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.account.AccountAccess;
import com.fenvetro.tos.permissions.account.AccountPermission;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.VisibleAccountSummaryListProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrameProperty;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

class OCDAllocationControllerImpl implements OCDAllocationController {
    private static final PropertyKey<AllocationMode> ALLOCATION_MODE_KEY = OrderConfirmationDialog.ALLOCATION_MODE_KEY;
    private static final BooleanKey SAVE_ALLOCATION_MODE_KEY = OrderConfirmationDialog.SAVE_ALLOCATION_MODE_KEY;

    private final ContextDescriptor cd;

    private final JComboBox<AllocationMode> allocModeBox;

    private final JCheckBox saveAllocMode;

    private final OrderAllocationSegment orderAllocationSegment;

    private AllocationMode allocMode = AllocationMode.DEFAULT;
    private boolean multipleAccountsEnabled;
    private boolean allocGroupEnabled;

    private AllocationModeListener allocationModeListener = mode -> {};

    OCDAllocationControllerImpl(
            ContextDescriptor cd, OcdView dialog, List<OrderData> globalOrders,
            OrderAllocationSegment orderAllocationSegment
    ) {
        this.cd = cd;
        allocModeBox = dialog.getAllocModeBox();
        saveAllocMode = dialog.getSaveAllocModeBox();
        this.orderAllocationSegment = orderAllocationSegment;

        // Must come before initializeComboboxes, which removes modes and sets visibility from the
        // two flags computed here; resizability also follows multipleAccountsEnabled.
        initializeMultipleAccountsEnabled(globalOrders);
        initializeComboboxes();
        dialog.setResizable(multipleAccountsEnabled);
    }

    @Override
    public void setAllocationModeListener(AllocationModeListener allocationModeListener) {
        this.allocationModeListener = allocationModeListener;
    }

    @Override
    public AllocationMode getAllocMode() {
        return allocMode;
    }

    /**
     * Acts only when DETACHED_FRAME_ANCHOR is set. With saving enabled, the selected mode is
     * stored, and a null selection leaves the stored value as it was. Otherwise, including when
     * allocModeBox is null, the stored mode is reset to DEFAULT.
     */
    @Override
    public void onDialogDispose() {
        if (DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd)) {
            if (allocModeBox != null && SAVE_ALLOCATION_MODE_KEY.getValue(cd)) {
                AllocationMode mode = (AllocationMode) allocModeBox.getSelectedItem();
                if (mode != null)
                    ALLOCATION_MODE_KEY.setValue(cd, mode);
            } else {
                ALLOCATION_MODE_KEY.setValue(cd, AllocationMode.DEFAULT);
            }
        }
    }

    /**
     * Requires a non-empty globalOrders, since the first order's quantity is read without a guard.
     */
    private void initializeMultipleAccountsEnabled(List<OrderData> globalOrders) {
        multipleAccountsEnabled = orderAllocationSegment.getAccountCount(cd) > 1;

        // all orders must have the same absolute quantity as the first one and a manual quantity link
        double lastQuantity = globalOrders.get(0).getQuantity();
        for (OrderData order : globalOrders) {
            // Example: quantities 100 and -100 keep the flag, while 100 and 50 clear it; once
            // false, &= keeps it false for the rest of the loop.
            multipleAccountsEnabled &= Math.abs(lastQuantity) == Math.abs(order.getQuantity());
            multipleAccountsEnabled &= order.getQuantityLink() == QuantityLink.MAN;
        }
        // Allocation groups need multi-account allocation plus either the TOS segment or the
        // green-account permission, and every order must then pass verifyAllocationOrder; one
        // non-null error disables them.
        if (multipleAccountsEnabled && (orderAllocationSegment == OrderAllocationSegment.TOS ||
                UserPassportProperty.isAllowed(cd, FeaturePermission.ALLOCATION_GROUP_FOR_GREEN_ACCOUNTS))) {
            allocGroupEnabled = true;
            for (OrderData order : globalOrders) {
                String error = order.verifyAllocationOrder();
                if (error != null)
                    allocGroupEnabled = false;
            }
        }
    }

    private void initializeComboboxes() {
        saveAllocMode.setSelected(SAVE_ALLOCATION_MODE_KEY.getValue(cd));
        saveAllocMode.addActionListener(e -> onSaveAllocModeChanged());

        AllocationMode mode = null;
        // A saved mode is restored only outside on-demand mode and when saving is enabled; a
        // missing value falls back to DEFAULT.
        if (!OnDemandModeProperty.KEY.isOnDemand(cd) && SAVE_ALLOCATION_MODE_KEY.getValue(cd))
            mode = ALLOCATION_MODE_KEY.getValue(cd);
        AllocationMode m = mode == null ? AllocationMode.DEFAULT : mode;
        // Deferred through Threads.invokeLater and applied only when DETACHED_FRAME_ANCHOR is set;
        // by then the removals and action listener below are in place, so the restored mode goes
        // through onAllocModeBoxChanged.
        Threads.invokeLater(() -> {
            if (DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd))
                allocModeBox.setSelectedItem(m);
        });
        if (!multipleAccountsEnabled)
            allocModeBox.removeItem(AllocationMode.INDEPENDENT_ORDERS);
        if (!allocGroupEnabled)
            allocModeBox.removeItem(AllocationMode.ALLOC_GROUP);

        allocModeBox.addActionListener(e -> onAllocModeBoxChanged());
        // Counts visible account summaries that belong to the segment, carry TRADE permission and
        // have an account id other than -1; more than one is needed.
        boolean hasMultipleAccounts = VisibleAccountSummaryListProperty.KEY.getValue(cd).stream().filter(summary -> orderAllocationSegment.accept(summary) && UserPassportProperty.lookup(cd).isAllowed(AccountPermission.get(summary.getIdentity(), AccountAccess.TRADE)) && summary.getAccountId() != -1).count() > 1;
        // Shown only when cross-account allocation is possible and several such accounts exist;
        // the save checkbox mirrors this.
        allocModeBox.setVisible(multipleAccountsEnabled && hasMultipleAccounts);
        saveAllocMode.setVisible(allocModeBox.isVisible());
    }

    private void onAllocModeBoxChanged() {
        AllocationMode newAllocMode = (AllocationMode) allocModeBox.getSelectedItem();
        // JComboBox also fires an action when the same item is selected again, so unchanged modes
        // are filtered out here and the listener is not notified.
        if (allocMode == newAllocMode)
            return;
        allocMode = newAllocMode;
        allocationModeListener.allocationModeChanged(newAllocMode);
    }

    private void onSaveAllocModeChanged() {
        SAVE_ALLOCATION_MODE_KEY.setValue(cd, saveAllocMode.isSelected());
    }
}
