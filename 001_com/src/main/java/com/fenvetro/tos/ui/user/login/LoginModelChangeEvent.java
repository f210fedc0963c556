/*
 * Carries which LoginDialogModel property changed; the model passes itself as the source, and a
 * null property is rejected at construction with a NullPointerException.
 */
package com.fenvetro.tos.ui.user.login;

import java.util.EventObject;
import java.util.Objects;

/**
 * The event object for changes in {@link LoginDialogModel}
 */
public class LoginModelChangeEvent extends EventObject {

    private static final long serialVersionUID = -3266554541751650876L;
    private final LoginDialogModel.Property changedProperty;

    public LoginModelChangeEvent(Object source, LoginDialogModel.Property changedProperty) {
        super(source);
        this.changedProperty = Objects.requireNonNull(changedProperty);
    }

    public LoginDialogModel.Property getChangedProperty() {
        return changedProperty;
    }

}
