/*
 * Restyles messages from the news bot. Time and body text are italic grey, the nickname is bold
 * italic blue, the author is shown with a fixed name, and the HTML body is recolored with brown
 * and grey. The attribute sets are built once when the class loads and are shared by every call.
 */
package com.fenvetro.tos.ui.user.chat.chatroompanel;

import com.fenvetro.tos.chat.RssNewsfeedFormatter;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.messages.ChatMessage;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ChatRoomPanelRssNewsAttributeProvider extends ChatRoomPanelAttributeProvider {
    public static final Color BROWN = new Color(0x996600);
    public static final Color GREY = new Color(0x7c7c7c);
    public static final Color BLUE = new Color(0x314fa9);

    /**
     * Static fields initialize in textual order, so the colors above must stay declared before
     * these sets.
     */
    private static final AttributeSet TIME_AND_BODY_ATTRS = getRssNewsAttrs(GREY);
    private static final AttributeSet NICKNAME_ATTRS = getRssNewsBoldAttrs(BLUE);

    @Override
    public AttributeSet getTimeAttrs() {
        return TIME_AND_BODY_ATTRS;
    }

    @Override
    public AttributeSet getBodyAttrs() {
        return TIME_AND_BODY_ATTRS;
    }

    /**
     * Ignores every argument and skips the base class's null-state check, returning the shared
     * set.
     */
    @Override
    public AttributeSet getNicknameAttrs(ChatState chatState, int currentUserId, ChatUser messageOwner, ChatMessage chatMessage, boolean moderator) {
        return NICKNAME_ATTRS;
    }

    /**
     * Used only when the message carries no nickname of its own; otherwise the inherited overload
     * formats the message's nickname.
     */
    @Override
    public String getUserName(ChatUserDetails chatUserDetails, boolean showLogins) {
        return "News Bot";
    }

    @Override
    public String getFormattedHtmlMessage(String initialMessage) {
        return RssNewsfeedFormatter.getColoredFontHtmlMessage(initialMessage, BROWN, GREY);
    }

    private static AttributeSet getRssNewsAttrs(Color color) {
        SimpleAttributeSet result = new SimpleAttributeSet();
        result.addAttribute(StyleConstants.Italic, Boolean.TRUE);
        result.addAttribute(StyleConstants.ColorConstants.Foreground, color);
        return result;
    }

    private static AttributeSet getRssNewsBoldAttrs(Color color) {
        // Starts from a copy of the italic colored set and adds bold on top.
        SimpleAttributeSet result = new SimpleAttributeSet(getRssNewsAttrs(color));
        result.addAttribute(StyleConstants.Bold, Boolean.TRUE);
        return result;
    }
}
