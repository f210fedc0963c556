package com.fenvetro.tos.ui.user.disclosures;

import java.awt.Component;

/**
 * Implementations return a code for the choice that closed the window.
 */
interface DisclosuresDeclineDialog {

    /**
     * Show dialog
     *
     * @return value corresponding to the user's choice when closing a window
     */
    int showDialog(Component parent);
}
