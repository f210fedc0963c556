package com.fenvetro.tos.ui.user.util.dde;

import com.fenvetro.ddelink.AbstractDDERequestProcessor;
import com.fenvetro.ddelink.ConnectionEvent;
import com.fenvetro.ddelink.DDEConnectionProcessor;
import com.fenvetro.ddelink.DDEServer;
import com.fenvetro.ddelink.DataEvent;

/**
 * The <code>DdeQuoteProcessor</code> class is a class that handles DDE requests to TOS.
 */
public class DdeQuoteProcessor extends AbstractDDERequestProcessor implements DDEConnectionProcessor {

    private final ComDataManager manager;
    private final DDEServer server;

    /**
     * Creates an instance of <code>DdeQuoteProcessor</code>.
     * @param manager the data manager that corresponds to this DDE agent.
     * @param server the DDEServer instance to which this DDE agent is associated with.
     */
    public DdeQuoteProcessor(ComDataManager manager, DDEServer server) {
        this.manager = manager;
        this.server = server;
    }

    public boolean onConnect(ConnectionEvent event) {
        // Refuses a conversation on a topic the manager does not know.
        return manager.hasTopic(event.getTopic());
    }

    /**
     * Does nothing.
     * @param event <code>ConnectionEvent</code> info.
     */
    public void onConnectConfirm(ConnectionEvent event) {
        // do nothing
    }
    
    /**
     * Does nothing.
     * @param event <code>ConnectionEvent</code> info.
     */
    public void onDisconnect(ConnectionEvent event) {
        // do nothing
    }
    
    protected boolean acceptEvent(DataEvent event) {
        // Only request and advise events on known topics are handled; execute commands are always
        // refused.
        return manager.hasTopic(event.getTopic()) && !event.isExecuteEvent();
    }

    protected void onRequestImpl(DataEvent event) {
        event.setData(manager.getData(event.getTopic(), event.getItem()));
    }

    protected boolean onAdviseStartImpl(DataEvent event) {
        // Subscribes first, so the advise that follows delivers the stored value, which is at
        // least N/A, instead of leaving the cell empty until the next update.
        manager.subscribe(event.getTopic(), event.getItem());
        server.postAdvise(event.getTopic(), event.getItem());
        // Returning true accepts the advise loop.
        return true;
    }

    protected void onAdviseStopImpl(DataEvent event) {
        // The manager clears every case combination, so the item is dropped whichever spelling it
        // was stored under.
        manager.unsubscribe(event.getTopic(), event.getItem());
    }
}
