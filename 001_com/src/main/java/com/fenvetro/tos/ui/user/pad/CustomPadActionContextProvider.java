/*
 * Hook that builds an action context from a context descriptor, the text pane and the mouse event,
 * and may return null.
 */
package com.fenvetro.tos.ui.user.pad;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;

import java.awt.event.MouseEvent;

import javax.swing.JTextPane;

import org.jetbrains.annotations.Nullable;

public interface CustomPadActionContextProvider {
	@Nullable
	ActionContext getActionContext(ContextDescriptor descriptor, JTextPane pane, MouseEvent event);
}
