/*
 * Lets callers check whether the checker is ready and get the names of the user studies in use.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import java.util.Collection;

public interface UserStudiesChecker {
    boolean isUserStudiesCheckerReady();

    Collection<String> getUsedUserStudes();
}
