package com.fenvetro.tos.data.notifications;

import java.io.Serializable;

/**
 * Where a notification is delivered, such as a mobile device.
 */
public interface NotificationDestination extends Serializable {
    /**
     * The address the delivery service sends to.
     */
    String getValue();
}
