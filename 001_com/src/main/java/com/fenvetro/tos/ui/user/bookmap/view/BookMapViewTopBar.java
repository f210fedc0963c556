/*
 * Stacks the symbol selector at the bottom and, only while the model does not allow all symbols, a
 * subscription bar above it. A single subscribe controller created here is shared by the
 * selector's unavailable-symbol balloon and by the subscription bar.
 * updateSubscriptionBarVisibility runs once from the constructor and again whenever BookMapView
 * receives subscriptionChanged.
 */
package com.fenvetro.tos.ui.user.bookmap.view;

import com.fenvetro.tos.ui.user.bookmap.controller.BookMapSubscribeController;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapSymbolListener;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapSymbolSelectorModel;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class BookMapViewTopBar extends JPanel {

    private final BookMapSymbolSelectorModel symbolSelectorModel;
    private final BookMapSymbolSelector symbolSelector;
    private final BookMapSubscribeController subscribeController;

    private BookMapSubscriptionBar subscriptionBar;

    public BookMapViewTopBar(@NotNull BookMapSymbolSelectorModel symbolSelectorModel,
                             @NotNull BookMapSymbolListener listener, BookMapView view) {
        super(new BorderLayout());
        this.symbolSelectorModel = symbolSelectorModel;
        // Created before the selector, because the selector captures its subscribe method as a
        // listener.
        subscribeController = new BookMapSubscribeController(symbolSelectorModel, this, view);
        symbolSelector = new BookMapSymbolSelector(symbolSelectorModel, listener, subscribeController::subscribe);
        add(symbolSelector, BorderLayout.SOUTH);
        updateSubscriptionBarVisibility();
    }

    public void setMenuButtonVisible(boolean visible) {
        symbolSelector.setMenuButtonVisible(visible);
    }

    public void addDescriptionMouseListener(@NotNull MouseListener mouseListener) {
        symbolSelector.addDescriptionMouseListener(mouseListener);
    }

    public void removeDescriptionMouseListener(@NotNull MouseListener mouseListener) {
        symbolSelector.removeDescriptionMouseListener(mouseListener);
    }

    public void updateSubscriptionBarVisibility() {
        // Safe to call repeatedly: a bar is added only when none is present and removed only when
        // one exists. Each re-add builds a new bar that reads its texts afresh.
        if (symbolSelectorModel.isAllSymbolsAllowed()) {
            removeSubscriptionBar();
        } else if (subscriptionBar == null) {
            addSubscriptionBar();
        }
    }

    private void removeSubscriptionBar() {
        if (subscriptionBar != null) {
            remove(subscriptionBar);
            subscriptionBar = null;
        }
    }

    private void addSubscriptionBar() {
        // The new bar registers as a listener on the context descriptor when it is constructed.
        subscriptionBar = new BookMapSubscriptionBar(symbolSelectorModel.getContextDescriptor(), subscribeController);
        add(subscriptionBar, BorderLayout.NORTH);
    }
}
