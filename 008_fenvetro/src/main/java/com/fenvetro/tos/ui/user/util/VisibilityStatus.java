package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

/**
 * Flags that tracks changes in visibility status of components.
 * Note, this does not track if subscription was explicitly off, for example:
 * off -&gt; subscribe + leave visible -&gt; unsubscribe + leave hidden -&gt; subscribe (on)
 * Check for {@link #IS_SUBSCRIBED} whether component should be subscribed or not.
 */
public enum VisibilityStatus {
    /**
     * The component is visible and subscribed.
     */
    VISIBLE,

    /**
     * The component is hidden and subscribed.
     */
    INVISIBLE_SUBSCRIBED,

    /**
     * The component is hidden and unsubscribed.
     */
    INVISIBLE_UNSUBSCRIBED;

    /**
     * Visibility status of a context.
     */
    public static final PropertyKey<VisibilityStatus> KEY = new PropertyKey<>(false);
    public static final PropertyKey<Boolean> IS_SUBSCRIBED = new PropertyKey<>(false);

    /**
     * A context that never had a status set counts as subscribed, so only an explicit
     * INVISIBLE_UNSUBSCRIBED status stops the subscription.
     */
    public static boolean isSubscribed(ContextDescriptor cd) {
        VisibilityStatus status = KEY.getValue(cd);
        // no status set means subscribed
        return status == null || status.isSubscribed();
    }

    /**
     * Returns if status is subscribed.
     * @return if status is subscribed.
     */
    public boolean isSubscribed() {
        // Hidden components can stay subscribed, so this is true for INVISIBLE_SUBSCRIBED as well
        // as VISIBLE.
        return this == VISIBLE || this == INVISIBLE_SUBSCRIBED;
    }

    /**
     * Returns if status is visible.
     * @return if status is visible.
     */
    public boolean isVisible() {
        return this == VISIBLE;
    }
}
