/*
 * Callbacks the split-pane model fires after it adds, removes or clears components.
 */
package com.fenvetro.tos.ui.user.util.multisplit;

import java.awt.Component;

public interface MultiSplitPaneModelListener {

	void componentAdded(Component component, int idx);

	void componentRemoved(int idx);

	void componentsCleared();
}
