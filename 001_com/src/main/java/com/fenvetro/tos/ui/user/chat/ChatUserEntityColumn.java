/*
 * Defines the columns of a chat user table as singleton instances registered by name in a static
 * map. Each column maps a ChatUserEntity to a displayed value and to a sort key. Three columns
 * show text (user id, nickname, login), and the other five show status icons derived from the
 * hidden flag and the chat user's status set. getValueAt and getComparableAt dispatch by identity
 * against the static constants, so the column instance itself selects the branch. getUserIcons
 * returns the same statuses as a flat icon list.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.enums.ChatUserStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.chat.ChatUserEntity;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class ChatUserEntityColumn extends TosAbstractEntityColumn<ChatUserEntity> {

    public static final ChatUserEntityColumn USER_ID_COLUMN;
    public static final ChatUserEntityColumn NICKNAME_COLUMN;
    public static final ChatUserEntityColumn LOGIN_COLUMN;
    public static final ChatUserEntityColumn HIDE_COLUMN;
    public static final ChatUserEntityColumn DISABLED_COLUMN;
    public static final ChatUserEntityColumn WATCHING_COLUMN;
    public static final ChatUserEntityColumn PRESENTING_COLUMN;
    public static final ChatUserEntityColumn TYPING_COLUMN;

    private static final Icon DISABLED_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.BLOCK_USER);
    private static final Icon EXCLUDED_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE);
    private static final Icon LISTENING_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.VOLUME_3);
    private static final Icon SPEAKING_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.MIC);
    private static final Icon TYPING_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.KEYBOARD);
    private static final Icon WATCHING_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.VIDEO_VIEWER);
    private static final Icon PRESENTING_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.VIDEO_HOST);
    /**
     * Keyed by column name, so a second column with the same name would replace the first. The
     * wildcard type lets it also hold the ArrowColumn, which is not a ChatUserEntityColumn.
     */
    private static final Map<String, TosAbstractEntityColumn<?>> COLUMN_MAP = new HashMap<>();

    /**
     * Localized headers with English defaults. Java runs static initializers in textual order, so
     * these and the icons are set before the static block builds the columns.
     */
    public static final String USER_ID = LocalizerHook.
            getString_u("userbase.chat.ChatUserEntityColumn.UserId", "User ID");
    public static final String NICKNAME = LocalizerHook.
            getString_u("userbase.chat.ChatUserEntityColumn.Nickname", "Nickname");
    public static final String LOGIN = LocalizerHook.
            getString_u("userbase.chat.ChatUserEntityColumn.Login", "Login");

    static {
        // The icon columns get an empty header. Every column is comparable with alignment 0.
        addColumn(new ArrowColumn<>());
        addColumn(USER_ID_COLUMN = new ChatUserEntityColumn(USER_ID, "USER_ID", true, 0));
        addColumn(NICKNAME_COLUMN = new ChatUserEntityColumn(NICKNAME, "NICKNAME", true, 0));
        addColumn(LOGIN_COLUMN = new ChatUserEntityColumn(LOGIN, "LOGIN", true, 0));
        addColumn(HIDE_COLUMN = new ChatUserEntityColumn("", "HIDE", true, 0));
        addColumn(DISABLED_COLUMN = new ChatUserEntityColumn("", "DISABLED", true, 0));
        addColumn(WATCHING_COLUMN = new ChatUserEntityColumn("", "WATCHING", true, 0));
        addColumn(PRESENTING_COLUMN = new ChatUserEntityColumn("", "PRESENTING", true, 0));
        addColumn(TYPING_COLUMN = new ChatUserEntityColumn("", "TYPING", true, 0));
    }

    private static void addColumn(TosAbstractEntityColumn<?> column) {
        COLUMN_MAP.put(column.getName(), column);
    }

    /**
     * Read-only view, so callers cannot add or remove columns.
     */
    public static Map<String, TosAbstractEntityColumn<?>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    /**
     * Protected, so the only instances are the constants above and any subclass instances.
     * Category is fixed to BASIC.
     */
    protected ChatUserEntityColumn(String header, @NonNls String name, boolean is_comparable, int alignment) {
        super(header, name, ColumnCategory.BASIC, true, alignment, is_comparable, null);
    }

    /**
     * The text columns and HIDE are answered before the status set is read. Any
     * ChatUserEntityColumn that is not one of the constants reaches the exception at the end.
     */
    @Override
    public Object getValueAt(ContextDescriptor cd, ChatUserEntity chat_user_entity, int offset) {
        if (this == USER_ID_COLUMN) {
            return chat_user_entity.getUserId();
        }
        if (this == NICKNAME_COLUMN) {
            return chat_user_entity.getNickname();
        }
        if (this == LOGIN_COLUMN) {
            return chat_user_entity.getUserLogin();
        }
        if (this == HIDE_COLUMN) {
            return chat_user_entity.isHidden() ? EXCLUDED_ICON : null;
        }
        Set<ChatUserStatus> userStatuses = chat_user_entity.getChatUser().getStatuses();
        if (this == DISABLED_COLUMN) {
            return userStatuses.contains(ChatUserStatus.DISABLED) ? DISABLED_ICON : null;
        }
        // WATCHING takes precedence over LISTENING, so a user with both shows only the watching
        // icon; PRESENTING over SPEAKING works the same way.
        if (this == WATCHING_COLUMN) {
            return userStatuses.contains(ChatUserStatus.WATCHING) ? WATCHING_ICON :
                    userStatuses.contains(ChatUserStatus.LISTENING) ? LISTENING_ICON : null;
        }
        if (this == PRESENTING_COLUMN) {
            return userStatuses.contains(ChatUserStatus.PRESENTING) ? PRESENTING_ICON :
                    userStatuses.contains(ChatUserStatus.SPEAKING) ? SPEAKING_ICON : null;
        }
        if (this == TYPING_COLUMN) {
            return containsTyping(userStatuses) ? TYPING_ICON : null;
        }
        throw new IllegalArgumentException("Invalid code for ChatUserEntityColumn:" + this);
    }

    /**
     * Unlike the columns, this adds every matching icon, so a user who is both watching and
     * listening gets both icons. Order is hidden, disabled, watching, listening, presenting,
     * speaking, typing. The list is empty when nothing applies.
     */
    protected static Collection<Icon> getUserIcons(ChatUserEntity user) {
        List<Icon> icons = new ArrayList<>();
        if (user.isHidden()) {
            icons.add(EXCLUDED_ICON);
        }
        final Set<ChatUserStatus> statuses = user.getChatUser().getStatuses();
        if (statuses.contains(ChatUserStatus.DISABLED)) {
            icons.add(DISABLED_ICON);
        }
        if (statuses.contains(ChatUserStatus.WATCHING)) {
            icons.add(WATCHING_ICON);
        }
        if (statuses.contains(ChatUserStatus.LISTENING)) {
            icons.add(LISTENING_ICON);
        }
        if (statuses.contains(ChatUserStatus.PRESENTING)) {
            icons.add(PRESENTING_ICON);
        }
        if (statuses.contains(ChatUserStatus.SPEAKING)) {
            icons.add(SPEAKING_ICON);
        }
        if (containsTyping(statuses)) {
            icons.add(TYPING_ICON);
        }
        return icons;
    }

    /**
     * Nickname and login are lowercased so sorting ignores case, and a null value stays null. The
     * icon columns rank 2.0, 1.0 and 0.0; for example, WATCHING with LISTENING gives 2.0 and
     * LISTENING alone gives 1.0. An unknown column yields NA instead of throwing as getValueAt
     * does.
     */
    @Override
    public ComparableValue getComparableAt(ChatUserEntity chat_user_entity, ComparableValue value) {
        if (this == USER_ID_COLUMN) {
            return value.set(chat_user_entity.getUserId());
        }
        if (this == NICKNAME_COLUMN) {
            return value.set(chat_user_entity.getNickname() != null ?
                    chat_user_entity.getNickname().toLowerCase() : null);
        }
        if (this == LOGIN_COLUMN) {
            return value.set(chat_user_entity.getUserLogin() != null ?
                    chat_user_entity.getUserLogin().toLowerCase() : null);
        }
        if (this == HIDE_COLUMN) {
            return value.set(chat_user_entity.isHidden());
        }
        Set<ChatUserStatus> userStatuses = chat_user_entity.getChatUser().getStatuses();
        if (this == DISABLED_COLUMN) {
            return value.set(userStatuses.contains(ChatUserStatus.DISABLED));
        }
        if (this == WATCHING_COLUMN) {
            return userStatuses.contains(ChatUserStatus.WATCHING) ? value.set(2.0) :
                    userStatuses.contains(ChatUserStatus.LISTENING) ? value.set(1.0) : value.set(0.0);
        }
        if (this == PRESENTING_COLUMN) {
            return userStatuses.contains(ChatUserStatus.PRESENTING) ? value.set(2.0) :
                    userStatuses.contains(ChatUserStatus.SPEAKING) ? value.set(1.0) : value.set(0.0);
        }
        if (this == TYPING_COLUMN) {
            return value.set(containsTyping(userStatuses));
        }
        // unknown column
        return value.setNA();
    }

    /**
     * Either typing status counts, so both show the same icon and sort value.
     */
    private static boolean containsTyping(Set<ChatUserStatus> statuses) {
        return statuses.contains(ChatUserStatus.TYPING) || statuses.contains(ChatUserStatus.TYPING_STAFF_MESSAGE);
    }
}
