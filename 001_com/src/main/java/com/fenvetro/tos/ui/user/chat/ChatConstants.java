/*
 * Shared constants for the chat UI: a thin translucent line border for panels, plus the action
 * command strings used to tell chat actions apart.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;

import javax.swing.border.Border;

import org.jetbrains.annotations.NonNls;

public class ChatConstants {
    /**
     * Line width 0.1, with both palette colours drawn at 0.2 opacity.
     */
    public static final Border PANEL_BORDER = new SeahorseLineBorder(0.1f,
            new SimpleOpacityColorGetter(ColorKey.D_102, 0.2f, ColorKey.B_202, 0.2f));

    /**
     * Marked NonNls so these command strings are not treated as text to localise.
     */
    @NonNls
    public static final String ACTION_SEND = "SEND";
    @NonNls
    public static final String ACTION_VIEW_CLIENT = "VIEW_CLIENT";
    @NonNls
    public static final String ACTION_EXPORT = "EXPORT";
    @NonNls
    public static final String ACTION_END_CHAT = "END_CHAT";
    @NonNls
    public static final String ACTION_TYPING = "TYPING";
    @NonNls
    public static final String ACTION_TYPED = "TYPED";
    @NonNls
    public static final String ACTION_CHANGE_STAFF_ONLY = "CHANGE_STAFF_ONLY";
    @NonNls
    public static final String ACTION_CLOSE = "CLOSE";
    @NonNls
    public static final String ACTION_TAB = "TAB";
    @NonNls
    public static final String ACTION_WINDOW = "WINDOW";
    @NonNls
    public static final String ACTION_WATCH = "WATCH";
}
