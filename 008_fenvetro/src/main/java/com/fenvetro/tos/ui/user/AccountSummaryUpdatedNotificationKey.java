package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;

/**
 * Holds the property key that is fired when an account summary is updated.
 */
public class AccountSummaryUpdatedNotificationKey {
    /**
     * A Boolean key with a default of false, declared as an AlwaysFirePropertyKey rather than a
     * plain PropertyKey.
     */
    public static final PropertyKey<Boolean> ACCOUNT_SUMMARY_UPDATED_NOTIFICATION_KEY = new AlwaysFirePropertyKey<>(Boolean.class, false);
}
