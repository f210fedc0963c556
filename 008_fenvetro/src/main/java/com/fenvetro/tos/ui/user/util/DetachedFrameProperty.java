/*
 * Holds a shared boolean key, DETACHED_FRAME_ANCHOR, for other code to use.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.BooleanKey;

public class DetachedFrameProperty {
	public static final BooleanKey DETACHED_FRAME_ANCHOR = new BooleanKey();
}
