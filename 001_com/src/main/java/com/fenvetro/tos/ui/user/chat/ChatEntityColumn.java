/*
 * Supplies the columns of a chat table whose rows are ChatStateEntity objects. Each instance is
 * bound to one Code and switches on it twice: getValueAt yields the text or icon shown in a cell,
 * and getComparableAt fills a reusable ComparableValue used for sorting. getColumns builds one
 * shared map of all these columns, led by an ArrowColumn, on its first call. Unread state, last
 * message time and time since the last message are not read from the entity but fetched per cell
 * through ChatCentral for a context descriptor. Rows of closed chats get their own renderer color
 * scheme.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.enums.ChatStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.centrals.chat.ChatStateEntity;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.pad.HTMLBuilder;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Color;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class ChatEntityColumn extends TosAbstractEntityColumn<ChatStateEntity> {
    /**
     * Shown in the UNREAD column for an unread chat; otherwise getValueAt returns null and the
     * cell stays empty.
     */
    private static final Icon UNREAD_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.NEW);
    /**
     * Returned for every cell of a row whose chat is CLOSED, whatever the column, selection or
     * focus. The dark and bright variants each build on that theme's table cell scheme.
     */
    private static final ResourceGetter<ComponentColorScheme> CLOSED_CHAT_COLOR_SCHEME_GETTER =
        new ResourceGetter<ComponentColorScheme>() {

            public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkTableCellRendererColorScheme(laf.getColorPalette()) {
                    // Only the foreground color is replaced; every other color comes from the dark
                    // table cell scheme.
                    public Color getForegroundColor() {
                        return colorPalette.getColor(ColorKey.D_104);
                    }
                };
            }

            public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightTableCellRendererColorScheme(laf.getColorPalette()) {
                    // The bright variant changes the foreground color in the same way, using a
                    // bright palette key.
                    public Color getForegroundColor() {
                        return colorPalette.getColor(ColorKey.B_207);
                    }
                };
            }
        };
    
    /**
     * Each text is looked up by key through LocalizerHook once, when the class loads; the second
     * argument is the English text for that key.
     */
    private static final String CHAT_ID_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.ChatIdStr", "Chat ID");

    private static final String CHAT_NAME_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.ChatNameStr", "Chat Name");

    private static final String NAME_STR =
        LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.NameStr", "Name");

    private static final String SUBJECT_STR =
        LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.SubjectStr", "Subject");

    private static final String OWNER_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.OwnerStr", "Owner");

    private static final String OWNER_LOGIN_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.OwnerLoginStr", "Owner Login");

    private static final String RESPONSIBLE_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.ResponsibleStr", "Responsible");

    private static final String CHANNEL_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.ChannelStr", "Channel");

    private static final String TIME_STR =
           LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.TimeStr", "Time");

    private static final String CLOSE_TIME_STR =
           LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.CloseTimeStr", "Close Time");


    private static final String STATUS_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.StatusStr", "Status");

    private static final String HISTORY_STR =
        LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.HistoryStr", "History");

    private static final String USERS_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.UsersStr", "Users");

    private static final String LAST_MESSAGE_TIME_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.LastMessageTimeStr", "Last Message Time");

    /**
     * Used in two places: as the RESPONSIBLE value of an unassigned chat and as the HISTORY
     * display value when the history is null.
     */
    private static final String AWAITING_STAFF_STR =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.AwaitingStaff", "Awaiting staff");
            
    private static final String TIME_SINCE_LAST_MESSAGE_BY_SUPPORT =
            LocalizerHook.getString_u("userbase.chat.ChatEntityColumn.TimeSinceLastMessageBySupportStr",
            "Time Since Last Message By Support");

    /** Column code */
    public enum Code {
        /**
         * Each constant holds a header and a GUI name, and its name() is passed to the superclass
         * along with them. NAME is the only constant whose two texts differ.
         */
        CHAT_ID(CHAT_ID_STR, CHAT_ID_STR),
        NAME(CHAT_NAME_STR, NAME_STR),
        SUBJECT(SUBJECT_STR, SUBJECT_STR),
        OWNER(OWNER_STR, OWNER_STR),
        OWNER_LOGIN(OWNER_LOGIN_STR, OWNER_LOGIN_STR),
        RESPONSIBLE(RESPONSIBLE_STR, RESPONSIBLE_STR),
        CHANNEL(CHANNEL_STR, CHANNEL_STR),
        TIME(Labels.TIME, Labels.TIME), 
        CLOSE_TIME(CLOSE_TIME_STR, CLOSE_TIME_STR),
        STATUS(STATUS_STR, STATUS_STR),
        USER_COUNT(USERS_STR, USERS_STR),
        LAST_MESSAGE_TIME(LAST_MESSAGE_TIME_STR, LAST_MESSAGE_TIME_STR),
        HISTORY(HISTORY_STR, HISTORY_STR),
        TIME_SINCE_LAST_MESSAGE_SENT_SUPPORT(TIME_SINCE_LAST_MESSAGE_BY_SUPPORT, TIME_SINCE_LAST_MESSAGE_BY_SUPPORT),
        /**
         * Has empty texts, so the header is blank and the cell shows only the unread icon.
         */
        UNREAD("", "");
        private final String header;
        private final String guiName;

        Code(String header, String guiName) {
            this.header = header;
            this.guiName = guiName;
        }
    }

    /**
     * Null until the first getColumns call; after that the same map is returned on every call.
     */
    private static Map<String, TosEntityColumn<ChatStateEntity>> COLUMN_MAP;

    /**
     * Creates the arrow column and then one column per Code, all comparable. Alignment follows the
     * kind of value: right for the id, status and user count, left for text, and center for times,
     * history and the unread icon.
     */
    public static Map<String, TosEntityColumn<ChatStateEntity>> getColumns() {
        if (COLUMN_MAP == null) {
            COLUMN_MAP = EntityColumnUtils.toMap(
                    new ArrowColumn<ChatStateEntity>(),
                    new ChatEntityColumn(Code.CHAT_ID, true, SwingConstants.RIGHT),
                    new ChatEntityColumn(Code.NAME, true, SwingConstants.LEFT),
                    new ChatEntityColumn(Code.SUBJECT, true, SwingConstants.LEFT),
                    new ChatEntityColumn(Code.OWNER, true, SwingConstants.LEFT),
                    new ChatEntityColumn(Code.OWNER_LOGIN, true, SwingConstants.LEFT),
                    new ChatEntityColumn(Code.RESPONSIBLE, true, SwingConstants.LEFT),
                    new ChatEntityColumn(Code.CHANNEL, true, SwingConstants.LEFT),
                    new ChatEntityColumn(Code.TIME, true, SwingConstants.CENTER),
                    new ChatEntityColumn(Code.CLOSE_TIME, true, SwingConstants.CENTER),
                    new ChatEntityColumn(Code.STATUS, true, SwingConstants.RIGHT),
                    new ChatEntityColumn(Code.USER_COUNT, true, SwingConstants.RIGHT),
                    new ChatEntityColumn(Code.LAST_MESSAGE_TIME, true, SwingConstants.CENTER),
                    new ChatEntityColumn(Code.HISTORY, true, SwingConstants.CENTER),
                    new ChatEntityColumn(Code.TIME_SINCE_LAST_MESSAGE_SENT_SUPPORT, true, SwingConstants.CENTER),
                    new ChatEntityColumn(Code.UNREAD, true, SwingConstants.CENTER));
        }
        return COLUMN_MAP;
    }

    /**
     * Picks the branch taken in getValueAt and getComparableAt.
     */
    private final Code columnCode;

    /**
     * The constructor is private, so column instances come only from getColumns. Every column is
     * put in the BASIC category.
     */
    private ChatEntityColumn(Code columnCode, boolean isComparable, int alignment) {
        super(columnCode.header, columnCode.guiName, columnCode.name(), ColumnCategory.BASIC, true, alignment,
            isComparable, null);
        this.columnCode = columnCode;
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(final NodeTable<ChatStateEntity> table,
        final boolean isSelected, final boolean hasFocus, final int row, final int column, final Object value) {
        // The entity is read by row index, so the color rule follows the chat row and not the cell
        // value that was passed in.
        ChatStateEntity entity = table.getEntity(row);
        if (entity.getChatState().getStatus() == ChatStatus.CLOSED)
            return CLOSED_CHAT_COLOR_SCHEME_GETTER;
        return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
    }
    
    /**
     * NAME and SUBJECT both show the chat name with HTML tags stripped. Time columns come back as
     * formatted strings, while the id, status and user count come back as raw values.
     */
    public Object getValueAt(ContextDescriptor cd, ChatStateEntity chatStateEntity, int offset) {
        switch (columnCode) {
        case CHAT_ID:
            return chatStateEntity.getChatState().getChatId();
        case NAME:
        case SUBJECT:
            return HTMLBuilder.trimHTMLTags(chatStateEntity.getChatState().getName());
        case OWNER:
            return chatStateEntity.getOwnerNickname();
        case OWNER_LOGIN:
            return chatStateEntity.getOwnerLoginName();
        case RESPONSIBLE:
            // An unassigned chat shows the awaiting staff text in place of an invitee nickname.
            if (chatStateEntity.isUnassigned()) {
                return AWAITING_STAFF_STR;
            }
            return chatStateEntity.getInviteeNickname();
        case CHANNEL:
            return chatStateEntity.getChannel();
        case HISTORY:
            // For example, a chat whose history is null shows the awaiting staff text here, while
            // getComparableAt sorts that row by the null history.
            return chatStateEntity.getHistory() == null ? AWAITING_STAFF_STR : chatStateEntity.getHistory();
        case TIME:
            return CommonFormatters.formatDateTime(chatStateEntity.getChatState().getTime());
        case CLOSE_TIME:
            return CommonFormatters.formatDateTime(chatStateEntity.getChatState().getCloseTime());
        case STATUS:
            return chatStateEntity.getChatState().getStatus();
        case USER_COUNT:
            return chatStateEntity.getChatState().getUserCount();
        case LAST_MESSAGE_TIME:
            // These three cases ask ChatCentral for the given context on each call, keyed by the
            // chat id or by the chat state.
            return CommonFormatters.formatDateTime(ChatCentral.lookup(cd).getLastMessageTime(chatStateEntity.getChatState().getChatId()));
        case UNREAD:
            return ChatCentral.lookup(cd).isUnread(chatStateEntity.getChatState().getChatId())? UNREAD_ICON : null;
        case TIME_SINCE_LAST_MESSAGE_SENT_SUPPORT:
            return CommonFormatters.formatDuration(ChatCentral.lookup(cd).getTimeSinceLastMessage(chatStateEntity.getChatState()));
        }
        // The switch has a case for each of the 15 constants, so this is reached only by a code
        // that has no case.
        throw new IllegalArgumentException("Invalid column code:" + columnCode);
    }
    
    /**
     * Writes into the passed ComparableValue and returns it. Times go in raw through setTime, so
     * they sort by time rather than by their formatted text. The context for ChatCentral comes
     * from the value itself, because this method has no descriptor parameter.
     */
    @Override
    public ComparableValue getComparableAt(ChatStateEntity chatStateEntity, ComparableValue value) {
        switch (columnCode) {
        case CHAT_ID:
            return value.set(chatStateEntity.getChatState().getChatId());
        case NAME:
        case SUBJECT:
            return value.set(HTMLBuilder.trimHTMLTags(chatStateEntity.getChatState().getName()));
        case OWNER:
            return value.set(chatStateEntity.getOwnerNickname());
        case OWNER_LOGIN:
            return value.set(chatStateEntity.getOwnerLoginName());
        case RESPONSIBLE:
            if (chatStateEntity.isUnassigned()) {
                // Matches the display value, so unassigned chats sort as that text.
                return value.set(AWAITING_STAFF_STR);
            }
            return value.set(chatStateEntity.getInviteeNickname());
        case CHANNEL:
            return value.set(chatStateEntity.getChannel());
        case HISTORY:
            // Unlike getValueAt, a null history is passed on as is, not replaced by the awaiting
            // staff text.
            return value.set(chatStateEntity.getHistory());
        case TIME:
            return value.setTime(chatStateEntity.getChatState().getTime());
        case CLOSE_TIME:
            return value.setTime(chatStateEntity.getChatState().getCloseTime());
        case STATUS:
            return value.set(chatStateEntity.getChatState().getStatus());
        case USER_COUNT:
            return value.set(chatStateEntity.getChatState().getUserCount());
        case LAST_MESSAGE_TIME:
            return value.setTime(ChatCentral.lookup(value.getContextDescriptor()).getLastMessageTime(chatStateEntity.getChatState().getChatId()));
        case UNREAD:
            // Sorts by the unread flag itself rather than by the icon.
            return value.set(ChatCentral.lookup(value.getContextDescriptor()).isUnread(chatStateEntity.getChatState().getChatId()));
        case TIME_SINCE_LAST_MESSAGE_SENT_SUPPORT:
            // The time since the last message is stored with setTime instead of being formatted as
            // a duration.
            return value.setTime(ChatCentral.lookup(value.getContextDescriptor()).getTimeSinceLastMessage(chatStateEntity.getChatState()));            
        }
        // Fallback for a code that has no case above.
        return value.setNA();
    }
}
