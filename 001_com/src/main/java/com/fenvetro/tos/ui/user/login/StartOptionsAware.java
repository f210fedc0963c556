/*
 * Lets a component read its settings from a start options manager and write them back, returning a
 * boolean.
 */
package com.fenvetro.tos.ui.user.login;

import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;

public interface StartOptionsAware {
    void copyFrom(AbstractStartOptionsManager startOptionsManager);
    boolean copyTo(AbstractStartOptionsManager startOptionsManager, boolean editingAllowed);
}
