/*
 * Callbacks for sending an edited CCRollingStrategy or cancelling its editing.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.tos.data.CCRollingStrategy;

public interface StrategyEditorPanelListener {

    void onSendStategy(CCRollingStrategy strategy);

    void onCancelEditing();

}
