/*
 * Actions the unlock panels trigger, and the support phone they display.
 */
package com.fenvetro.tos.ui.locking.unlockdialog;

interface UnlockController {

    void quit();

    void unlock(String password);

    String getSupportPhone();

    void cancelApproving();

    void backToPasswordChecking();
}
