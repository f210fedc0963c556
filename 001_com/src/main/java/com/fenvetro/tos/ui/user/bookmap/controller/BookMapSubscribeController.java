/*
 * Handles the BookMap subscribe action. When the symbol selector model already allows all symbols,
 * it only refreshes the subscription bar. Otherwise it reports the action to analytics when the
 * event source is a BookMapAnalyticsAction. It then asks the BookMapDisclosureController stored in
 * the same context to show the agreement dialog.
 */
package com.fenvetro.tos.ui.user.bookmap.controller;

import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsAction;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapSymbolSelectorModel;
import com.fenvetro.tos.ui.user.bookmap.view.BookMapView;
import com.fenvetro.tos.ui.user.bookmap.view.BookMapViewTopBar;

import java.awt.event.ActionEvent;

/**
 * Controller for handling the subscribe action in BookMap.
 */
public class BookMapSubscribeController {
    private final BookMapSymbolSelectorModel symbolSelectorModel;
    private final BookMapViewTopBar bookMapViewTopBar;
    private final BookMapView bookMapView;

    public BookMapSubscribeController(BookMapSymbolSelectorModel symbolSelectorModel, BookMapViewTopBar bookMapViewTopBar, BookMapView bookMapView) {
        this.symbolSelectorModel = symbolSelectorModel;
        this.bookMapViewTopBar = bookMapViewTopBar;
        this.bookMapView = bookMapView;
    }

    /**
     * Meant to be used as an action listener; the event is read only for its source.
     */
    public void subscribe(ActionEvent event) {
        if (symbolSelectorModel.isAllSymbolsAllowed()) {
            // already subscribed - just refresh the subscription bar
            bookMapViewTopBar.updateSubscriptionBarVisibility();
        } else {
            Object source = event.getSource();
            if (source instanceof BookMapAnalyticsAction) {
                BookMapAnalyticsReporter.lookup(symbolSelectorModel.getContextDescriptor()).ifPresent(((BookMapAnalyticsAction) source)::perform);
            }

            // Depends on a BookMapDisclosureController having been constructed for this context,
            // because that constructor is what stores the controller under KEY.
            BookMapDisclosureController disclosureController =
                    BookMapDisclosureController.KEY.getValue(symbolSelectorModel.getContextDescriptor());
            disclosureController.showDisclosureDialog(bookMapView);
        }
    }
}
