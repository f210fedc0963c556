package com.fenvetro.ddelink;

/**
 * Answers the data requests and links of clients: each event the processor accepts is passed to
 * the matching implementation method.
 */
public abstract class AbstractDDERequestProcessor {

    /**
     * Whether the processor handles the event.
     */
    protected abstract boolean acceptEvent(DataEvent event);

    /**
     * Sets the data of the requested item on the event.
     */
    protected abstract void onRequestImpl(DataEvent event);

    /**
     * Starts a link to the item; returns whether the link is accepted.
     */
    protected abstract boolean onAdviseStartImpl(DataEvent event);

    /**
     * Ends a link to the item.
     */
    protected abstract void onAdviseStopImpl(DataEvent event);

    /**
     * Answers a request for data; returns whether the processor handled it.
     */
    public boolean onRequest(DataEvent event) {
        if (!acceptEvent(event)) {
            return false;
        }
        onRequestImpl(event);
        return true;
    }

    /**
     * Returns whether the processor accepts the link.
     */
    public boolean onAdviseStart(DataEvent event) {
        return acceptEvent(event) && onAdviseStartImpl(event);
    }

    public void onAdviseStop(DataEvent event) {
        if (acceptEvent(event)) {
            onAdviseStopImpl(event);
        }
    }
}
