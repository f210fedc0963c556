package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertExpirationConsumer;

import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * This class is a superclass for the validators that can validate only one type of alert.
 */
public abstract class TypedAlertValidator implements AlertExpirationConsumer {

    private ParameterChangeListener listener;
    protected AlertData original;
    /**
     * 0 means no expiration is set.
     */
    protected long expirationTime;
    protected long expirationReminderTime;

    /**
     * @param listener the listener of this validator
     */
    public void setParameterChangeListener(ParameterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void acceptExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        fireParameterChanged();
    }

    @Override
    public void acceptExpirationReminderTime(long expirationReminderTime) {
        this.expirationReminderTime = expirationReminderTime;
        fireParameterChanged();
    }

    /**
     * Is called when a parameter of this validator is changed. All dependents should treat this call as approval that
     * parameter of this validator was changed.
     */
    protected void fireParameterChanged() {
        // Without a listener, parameter changes go unreported.
        if (listener != null)
            listener.parameterChanged();
    }

    /**
     * @param original the content of this {@link TypedAlertValidator instance} will be based on {@code original}'s
     *                 parameters.
     */
    public void setOriginal(AlertData original) {
        // Stores a copy, so later changes to the caller's object do not affect the comparison.
        this.original = original.copy();
        // Fills the fields before notifying, so listeners see the original's values.
        fillConditionsFromOriginal();
        fireParameterChanged();
    }

    /**
     * Fills this validator's parameters with values of {@link #original original alert}.
     */
    protected abstract void fillConditionsFromOriginal();

    /**
     * @return {@code true} when there is no original alert or the conditions differ from it
     */
    public boolean isValid() {
        // With no original, this always passes. Subclasses add their own checks.
        return original == null || !isEqualToOriginal();
    }

    /**
     * @param serverTimeZone current {@link TimeZone} of server
     * @return {@code false} if the {@code expirationTime} is earlier than {@link ZonedDateTime#now() now()} in {@code serverTimeZone}
     */
    protected boolean isValidExpirationTime(TimeZone serverTimeZone) {
        // Must be strictly after the current instant; 0 always passes.
        return expirationTime == 0L || expirationTime > ZonedDateTime.now(serverTimeZone.toZoneId()).toInstant().toEpochMilli();
    }

    /**
     * @param serverTimeZone current {@link TimeZone} of server
     * @return {@code false} if the {@code expirationReminderTime} is earlier than {@link ZonedDateTime#now() now()} in {@code serverTimeZone}
     */
    protected boolean isValidExpirationReminderTime(TimeZone serverTimeZone) {
        // A reminder must fall strictly between now and the expiration time. So with no expiration
        // set (0), any positive reminder fails.
        return expirationReminderTime == 0L || (expirationReminderTime < expirationTime && expirationReminderTime > ZonedDateTime.now(serverTimeZone.toZoneId()).toInstant().toEpochMilli());
    }

    /**
     * @return whether this {@link TypedAlertValidator instance} contains the same conditions as {@link #original
     * original alert}.
     */
    protected boolean isEqualToOriginal() {
        // The default never matches, so with an original set the base isValid still passes.
        return false;
    }

    /**
     * An interface for those who wish to know if any of the parameters, set here was changed.
     */
    public interface ParameterChangeListener {

        /**
         * Is called when any of the dependent parameters is changed.
         */
        void parameterChanged();
    }
}
