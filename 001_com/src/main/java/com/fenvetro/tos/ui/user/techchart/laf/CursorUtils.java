/*
 * Builds the chart's custom AWT cursors from named icons, creating each one once as a static
 * constant when the class loads.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.util.ImageUtil;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import org.jetbrains.annotations.NonNls;

@NonNls
class CursorUtils {

	/**
	 * Uses the same icon as DRAGGABLE_CURSOR, but with the hot spot at the top-left corner instead
	 * of (8, 7).
	 */
	static final Cursor PANNING_IN_PROGRESS_CURSOR = createCursor("cursorHandOverDraggable");
	static final Cursor DRAGGABLE_CURSOR = createCursor("cursorHandOverDraggable", new Point(8, 7));
	static final Cursor DRAG_IN_PROGRESS_CURSOR = createCursor("cursorHandDraggingIcon", new Point(8, 7));

	static Cursor createCursor(String cursorIconKey) {
		return createCursor(cursorIconKey, new Point(0, 0));
	}

	private static Cursor createCursor(String cursorIconKey, Point hotSpot) {
		Image cursorImage = ImageUtil.iconToImage(cursorIconKey);
		// All cursors share this description string, which the toolkit uses only as the cursor's
		// accessible name.
		return Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, hotSpot, "ConfigurationDraggingCursor");
	}
}
