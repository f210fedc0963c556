/*
 * Callback a view fires with the new value of one order field.
 */
package com.fenvetro.tos.ui.user.ieditor;

public interface OrderWizardViewListener<T> {

    public void dataChanged(T newValue);
}
