package com.fenvetro.tos.ui.user.oeditor.color;

/**
 * Interface to share order row grayed/not grayed state.
 */
public interface RowGrayingProvider {

    /**
     * @param row model row index
     * @return {@code true} if the row is grayed
     */
    boolean isRowGrayed(int row);
}
