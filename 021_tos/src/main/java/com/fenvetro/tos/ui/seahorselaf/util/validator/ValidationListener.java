/*
 * Receives the current error messages; an empty collection means valid.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import java.util.Collection;

public interface ValidationListener {
    void validated(Collection<String> errors);
}
