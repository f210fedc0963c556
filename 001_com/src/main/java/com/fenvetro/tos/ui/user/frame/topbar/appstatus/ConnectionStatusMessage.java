/*
 * Lists the statuses the top-bar strip can display. Each constant carries message text with its
 * color getter, optional detail text with its own color getter, and whether the busy animation
 * shows. getCurrentMessage maps the context's ConnectionStatus, on-demand mode and state, and the
 * streaming user property to one constant. The shorter constructors chain to the five-argument
 * one, defaulting to null details and no animation.
 */
package com.fenvetro.tos.ui.user.frame.topbar.appstatus;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.WLSyncUserProperty;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandState;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

/**
 * Connection status messages shown by {@link AppStatusButton}
 */
enum ConnectionStatusMessage {
    /**
     * CONNECTING, RECONNECTING and ON_DEMAND_PREBUFFERING are the only constants built with the
     * animation flag set to true.
     */
    CONNECTING(
        LocalizerHook.getString_u(
            "userbase.frame.topbar.appstatus.ConnectionStatusMessage.Connecting", "Connecting"),
        AppStatusHelper.PAUSED_COLOR_GETTER,
        true
    ),

    CONNECTED(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Connected", "Connected"),
        AppStatusHelper.OK_COLOR_GETTER
    ),

    APPROVING(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Approving", "Approving"),
        AppStatusHelper.OK_COLOR_GETTER
    ),

    /**
     * Uses the same localization key and text as CONNECTED; the "(no streaming)" detail in paused
     * colors is what tells them apart.
     */
    CONNECTED_NO_STREAMING(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Connected", "Connected"),
        AppStatusHelper.OK_COLOR_GETTER,
        Constants.NO_STREAMING,
        AppStatusHelper.PAUSED_COLOR_GETTER
    ),

    CONNECTED_DELAYED(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Delayed", "Delayed"),
        AppStatusHelper.DELAYED_COLOR_GETTER
    ),

    RECONNECTING(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Reconnecting", "Reconnecting"),
        AppStatusHelper.PAUSED_COLOR_GETTER,
        true
    ),

    DISCONNECTED(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Disconnected", "Disconnected"),
        AppStatusHelper.NOK_COLOR_GETTER
    ),

    ON_DEMAND(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.OnDemand", "OnDemand"),
        AppStatusHelper.ON_DEMAND_COLOR_GETTER
    ),

    /**
     * Same text as ON_DEMAND, plus a "(3x)" detail shown in paused colors.
     */
    ON_DEMAND_FAST_FORWARD(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.OnDemand", "OnDemand"),
        AppStatusHelper.ON_DEMAND_COLOR_GETTER,
        Constants.THREE_X,
        AppStatusHelper.PAUSED_COLOR_GETTER
    ),

    ON_DEMAND_PAUSED(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Paused", "Paused"),
        AppStatusHelper.PAUSED_COLOR_GETTER
    ),

    ON_DEMAND_PREBUFFERING(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Prebuffering", "Prebuffering"),
        AppStatusHelper.PAUSED_COLOR_GETTER,
        true
    ),

    ON_DEMAND_NOT_AVAILABLE(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.ServiceNotAvailable", "Service not available"),
        AppStatusHelper.NOK_COLOR_GETTER
    ),

    UNKNOWN(
        LocalizerHook.getString_u("userbase.frame.topbar.appstatus.ConnectionStatusMessage.Unknown", "Unknown"),
        AppStatusHelper.PAUSED_COLOR_GETTER
    );

    /**
     * Enum constants are initialized before the enum's own static fields, and a constant's
     * arguments cannot read those fields. Keeping the detail strings in a nested class means they
     * are initialized before the constants use them.
     */
    private static class Constants {
        private static final String NO_STREAMING = LocalizerHook.getString_u("userbase.frame.topbar.appstatus." +
            "ConnectionStatusMessage.NoStreaming", "(no streaming)");
        private static final String THREE_X = LocalizerHook.getString_u("userbase.frame.topbar.appstatus." +
            "ConnectionStatusMessage.ThreeX", "(3x)");

    }

    private final String message;

    private final ResourceGetter<ComponentColorScheme> messageColorGetter;

    private final String details;
    private final ResourceGetter<ComponentColorScheme> detailsColorGetter;
    /**
     * Drives both the visibility and the playing state of the animation label.
     */
    private final boolean isImageVisible;

    /**
     * Message only: no details and no animation.
     */
    ConnectionStatusMessage(String message, ResourceGetter<ComponentColorScheme> messageColorGetter) {
        this(message, messageColorGetter, false);
    }

    /**
     * Message with details, no animation.
     */
    ConnectionStatusMessage(String message, ResourceGetter<ComponentColorScheme> messageColorGetter,
                            String details, ResourceGetter<ComponentColorScheme> detailsColorGetter) {
        this(message, messageColorGetter, details, detailsColorGetter, false);
    }

    /**
     * Message with optional animation, no details.
     */
    ConnectionStatusMessage(String message, ResourceGetter<ComponentColorScheme> messageColorGetter,
                            boolean isImageVisible) {
        this(message, messageColorGetter, null, null, isImageVisible);
    }

    ConnectionStatusMessage(String message, ResourceGetter<ComponentColorScheme> messageColorGetter,
                            String details, ResourceGetter<ComponentColorScheme> detailsColorGetter,
                            boolean isImageVisible) {
        this.message = message;
        this.messageColorGetter = messageColorGetter;
        this.details = details;
        this.detailsColorGetter = detailsColorGetter;
        this.isImageVisible = isImageVisible;
    }

    /**
     * Returning the message makes the constant display as its localized text.
     */
    @Override
    public String toString() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    public ResourceGetter<ComponentColorScheme> getMessageColorGetter() {
        return messageColorGetter;
    }

    public String getDetails() {
        return details;
    }

    public ResourceGetter<ComponentColorScheme> getDetailsColorGetter() {
        return detailsColorGetter;
    }

    public boolean isImageVisible() {
        return isImageVisible;
    }

    /**
     * Returns current status message enumeration item
     * @param cd {@link ContextDescriptor descriptor} of current context
     * @return current message enumeration item
     */
    public static ConnectionStatusMessage getCurrentMessage(ContextDescriptor cd) {
        // The checks run in a fixed order: connection states first, then on-demand mode, then
        // streaming. A null status is treated as reconnecting.
        final ConnectionStatus connectionStatus = ConnectionStatus.KEY.getValue(cd);

        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            return ConnectionStatusMessage.DISCONNECTED;
        } else if (connectionStatus == null || connectionStatus == ConnectionStatus.RECONNECTING) {
            return ConnectionStatusMessage.RECONNECTING;
        } else if (connectionStatus == ConnectionStatus.APPROVING) {
            return ConnectionStatusMessage.APPROVING;
        } else if (connectionStatus == ConnectionStatus.CONNECTING) {
            return ConnectionStatusMessage.CONNECTING;
        } else {
            // Only CONNECTED or an unlisted status gets here. In on-demand mode, an unavailable
            // service comes before prebuffering, which comes before the playback state. A state
            // other than PLAYING, FAST_FORWARD or PAUSED falls through to the connected check
            // below.
            if (OnDemandModeProperty.KEY.isOnDemand(cd)) {
                if (!OnDemandAgent.isServiceAvailable(cd)) {
                    return ConnectionStatusMessage.ON_DEMAND_NOT_AVAILABLE;
                }

                if (OnDemandAgent.isPrebuffering(cd)) {
                    return ConnectionStatusMessage.ON_DEMAND_PREBUFFERING;
                }

                OnDemandState state = OnDemandAgent.getState(cd);

                if (state == OnDemandState.PLAYING) {
                    return ConnectionStatusMessage.ON_DEMAND;
                } else if (state == OnDemandState.FAST_FORWARD) {
                    return ConnectionStatusMessage.ON_DEMAND_FAST_FORWARD;
                } else if (state == OnDemandState.PAUSED) {
                    return ConnectionStatusMessage.ON_DEMAND_PAUSED;
                }
            }

            // Example: status CONNECTED, not on demand, streaming property false gives
            // CONNECTED_NO_STREAMING, which shows "Connected" with the "(no streaming)" detail.
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                if (UserProperties.get(cd, WLSyncUserProperty.TDA_STREAMING)) {
                    return ConnectionStatusMessage.CONNECTED;
                } else {
                    return ConnectionStatusMessage.CONNECTED_NO_STREAMING;
                }
            } else {
                // Any ConnectionStatus value not handled above ends here, and the error propagates
                // to the caller of update().
                throw new InternalError("Unexpected status: " + connectionStatus);
            }
        }
    }
}
