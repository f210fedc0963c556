/*
 * Assembles the order wizard. It builds the view for an order node, then a presenter that edits
 * that node, and when editable it wires each view listener to the presenter's matching handler.
 * Refresh runs one way: the presenter calls the caller's delegates first, then the view's own
 * refresh or refreshPrice, which are appended last. Callers embed the component returned by
 * getView and call release when finished, which detaches the presenter's context.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ieditor.impl.OrderWizardViewImpl;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.delegate.NoArgsVoidDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * The GUI for the order wizard components contains some basic details for the order:
 * Buy/Sell,
 * Order Type
 * Price fields
 * Quantity fields
 * and couple other fields and components.
 * OrderWizard is a facade for the whole implementation - OrderDataNode
 * as a container for all those fields, depending widgets(View) and manipulators(Controller).
 */
public class OrderWizard {

    private final OrderWizardViewImpl view;
    private final OrderWizardPresenter presenter;

    /**
     * Wraps a single delegate of each kind in a singleton collection. The main constructor copies
     * these collections before appending, so the immutable singletons are never written to.
     */
    public OrderWizard(OrderDataNode order, NoArgsVoidDelegate refreshDelegate, NoArgsVoidDelegate priceRefreshDelegate,
                       ContextDescriptor cd, boolean editable) {
        this(order, Collections.singleton(refreshDelegate), Collections.singleton(priceRefreshDelegate), cd, editable);
    }

    public OrderWizard(OrderDataNode order, Collection<NoArgsVoidDelegate> delegates,
                       Collection<NoArgsVoidDelegate> priceRefreshDelegates,
                       ContextDescriptor cd, boolean editable) {

        // The view is built first because the delegates created below capture it and call refresh
        // or refreshPrice on it.
        view = prepareView(order, cd, editable);
        // Copied into a new list so the view's own refresh can be appended last. The caller's
        // collection is left as it was given.
        List<NoArgsVoidDelegate> refreshDelegates = new ArrayList<>(delegates);
        refreshDelegates.add(new NoArgsVoidDelegate() {
            public void call() {
                view.refresh();
            }
        });
        // Built the same way as the refresh list: the caller's price delegates come first and
        // view.refreshPrice comes last.
        List<NoArgsVoidDelegate> refreshPriceDelegates = new ArrayList<>();
        refreshPriceDelegates.addAll(priceRefreshDelegates);
        refreshPriceDelegates.add(new NoArgsVoidDelegate() {
            public void call() {
                view.refreshPrice();
            }
        });

        // When editable is false, the presenter takes no quote subscription and
        // linkControllerAndView is skipped. Nothing in this class then forwards view edits to the
        // presenter.
        presenter = new OrderWizardPresenter(order, cd, editable, refreshDelegates, refreshPriceDelegates);
        if (editable) linkControllerAndView();
    }

    private static OrderWizardViewImpl prepareView(OrderDataNode order, ContextDescriptor cd, boolean editable) {
        // Tags the new view with a component name through UIName before it is returned.
        return UIName.set(new OrderWizardViewImpl(cd, order, editable), "OrderWizard.1");
    }

    public JComponent getView() {
        return view;
    }

    /**
     * Detaches the presenter's context descriptor.
     */
    public void release() {
        presenter.release();
    }

    public void refresh() {
        view.refresh();
    }

    /**
     * Each getter on the presenter returns a newly created listener object, so every view input
     * gets its own handler bound to the same order.
     */
    private void linkControllerAndView() {
        view.addDirectionChangeListener(presenter.getDirectionChangeListener());
        view.addSpecialInstructionListener(presenter.getSpecialInstructionListener());
        view.addTtlListener(presenter.getTtlListener());
        view.addOrderTypeListener(presenter.getOrderTypeListener());
        view.addTaxLotListener(presenter.getTaxLotListener());
        view.addQuantityListener(presenter.getQuantityListener());
        view.addLimitPriceListener(presenter.getLimitPriceListener());
        view.addStopPriceListener(presenter.getStopPriceListener());
        view.addPriceModeListener(presenter.getPriceModeListener());
        view.addLimitLinkListener(presenter.getLimitLinkListener());
        view.addStopLinkListener(presenter.getStopLinkListener());
        view.addStopTypeListener(presenter.getStopTypeListener());
        view.addForexFeedListener(presenter.getForexFeedListener());
    }
}
