/*
 * Base for items that can be frozen: editing stays allowed until lockEditing runs, after which
 * checkEditable throws UnsupportedOperationException, and unlockEditing allows editing again.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

abstract class ProtectedEditableItem {

    private boolean editable = true;

    public void lockEditing() {
        editable = false;
    }

    public void unlockEditing() {
        editable = true;
    }

    protected void checkEditable() {
        if (!editable)
            throw new UnsupportedOperationException("Editing is locked");
    }

    public abstract ProtectedEditableItem deepCopy();

    public abstract void deepLockEditing();

}
