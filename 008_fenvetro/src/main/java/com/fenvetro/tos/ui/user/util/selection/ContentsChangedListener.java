/*
 * Callback run after a model's list of elements is replaced.
 */
package com.fenvetro.tos.ui.user.util.selection;

public interface ContentsChangedListener {
    void contentsChanged();
}
