/*
 * Callback run after a model's selection changes.
 */
package com.fenvetro.tos.ui.user.util.selection;

public interface SelectionChangedListener {
    void selectionChanged();
}
