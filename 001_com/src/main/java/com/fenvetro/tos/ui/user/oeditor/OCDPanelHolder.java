/*
 * Keeps up to two confirmation panels, one single-account and one multi-account, and tracks which
 * one is current. useSingle and useMultiple hand the existing panel, null at first, to its
 * factory, store the panel the factory returns and make it current. The user note is carried over
 * whenever the current panel changes.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Account;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OCDPanelHolder {

    private final OrderConfirmationDialog.PanelFactory<SimpleConfirmationPanel> singlePanelFactory;
    private final OrderConfirmationDialog.PanelFactory<MultiAccountConfirmationPanel> multiplePanelFactory;

    @Nullable
    private SimpleConfirmationPanel singlePanel;

    @Nullable
    private MultiAccountConfirmationPanel multiplePanel;

    private OrderConfirmationDialog.OCPanel currentPanel;

    OCDPanelHolder(
            OrderConfirmationDialog.PanelFactory<SimpleConfirmationPanel> singlePanelFactory,
            OrderConfirmationDialog.PanelFactory<MultiAccountConfirmationPanel> multiplePanelFactory
    ) {
        this.singlePanelFactory = singlePanelFactory;
        this.multiplePanelFactory = multiplePanelFactory;
    }

    /**
     * Returns null until useSingle or useMultiple has run.
     */
    @NotNull
    OrderConfirmationDialog.OCPanel getCurrent() {
        return currentPanel;
    }

    void runOnBoth(Consumer<OrderConfirmationDialog.OCPanel> consumer) {
        stream().forEach(consumer);
    }

    Stream<OrderConfirmationDialog.OCPanel> stream() {
        // Panels not yet created are skipped, so runOnBoth and stream see zero, one or two panels.
        return Stream.<OrderConfirmationDialog.OCPanel>of(singlePanel, multiplePanel).filter(Objects::nonNull);
    }

    boolean useSingle(Account account) {
        singlePanel = singlePanelFactory.createPanel(singlePanel, account, false);
        return updateCurrent(singlePanel);
    }

    boolean useMultiple(Account account, boolean showAccount) {
        multiplePanel = multiplePanelFactory.createPanel(multiplePanel, account, showAccount);
        return updateCurrent(multiplePanel);
    }

    /**
     * Returns true only when the current panel changes by identity; the old panel's user note is
     * copied to the new one so the note survives the switch.
     */
    private boolean updateCurrent(OrderConfirmationDialog.OCPanel newCurrent) {
        if (newCurrent == currentPanel) {
            return false;
        }
        if (currentPanel != null) {
            newCurrent.setUserNote(currentPanel.getUserNote());
        }
        currentPanel = newCurrent;
        return true;
    }

}
