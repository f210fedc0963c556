package com.fenvetro.tos.ui.seahorselaf.controls.secondarydialog;

/**
 * Factory for creation of secondary dialogs.
 * @see SecondaryDialog
 */
public class SecondaryDialogFactory {
    /**
     * Creates secondary dialog.
     * @return The secondary dialog.
     */
    public static SecondaryDialog createSecondaryDialog() {
        // Each call returns a new, independent dialog; instances are never cached or shared.
        return new SecondaryDialogImpl();
    }

    private SecondaryDialogFactory() {
        // Do not instantiate
    }
}
