/*
 * Callback that receives an alert's expiration time and its expiration reminder time.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

public interface AlertExpirationConsumer {

    void acceptExpirationTime(long expirationTime);

    void acceptExpirationReminderTime(long expirationReminderTime);
}
