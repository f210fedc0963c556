/*
 * Copies a pad selection to the system clipboard, in two shared variants: COPY takes any selection
 * that is not image-only, and COPY_IMAGE takes only an image-only one. Both act only when the
 * context's data container is a ScratchPad. The menu item for COPY_IMAGE is left out when no
 * image-only selection exists, while COPY is shown disabled in that case.
 */
package com.fenvetro.tos.ui.user.pad.actions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pad.PadSelection;
import com.fenvetro.tos.ui.user.pad.ScratchPad;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.UIManager;

public class PadCopyActionItem extends PadActionItem {

	// ------------------------------- CONSTANTS -----------------------------

	private static final String COPY_ACTION_NAME = LocalizerHook.getString_u(
			"userbase.pad.actions.PadCopyActionItem.CopyActionName", "Copy");
	private static final String COPY_IMAGE_ACTION_NAME = LocalizerHook.getString_u(
			"userbase.pad.actions.PadCopyActionItem.CopyImageActionName", "Copy image");

	/**
	 * The constructor is private, so these two items are the only instances.
	 */
	public static final PadCopyActionItem COPY = new PadCopyActionItem(COPY_ACTION_NAME, false);
	public static final PadCopyActionItem COPY_IMAGE = new PadCopyActionItem(COPY_IMAGE_ACTION_NAME, true);

	// -------------------------------- FIELDS -------------------------------

	private boolean is_image_only;

	// ---------------------------- CONSTRUCTORS -----------------------------

	private PadCopyActionItem(String name, boolean is_image_only) {
		super(name);
		this.is_image_only = is_image_only;
	}

	// -------------------------------- METHODS ------------------------------

	public void executeAction(ActionContext action_context) {
		if (!(action_context.getDataContainer() instanceof ScratchPad)) {
			return;
		}

		// The match is an equality on the image-only state, so COPY can pick a text selection or
		// an image selection that offers HTML.
		PadSelection ps = getAppropriatePadSelection(action_context, is_image_only);

		if (ps == null) {
			return;
		}

		try {
			// The PadSelection itself is the clipboard content; with a null owner no lostOwnership
			// callback is made.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ps, null);
		}
		catch (IllegalStateException e) {
			UIManager.getLookAndFeel().provideErrorFeedback(null);
		}
	}

	public JMenuItem createActionMenu(ActionContext action_context) {
		if (!(action_context.getDataContainer() instanceof ScratchPad)) {
			return null;
		}

		PadSelection pad_selection = getAppropriatePadSelection(action_context, is_image_only);

		// The image copy item is left out entirely when there is nothing to copy.
		if (is_image_only && pad_selection == null) {
			return null;
		}

		JMenuItem menu = createSimpleActionMenu(action_context);

		// The plain copy item still appears, but disabled.
		if (pad_selection == null) {
			menu.setEnabled(false);
		}

		menu.setIcon(TosIconFactory.getCopyIcon());

		return menu;
	}

	private static PadSelection getAppropriatePadSelection(ActionContext action_context, boolean is_image_only) {
		List<PadSelection> pad_selections = action_context.getPadSelections();
		// Returns the first match in list order, unlike PadActionItem.find, which uses findAny.
		for (int i = 0; i < pad_selections.size(); i++) {
			PadSelection ps = pad_selections.get(i);
			if (is_image_only == ps.isImageOnlylSelection()) {
				return ps;
			}
		}

		return null;
	}
}
