/*
 * Asks one user's session to reconnect to an address, which may be the default address. toString
 * prints a readable caption in place of the default address.
 */
package com.fenvetro.tos.messages;

/**
 * Posted when a particular user session should be reconnected to a specific address.
 */
public class SessionReconnectMessage extends UserMessageBase {
    private final static long serialVersionUID = -3135088930412290964L;

    //empty reconnect address denotes the default address
    public static final String DEFAULT_RECONNECT_ADDRESS = "";
    private static final String DEFAULT_RECONNECT_CAPTION = "<default>";

    private final String sessionId;
    private final String reconnectAddress;

    public SessionReconnectMessage(int userId, String sessionId, String reconnectAddress) {
        super(userId);
        this.sessionId = sessionId;
        this.reconnectAddress = reconnectAddress;
    }

    /**
     * Comparison is done by equals on the constant, so a null address is not treated as the
     * default.
     */
    public static boolean isDefaultAddress(String reconnectAddress) {
        return DEFAULT_RECONNECT_ADDRESS.equals(reconnectAddress);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getReconnectAddress() {
        return reconnectAddress;
    }

    @Override
    public String toString() {
        // An address equal to DEFAULT_RECONNECT_ADDRESS is printed as "<default>", and any other
        // address is printed as is.
        return String.format("SessionReconnectMessage(U#%s, sessionId=%s, redirectAddress=%s)", getUserCoordinate(), sessionId, DEFAULT_RECONNECT_ADDRESS.equals(reconnectAddress) ? DEFAULT_RECONNECT_CAPTION : reconnectAddress);
    }


}
