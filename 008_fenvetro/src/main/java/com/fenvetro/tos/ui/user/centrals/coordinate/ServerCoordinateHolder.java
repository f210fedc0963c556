/*
 * Keeps the server's cache coordinate in the context. The constructor binds
 * ServerCoordinateProperty.KEY and registers for connection status changes. Whenever the status is
 * CONNECTED, it sends a GET_CACHE_COORDINATE request with itself as the listener. The string
 * result is then stored in the context property.
 */
package com.fenvetro.tos.ui.user.centrals.coordinate;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.invoker.beans.ConfigurationDescriptor;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;

import java.util.Objects;

/**
 * This class is responsible for holding in the context the {@link ContextDescriptor} server cache coordinate.
 */
public class ServerCoordinateHolder implements PropertyListener, RequestListener<Request> {

    private static final Logging log = Logging.getLogging(ServerCoordinateHolder.class);
    private final ContextDescriptor cd;
    private String serverCoordinate;

    public ServerCoordinateHolder(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(ServerCoordinateProperty.KEY);
        cd.addAndFireListener(ConnectionStatus.KEY, this);
    }

    @Override
    public void requestCompleted(Request request) {
        if (request.getMethod() == ConfigurationDescriptor.GET_CACHE_COORDINATE) {
            // The result is cast to String, so a result of any other type would throw
            // ClassCastException here.
            setServerCoordinate((String) request.getResult());
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key != ConnectionStatus.KEY) return;

        // A request goes out on every notification that finds the status CONNECTED, so each
        // reconnect fetches the coordinate again.
        if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
            requestCacheCoordinate();
        }
    }

    private void requestCacheCoordinate() {
        Request GetCacheCoordinate = new Request(this,
            cd, ConfigurationDescriptor.GET_CACHE_COORDINATE);
        GetCacheCoordinate.setListener(this).send();
    }

    private void setServerCoordinate(String serverCoordinate) {
        // An unchanged value, including a repeated null, is not republished, so property listeners
        // only see real changes.
        if (!Objects.equals(this.serverCoordinate, serverCoordinate)) {
            this.serverCoordinate = serverCoordinate;
            if (log.debugEnabled()) log.debug("new cache_coordinate: " + serverCoordinate);
            ServerCoordinateProperty.setServerCoordinate(cd, serverCoordinate);
        }
    }

}
