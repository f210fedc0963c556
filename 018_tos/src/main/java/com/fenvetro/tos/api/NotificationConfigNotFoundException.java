/*
 * ApplicationException subclass whose two constructors build the message from either an int user
 * id or a confirmed phone string.
 */
package com.fenvetro.tos.api;

public class NotificationConfigNotFoundException extends ApplicationException {
    private static final long serialVersionUID = -8701988723610805442L;

    public NotificationConfigNotFoundException(int userId) {
        super("There is no notification configuration for user with id = " + userId);
    }

    public NotificationConfigNotFoundException(String phone) {
        super("There is no notification configuration for user with confirmed phone = " + phone);
    }
}
