/*
 * Lets components hold, report and change a boolean error state.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

public interface ErrorProne {
    boolean isErrorState();

    void setErrorState(boolean errorState);
}
