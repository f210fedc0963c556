package com.fenvetro.tos.ui.user.tables.subscriptionfilter;

import com.fenvetro.nodetable.NodeTable;

import java.util.Collection;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;

/**
 * EmptyFilter is a trivial subclass of {@link TableSubscriptionsFilter} which always returns
 * {@code true} from its shouldSubscribe method and doesn't do anything else.
 * <p>
 * Can be used as default value in place of actual filtering one.
 * @param <E> type parameter for generics support
 */
public class EmptyFilter<E> extends TableSubscriptionsFilter<E> {

    /**
     * Keeps no state, so one shared instance serves any element type.
     */
    static final TableSubscriptionsFilter<?> INSTANCE = new EmptyFilter<>();

    /**
     * Nothing is bound or stored, so registered listeners are never called.
     */
    @Override
    public void bindTableAndViewport(NodeTable<E> table, JViewport viewport) {
        // do nothing
    }

    @Override
    public void setSymbols(Collection<String> symbols) {
        // do nothing
    }

    @Override
    public void addListener(Runnable listener) {
        // don't listen anything
    }

    @Override
    public boolean shouldSubscribe(String symbol) {
        // Every symbol is subscribed, which matches isFullSubscription returning true.
        return true;
    }

    @Override
    public void onPaint() {
        // do nothing
    }

    @Override
    public boolean isFullSubscription() {
        return true;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // do nothing
    }
}
