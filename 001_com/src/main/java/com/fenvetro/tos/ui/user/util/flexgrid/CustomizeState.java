/*
 * Holds three immutable flags that say which cell customizations are allowed: adding below, adding
 * next to, and removing a cell. Equality compares all three flags.
 */
package com.fenvetro.tos.ui.user.util.flexgrid;

public final class CustomizeState {
    private final boolean addBelow;
    private final boolean addNext;
    private final boolean removeCell;

    public CustomizeState(boolean addBelow, boolean addNext, boolean removeCell) {
        this.addBelow = addBelow;
        this.addNext = addNext;
        this.removeCell = removeCell;
    }

    public boolean canAddBelow() {
        return addBelow;
    }

    public boolean canAddNext() {
        return addNext;
    }

    public boolean canRemoveCell() {
        return removeCell;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomizeState that = (CustomizeState) o;

        if (addBelow != that.addBelow) return false;
        if (addNext != that.addNext) return false;
        return removeCell == that.removeCell;
    }

    @Override
    public int hashCode() {
        // Folds the flags in order with factor 31, so for example true, false, true gives
        // (1*31+0)*31+1 = 962.
        int result = addBelow ? 1 : 0;
        result = 31 * result + (addNext ? 1 : 0);
        result = 31 * result + (removeCell ? 1 : 0);
        return result;
    }
}
