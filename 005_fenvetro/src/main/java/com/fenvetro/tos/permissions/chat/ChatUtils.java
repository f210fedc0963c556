package com.fenvetro.tos.permissions.chat;

import com.fenvetro.security.auth.permissions.Access;
import com.fenvetro.security.auth.permissions.Permission;
import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.RoleInfo;
import com.fenvetro.tos.data.UserWithPermissions;
import com.fenvetro.tos.data.chat.ChatChannel;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUser;
import com.fenvetro.tos.enums.ChatRoom;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.enums.ChatUserStatus;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.permissions.SystemPermission;

import java.util.EnumSet;
import java.util.Set;

/**
 * Chat util methods
 */
public final class ChatUtils {

    /**
     * Checks chat access for user
     */
    public static boolean isChatAccessAllowed(UserWithPermissions passport, ChatState chatState, ChatUser chatUser,
                                              ChatAccess accessLevel) {
        // passport should not be null always
        if (passport == null)
            throw new InvalidUsageException("UserPassport is null");
        // chatState should not be null
        if (chatState == null)
            throw new InvalidUsageException("ChatState is null");
        // chatUser may be null, for first access to chat, but in another case it should be for user and chat
        if (chatUser != null && chatUser.getChatId() != chatState.getChatId())
            throw new InvalidUsageException("ChatUser for wrong chat");
        // The user check mirrors the chat check, so a ChatUser row can never be applied to another
        // user's passport.
        if (chatUser != null && chatUser.getUserId() != passport.getUserVersion().getUserId())
            throw new InvalidUsageException("ChatUser for wrong user");

        // Arguments are validated above, so the internal check can dereference passport and
        // chatState freely.
        return isChatAccessAllowedInternal(passport, chatState, chatUser, accessLevel);
    }

    private static boolean isChatAccessAllowedInternal(UserWithPermissions passport, ChatState chatState,
                                                       ChatUser chatUser, ChatAccess accessLevel) {
        // SystemAccess - allow any permission
        if (passport.isAllowed(SystemPermission.INSTANCE))
            return true;
        // public chat
        if (chatState.isPublicChat()) {
            // Control Access for PublicChat - deny always
            if (accessLevel == ChatAccess.CONTROL)
                return false;
            // public chat that is not supported in TOS
            if (ChatRoom.findByOrdinal(chatState.getChatId(), null) == null)
                return false;
            // users allowed to moderate this public chat get any access
            if (passport.isAllowed(ChatPermissionAccessConverter.toChatPermission(ChatAccess.MODERATE, chatState.getChatId())))
                return true;
            // check if this action for this public chat allowed by user permissions
            if (passport.check(ChatPermissionAccessConverter.toChatPermission(accessLevel, chatState.getChatId())) != Access.ALLOW)
                return false;
            // Only levels that match TYPE count as active; for those alone a DISABLED chat user is
            // refused.
            boolean isActiveAction = ChatAccess.match(accessLevel, ChatAccess.TYPE) == Access.ALLOW;
            // disabled user can't do any active actions
            if (chatUser != null && isActiveAction && chatUser.getStatuses().contains(ChatUserStatus.DISABLED))
                return false;
            // check chat status, and deny action, if status requires it
            if (isRestricted(chatState.getStatus(), accessLevel))
                return false;
            // other actions in public chat allowed to all
            return true;
        } else { // support chat
            // staff user with channel permission or chat owner can access support chats
            boolean isStaffUser = isStaffUser(passport);
            // Both flags are computed before the switch because every branch except CONTROL
            // combines them with ownership.
            boolean isChannelPermissionAllowed = hasChannelPermission(passport, chatState);
            // A chat owner passes TYPE, SPEAK, SHOW and other levels without any staff
            // permissions.
            boolean isChatOwner = chatState.getOwnerId() == passport.getUserVersion().getUserId();
            // only staffUser with proper access can control support chat
            switch (accessLevel) {
                // CONTROL ignores ownership, so an owner without staff and channel permission is
                // refused.
                case CONTROL:
                    // CONTROL have to check only ChatChannel, independent of chat owner
                    return isStaffUser && isChannelPermissionAllowed;
                case TYPE:
                case SPEAK:
                case SHOW:
                // Since && binds tighter than ||, this reads as (staff and channel permission) or
                // owner; default covers any other level.
                default:
                    return isStaffUser && isChannelPermissionAllowed || isChatOwner;
            }
        }
    }

    /**
     * Checks if chat status restricts the given access.
     */
    private static boolean isRestricted(ChatStatus chatStatus, ChatAccess chatAccess) {
        // unknown status restricts everything
        if (chatStatus == null)
            return true;
        // Null was handled above; the default arm makes any other status restrict every access
        // level.
        switch (chatStatus) {
            case OPEN: return false;
            case SILENCED:
            // TYPE and MODERATE stay allowed here; SPEAK and SHOW are refused.
            case PREMODERATED: return chatAccess == ChatAccess.SPEAK || chatAccess == ChatAccess.SHOW;
            case MODERATED: return chatAccess == ChatAccess.TYPE || chatAccess == ChatAccess.SPEAK || chatAccess == ChatAccess.SHOW;
            default: return true;
        }
    }

    /**
     * Returns true if user is a staff user with chat management access.
     */
    public static boolean isStaffUser(UserWithPermissions passport) {
        // Both staff permissions are required; either one alone is not enough.
        return passport.isAllowed(StaffPermission.CHAT_STAFF_MANAGEMENT)
            && passport.isAllowed(StaffPermission.BASIC_ADMIN_ACCESS);
    }

    /**
     * Returns true if user's passport allows the support permission of the chat's channel.
     */
    public static boolean hasChannelPermission(UserWithPermissions passport, ChatState chatState) {
        // Without a channel no support permission applies, so only the owner can reach a support
        // chat.
        if (chatState.getChannel() == null)
            return false;
        SupportPermission supportPermission = SupportPermission.findPermission(chatState.getChannel());
        return passport.isAllowed(supportPermission);
    }

    /**
     * Checks if user has ChatManager role.
     */
    public static boolean isChatManager(UserWithPermissions passport) {
        return isStaffUser(passport)
                && passport.isAllowed(StaffPermission.VIEW_CHAT_STATISTICS)
                && passport.getRoles().contains(RoleInfo.CHAT_SUPPORT_MANAGER);
    }

    /**
     * Returns a new EnumSet each call, empty when no support permission is allowed.
     */
    public static Set<ChatChannel> getAccessibleChatChannels(UserWithPermissions passport) {
        Set<ChatChannel> result = EnumSet.noneOf(ChatChannel.class);
        for (SupportPermission supportPermission: SupportPermission.values()) {
            if (passport.isAllowed(supportPermission))
                result.add(supportPermission.getChannel());
        }
        return result;
    }

    /**
     * Do not instantiate this class.
     */
    private ChatUtils() {}
}
