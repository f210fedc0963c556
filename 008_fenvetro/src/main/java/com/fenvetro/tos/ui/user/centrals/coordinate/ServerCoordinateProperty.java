package com.fenvetro.tos.ui.user.centrals.coordinate;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * Property for getting and setting the server coordinate to the properties context.
 */
public class ServerCoordinateProperty extends PropertyKey<String> {

    /**
     * The single shared key; both helpers read and write the value stored under it in the given
     * context.
     */
    public static final ServerCoordinateProperty KEY = new ServerCoordinateProperty();

    public static String getServerCoordinate(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public static void setServerCoordinate(ContextDescriptor cd, String coordinate) {
        KEY.setValue(cd, coordinate);
    }
}
