/*
 * Mutable set of UserNotificationType events enabled for one mobile device, backed by an EnumSet.
 * setEnabled changes it in place and returns this for chaining. equals and hashCode depend only on
 * that set.
 */
package com.fenvetro.tos.data.notifications;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public class MobileDeviceNotificationConfig implements Serializable {
    private static final long serialVersionUID = -8228323330832616191L;

    private final Set<UserNotificationType> eventsEnabled = EnumSet.noneOf(UserNotificationType.class);

    public MobileDeviceNotificationConfig() {
        this(null);
    }

    public MobileDeviceNotificationConfig(Set<UserNotificationType> eventsEnabled) {
        // A null argument means no events are enabled. The elements are added into this object's
        // own set, so later changes to the caller's set don't affect it.
        this.eventsEnabled.addAll(eventsEnabled != null ? eventsEnabled : Collections.emptySet());
    }

    public boolean isEnabled(UserNotificationType event) {
        return eventsEnabled.contains(event);
    }

    /**
     * Adding an event twice or removing an absent one leaves the set unchanged.
     */
    public MobileDeviceNotificationConfig setEnabled(UserNotificationType event, boolean enabled) {
        if (enabled) {
            eventsEnabled.add(event);
        } else {
            eventsEnabled.remove(event);
        }
        return this;
    }

    @Override
    public String toString() {
        return "MobileDeviceNotificationConfig{" +
            eventsEnabled +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final MobileDeviceNotificationConfig that = (MobileDeviceNotificationConfig) o;

        return Objects.equals(eventsEnabled, that.eventsEnabled);
    }

    @Override
    public int hashCode() {
        return eventsEnabled.hashCode();
    }

    public MobileDeviceNotificationConfig copy() {
        // Returns an independent set, so MobileDevice.copy can toggle events without touching the
        // source.
        return new MobileDeviceNotificationConfig(EnumSet.copyOf(eventsEnabled));
    }
}
