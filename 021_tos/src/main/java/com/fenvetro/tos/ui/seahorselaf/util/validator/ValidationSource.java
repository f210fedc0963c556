/*
 * Reports validation errors to a listener given through setListener.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

public interface ValidationSource {
    void setListener(ValidationListener listener);
}
