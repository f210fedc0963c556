package com.fenvetro.tos.ui.inactivity;

/**
 * Some inactivity detector. It provides the interval of the inactivity for the current user.
 */
interface UserInactivityDetector {

    /**
     * Returns the interval of the inactivity for the current user.
     *
     * @return the interval of the inactivity for the current user.
     */
    long getUserInactivityInterval();
}
