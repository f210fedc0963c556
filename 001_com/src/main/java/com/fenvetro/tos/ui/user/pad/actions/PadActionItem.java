/*
 * Base for the actions on the pad's context menu, with one ActionKey for each action, all in
 * ActionGroup.LOCAL. Subclasses supply a name, optionally a cursor, and their own execute and menu
 * logic. The static helpers search the context's pad selections for the kind a subclass needs:
 * image only, image with HTML, or text. Each one maps to one of PadSelection's query methods and
 * returns null when no selection matches.
 */
package com.fenvetro.tos.ui.user.pad.actions;

import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.pad.PadSelection;

import java.awt.Cursor;
import java.util.function.Predicate;

public abstract class PadActionItem extends AbstractActionItem {

	// -------------------------------- KEYS ---------------------------------

	public static final ActionKey COPY            = new ActionKey("COPY",            ActionGroup.LOCAL, 100);
	public static final ActionKey PASTE           = new ActionKey("PASTE",           ActionGroup.LOCAL, 110);
	public static final ActionKey LOAD            = new ActionKey("LOAD",            ActionGroup.LOCAL, 420);
	public static final ActionKey SAVE            = new ActionKey("SAVE",            ActionGroup.LOCAL, 430);
	public static final ActionKey OPEN_URL        = new ActionKey("OPEN_URL",        ActionGroup.LOCAL, 530);
	public static final ActionKey ZOOM            = new ActionKey("ZOOM",            ActionGroup.LOCAL, 540);
	public static final ActionKey COPY_IMAGE      = new ActionKey("COPY_IMAGE",      ActionGroup.LOCAL, 550);
	public static final ActionKey PASTE_IMAGE     = new ActionKey("PASTE_IMAGE",     ActionGroup.LOCAL, 560);
	public static final ActionKey SAVE_IMAGE      = new ActionKey("SAVE_IMAGE",      ActionGroup.LOCAL, 570);
	public static final ActionKey SHOW_SESSION_INFO = new ActionKey("SHOW_SESSION_INFO", ActionGroup.LOCAL, 580);

	// ---------------------------- CONSTRUCTORS -----------------------------

	protected PadActionItem(String name) {
		super(name);
	}

	protected PadActionItem(String name, Cursor cursor) {
		super(name, cursor);
	}

    /**
     * Matches selections made from an image with image_only set.
     */
    public static PadSelection getImageOnlyPadSelection(ActionContext context) {
        return find(context, PadSelection::isImageOnlylSelection);
    }

    /**
     * Matches image selections that also offer HTML, that is, ones made without image_only.
     */
    public static PadSelection getImageAndHTMLSupportedSelection(ActionContext context) {
        return find(context, PadSelection::isImageAndHTMLSupported);
    }

    /**
     * Matches selections built from plain text and HTML.
     */
    public static PadSelection getTextSupportedSelection(ActionContext context) {
        return find(context, PadSelection::isTextSupported);
    }

    private static PadSelection find(ActionContext context, Predicate<PadSelection> predicate) {
        // findAny gives no order promise when several selections match; an empty list or no match
        // gives null.
        return context.getPadSelections().stream().filter(predicate).findAny().orElse(null);
    }
}
