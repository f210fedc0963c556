package com.fenvetro.tos.ui.user.alert.dialog.validation;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;

/**
 * Facade to manage different {@link TypedAlertValidator} instances.
 */
public class AlertEditorValidator implements TypedAlertValidator.ParameterChangeListener {

    private TypedAlertValidator typedValidator;
    private final ValidatorListener listener;
    private final ContextDescriptor cd;

    private static final PropertyKey<AlertEditorValidator> VALIDATOR_KEY =
            new PropertyKey<>(AlertEditorValidator.class);

    /**
     * @param cd the explicit context descriptor to pull the dependencies from.
     * @param listener the listener of this validator
     */
    public AlertEditorValidator(ContextDescriptor cd, ValidatorListener listener) {
        this.listener = listener;
        // Registers this facade in the context, so the static getValidatorOfType can find it from
        // any component sharing cd.
        cd.bind(VALIDATOR_KEY);
        VALIDATOR_KEY.setValue(cd, this);
        this.cd = cd;
    }

    /**
     * Expects setTypedValidator to have been called. Returns the held validator only if it is an
     * instance of the requested class, so a MarketAlertValidator also matches PriceAlertValidator.
     */
    @SuppressWarnings("unchecked")
    private <T extends TypedAlertValidator> T getValidatorOfType(Class<T> wrapperClass) {
        if (wrapperClass.isAssignableFrom(typedValidator.getClass())) {
            return (T) typedValidator;
        }
        return null;
    }

    /**
     * @param wrapperClass the class of the required validator
     * @param cd the explicit context descriptor to pull the dependencies from
     * @return the held validator if it has the required type. Returns {@code null} otherwise
     */
    public static <T extends TypedAlertValidator> T getValidatorOfType(Class<T> wrapperClass, ContextDescriptor cd) {
        // Returns null when no facade was created for this context.
        AlertEditorValidator facade = VALIDATOR_KEY.getValue(cd);
        if (facade == null)
            return null;
        return facade.getValidatorOfType(wrapperClass);
    }

    /**
     * Sets the new validator.
     * @param typedValidator the new validator
     */
    public void setTypedValidator(TypedAlertValidator typedValidator) {
        // Detaches the previous validator so its later parameter changes no longer reach this
        // facade.
        if (this.typedValidator != null) {
            this.typedValidator.setParameterChangeListener(null);
        }
        this.typedValidator = typedValidator;
        typedValidator.setParameterChangeListener(this);
        // Reports the new validator's state at once, so the listener never keeps the old verdict.
        fireValidChanged();
    }

    @Override
    public void parameterChanged() {
        fireValidChanged();
    }

    /**
     * Valid only if the base checks, the expiration time and the reminder time all pass. The
     * server time zone is read from cd on each call.
     */
    private void fireValidChanged() {
        listener.validChanged(typedValidator.isValid() &&
                typedValidator.isValidExpirationTime(ServerTimeManager.KEY.getTimeZone(cd)) &&
                typedValidator.isValidExpirationReminderTime(ServerTimeManager.KEY.getTimeZone(cd)));
    }

    /**
     * An interface for those who wish to know if this validator becomes invalid
     */
    public interface ValidatorListener {

        /**
         * Is called when the validator becomes valid or invalid.
         * @param valid {@code true} if the validator is valid
         */
        void validChanged(boolean valid);
    }
}
