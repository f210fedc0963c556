/*
 * Supplies Swing text attributes and display strings for rendering chat messages. Plain time and
 * body text share one empty attribute set. Nicknames are tagged with their user and colored by
 * role, and status text is styled by moderation state. User names can be extended with the login,
 * and device types map to icon-font icons or cached base64 images for HTML. Subclasses override
 * single methods to restyle particular messages.
 */
package com.fenvetro.tos.ui.user.chat.chatroompanel;

import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.ChatMessage;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.pad.PadImage;
import com.fenvetro.tos.users.session.SessionDeviceType;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.jetbrains.annotations.Nullable;

public class ChatRoomPanelAttributeProvider {
    /**
     * One color getter is used by both the Swing icons and the base64 images, so both render in
     * the same color.
     */
    public static final ResourceGetter<Color> DEVICE_ICON_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_112, ColorKey.B_207);
    /**
     * A single instance is returned to all callers, so changing it would change every
     * default-styled span.
     */
    private static final AttributeSet DEFAULT_ATTRS = new SimpleAttributeSet();

    public AttributeSet getDetaultAttrs() {
        return DEFAULT_ATTRS;
    }

    public AttributeSet getTimeAttrs() {
        return DEFAULT_ATTRS;
    }

    public AttributeSet getBodyAttrs() {
        return DEFAULT_ATTRS;
    }

    /**
     * Returns null without a chat state. Otherwise it copies the defaults and stores the owner
     * under "chat_user", and stores the message under "chat_message" only for moderators. The
     * current user is shown in green, the chat owner in red and everyone else in bold; the
     * current-user test runs first, so an owner viewing their own message sees green.
     */
    public AttributeSet getNicknameAttrs(ChatState chatState, int currentUserId, ChatUser messageOwner, ChatMessage chatMessage, boolean moderator) {
        if (chatState == null)
            return null;
        int chatOwnerId = chatState.getOwnerId();

        SimpleAttributeSet attributes = new SimpleAttributeSet(DEFAULT_ATTRS);
        attributes.addAttribute("chat_user", messageOwner);
        if (moderator)
            attributes.addAttribute("chat_message", chatMessage);
        if (messageOwner.getUserId() == currentUserId)
            attributes.addAttribute(StyleConstants.ColorConstants.Foreground, PadHelper.GREEN_COLOR);
        else if (messageOwner.getUserId() == chatOwnerId)
            attributes.addAttribute(StyleConstants.ColorConstants.Foreground, PadHelper.RED_COLOR);
        else
            attributes.addAttribute(StyleConstants.Bold, Boolean.TRUE);
        return attributes;
    }

    public static final String UNKNOWN = LocalizerHook.getString_u("userbase.chat.chatroompanel.ChatRoomPanelAttributeProvider.Unknown", "unknown");

    /**
     * CENSORED messages are red and PENDING ones bold; other statuses get no styling beyond the
     * moderator tag.
     */
    public AttributeSet getStatusAttrs(ChatMessage cm, boolean moderator) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        if (moderator) {
            attributes.addAttribute("chat_message", cm);
        }
        if (cm.getMessageStatus() == ChatMessageStatus.CENSORED) {
            attributes.addAttribute(StyleConstants.ColorConstants.Foreground, PadHelper.RED_COLOR);
        } else if (cm.getMessageStatus() == ChatMessageStatus.PENDING) {
            attributes.addAttribute(StyleConstants.Bold, Boolean.TRUE);
        }

        return attributes;
    }

    /**
     * A missing details object or nickname gives the localized UNKNOWN.
     */
    public String getUserName(ChatUserDetails userDetails, boolean showLogins) {
        if (userDetails == null || userDetails.getNickname() == null)
            return UNKNOWN;
        return getUserName(userDetails.getNickname(), userDetails.getLogin(), showLogins);
    }

    /**
     * A nickname carried by the message takes precedence over the one in the details, but the
     * login still comes from the details when they exist.
     */
    public String getUserName(ChatMessage message, ChatUserDetails userDetails, boolean showLogins) {
        if (message.getUserNickname() == null) {
            return getUserName(userDetails, showLogins);
        } else {
            String username = message.getUserNickname();
            String login = userDetails != null && userDetails.getLogin() != null ? userDetails.getLogin() : null;
            return getUserName(username, login, showLogins);
        }
    }

    /**
     * With showLogins set and a non-empty login, "nick" and "login1" become "nick [login1]"; in
     * any other case the bare name is returned.
     */
    public String getUserName(String username, String login, boolean showLogins) {
        if (!showLogins || (login == null || login.isEmpty())) {
            return username;
        } else {
            return username + " [" + login + "]";
        }
    }

    public String getFormattedHtmlMessage(String initialMessage) {
        return initialMessage;
    }

    /**
     * Returns null for a null type or any type other than the three mapped ones.
     */
    @Nullable
    public static Icon getIcon(SessionDeviceType deviceType) {
        if (deviceType == null)
            return null;

        switch (deviceType) {
        case MOBILE:
            return new SeahorseColoredCharacterIcon(IconFontCharacter.MOBILE_DEVICE, DEVICE_ICON_COLOR_GETTER);
        case DESKTOP:
            return new SeahorseColoredCharacterIcon(IconFontCharacter.DESKTOP_DEVICE, DEVICE_ICON_COLOR_GETTER);
        case WEB:
            return new SeahorseColoredCharacterIcon(IconFontCharacter.WEB_DEVICE, DEVICE_ICON_COLOR_GETTER);
        default:
            return null;
        }
    }

    /**
     * Filled lazily and kept for the life of the class.
     */
    private static final Map<SessionDeviceType, String> IMAGE_CACHE = new EnumMap<>(SessionDeviceType.class);

    /**
     * The first call for a device type renders the image with that caller's look and feel; later
     * calls return the cached string whatever owner they pass.
     */
    public static String getDeviceImageBase64(JComponent owner, SessionDeviceType sessionDeviceType) {
        return IMAGE_CACHE.computeIfAbsent(sessionDeviceType, deviceType ->
            getBase64ImageString(owner, getDeviceChar(sessionDeviceType), DEVICE_ICON_COLOR_GETTER));
    }

    /**
     * MOBILE and WEB map to their own characters; every other value falls back to the desktop
     * character.
     */
    private static IconFontCharacter getDeviceChar(SessionDeviceType sessionDeviceType) {
        if (sessionDeviceType == SessionDeviceType.MOBILE)
            return IconFontCharacter.MOBILE_DEVICE;

        if (sessionDeviceType == SessionDeviceType.WEB)
            return IconFontCharacter.WEB_DEVICE;

        return IconFontCharacter.DESKTOP_DEVICE;
    }

    private static String getBase64ImageString(JComponent owner, IconFontCharacter iconChar, ResourceGetter<Color> iconColorGetter) {
        SeahorseCharacterIcon icon = new SeahorseColoredCharacterIcon(iconChar, iconColorGetter);
        // The icon must be updated with the current look and feel before it is rendered into an
        // image.
        icon.lookAndFeelUpdated(LAFUtil.getCurrent(owner));
        BufferedImage image = ImageUtil.iconToImage(icon);
        return PadHelper.encodeImage(new PadImage(image));
    }
}
