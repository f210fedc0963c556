/*
 * One setter that marks a chat panel part as selected or not.
 */
package com.fenvetro.tos.ui.user.chat;

public interface ChatPanelControl {
    void setSelected(boolean selected);
}
