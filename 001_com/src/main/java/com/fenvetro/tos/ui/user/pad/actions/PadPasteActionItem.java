/*
 * Pastes into a ScratchPad editor in two shared variants: PASTE for text or HTML and PASTE_IMAGE
 * for images, told apart by identity. Running one looks up the matching editor action and fires it
 * with a simulated Ctrl+V key event, after checking that the editor is editable and the clipboard
 * holds the right content. The menu item for an image paste is left out when the pad allows no
 * images or the clipboard has no image; otherwise an item that cannot paste is shown disabled.
 */
package com.fenvetro.tos.ui.user.pad.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pad.ScratchPad;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class PadPasteActionItem extends PadActionItem {

	// ------------------------------- CONSTANTS -----------------------------

	private static final String PASTE_ACTION_NAME = LocalizerHook.getString_u(
			"userbase.pad.actions.PadPasteActionItem.PasteActionName", "Paste");
	private static final String PASTE_IMAGE_ACTION_NAME = LocalizerHook.getString_u(
			"userbase.pad.actions.PadPasteActionItem.PasteImageActionName", "Paste image");

	/**
	 * The constructor is private, so the == tests against these two constants cover every
	 * instance.
	 */
	public static final PadPasteActionItem PASTE = new PadPasteActionItem(PASTE_ACTION_NAME);
	public static final PadPasteActionItem PASTE_IMAGE = new PadPasteActionItem(PASTE_IMAGE_ACTION_NAME);

	// ---------------------------- CONSTRUCTORS -----------------------------

	private PadPasteActionItem(String name) {
		super(name);
	}

	// -------------------------------- METHODS ------------------------------

	public void executeAction(ActionContext action_context) {
		if (!(action_context.getDataContainer() instanceof ScratchPad)) {
			return;
		}

		ScratchPad pad = (ScratchPad)action_context.getDataContainer();
		JTextPane editor = pad.getEditor();

		// A read-only editor ignores both paste variants.
		if (!editor.isEditable()) {
			return;
		}

		// Each variant runs only when the clipboard holds its own kind of content.
		if (this == PASTE_IMAGE && !pad.isClipboardContainsImage()) {
			return;
		}

		if (this == PASTE && !pad.isClipboardContainsTextOrHTML()) {
			return;
		}

		// PASTE uses "paste-from-clipboard" and PASTE_IMAGE uses "paste-image-from-clipboard" from
		// the editor's action map.
		Action action = editor.getActionMap().get(this == PASTE ? "paste-from-clipboard" : "paste-image-from-clipboard");
		int modifiers = KeyEvent.CTRL_MASK;
		// simulated Ctrl+V key press
		KeyEvent event = new KeyEvent(
				editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, KeyEvent.VK_V, '\u0016');
		// SwingUtilities.notifyAction does nothing when the action is null or disabled, so a
		// missing map entry makes this a silent no-op.
		SwingUtilities.notifyAction(action, null, event, editor, modifiers);
	}

	public JMenuItem createActionMenu(ActionContext action_context) {
		if (!(action_context.getDataContainer() instanceof ScratchPad)) {
			return null;
		}

		ScratchPad pad = (ScratchPad)action_context.getDataContainer();

		// The image paste item is left out unless the pad allows images and the clipboard holds
		// one.
		if (this == PASTE_IMAGE && (!pad.isAllowImages() || !pad.isClipboardContainsImage())) {
			return null;
		}

		JMenuItem menu = super.createActionMenu(action_context);

		// && binds tighter than ||, so this reads (PASTE with no text or HTML) or editor not
		// editable; a read-only editor disables either item.
		if (this == PASTE && !pad.isClipboardContainsTextOrHTML() || !pad.getEditor().isEditable()) {
			menu.setEnabled(false);
		}

		// Both variants get the same paste icon, whether enabled or not.
		menu.setIcon(TosIconFactory.getPasteIcon());

		return menu;
	}
}
