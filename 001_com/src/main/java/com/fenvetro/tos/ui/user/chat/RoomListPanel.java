/*
 * Shows a table of chat rooms loaded from a RoomListChatAgent, with the columns and the initial
 * sort order chosen by the agent type. The constructor picks the column specification first, then
 * builds the table model from the agent's room entities and places the table in a scroll pane that
 * fills the panel. A left-button release on a selected row, outside the arrow column, opens that
 * chat through ActionRegistry, either as support history or as a normal chat depending on
 * isHistory. changeTimePeriod reloads the rows for a date range, and setChatAgentListener passes a
 * listener through to the agent.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.analytics.reporters.ChatRoomClickReporter;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.chat.ChatListener;
import com.fenvetro.tos.ui.user.centrals.chat.ChatStateEntity;
import com.fenvetro.tos.ui.user.centrals.chat.RoomListChatAgent;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class RoomListPanel extends JPanel {

    /**
     * Column specifications parsed by TosColumnListFactory: comma-separated entries, each a column
     * code, a colon and a number, followed by an arrow column and a trailing "::F" marker.
     */
    @NonNls
    private static final String PUBLIC_COLUMNS = ChatEntityColumn.Code.NAME + ":500," +
        ChatEntityColumn.Code.USER_COUNT + ":80," + "<arrow>" + "::F";
    /**
     * Used for OWNER_ROOM_LIST.
     */
    @NonNls
    private static final String CLIENT_SUPPORT =
        ChatEntityColumn.Code.UNREAD + ":20," +
        ChatEntityColumn.Code.TIME + ":100," +
        ChatEntityColumn.Code.RESPONSIBLE + ":80," +
        ChatEntityColumn.Code.SUBJECT + ":400," + "<arrow>" + "::F";
    /**
     * Used for the four support list types; it adds owner, login, channel and history columns to
     * the client set.
     */
    @NonNls
    private static final String ADMIN_SUPPORT =
        ChatEntityColumn.Code.UNREAD + ":20," +
        ChatEntityColumn.Code.TIME + ":100," +
        ChatEntityColumn.Code.OWNER + ":80," +
        ChatEntityColumn.Code.OWNER_LOGIN + ":80," +
        ChatEntityColumn.Code.RESPONSIBLE + ":80," +
        ChatEntityColumn.Code.CHANNEL + ":120," +
        ChatEntityColumn.Code.SUBJECT + ":400," +
        ChatEntityColumn.Code.HISTORY + ":100," + "<arrow>" + "::F";

    private final ContextDescriptor cd;
    private final RoomListChatAgent chatAgent;

    private final TosNodeTable<ChatStateEntity> chatTable;
    private final TosNodeTableModel<ChatStateEntity> chatTableModel;
    private final boolean isHistory;

    /**
     * Assigned by setType during construction and read only when the column list is built.
     */
    private String columns;

    public RoomListPanel(ContextDescriptor cd, RoomListChatAgent.Type agentType) {
        // Delegates with userId 0 and, through the next constructor, isHistory false.
        this(cd, agentType, 0);
    }

    public RoomListPanel(ContextDescriptor cd, RoomListChatAgent.Type agentType, int userId) {
        this(cd, agentType, userId, false);
    }

    public RoomListPanel(ContextDescriptor cd, RoomListChatAgent.Type agentType, int userId, boolean isHistory) {
        super(new EnhancedGridBagLayout());

        this.cd = cd;
        // The agent is built before setType, which calls applyAgentType on it.
        this.chatAgent = new RoomListChatAgent(cd, 0, userId, agentType);

        // Must run before createColumnList, because it is what assigns columns.
        setType(agentType);

        TosColumnList columnList = TosColumnListFactory.createColumnList(
            ChatEntityColumn.getColumns(), columns);
        // The initial rows come from getRoomEntities with no arguments; changeTimePeriod replaces
        // them later.
        this.chatTableModel = new TosNodeTableModel<>(cd, chatAgent.getRoomEntities(),
            columnList);

        this.chatTable = UIName.set(new ConfigurableNodeTable<>(cd, ActionGroup.LOCAL, chatTableModel), "RoomListPanel.2");
        this.chatTable.addMouseListener(new MouseListenerImpl());
        // Public lists sort by chat id ascending; every other type sorts by time descending,
        // newest first.
        if (agentType == RoomListChatAgent.Type.PUBLIC_ROOM_LIST) {
            this.chatTable.getSortingModel().setSorting((EntityColumn) ChatEntityColumn.getColumns().get(ChatEntityColumn.Code.CHAT_ID.name()), SortingMode.ASC);
        } else {
            this.chatTable.getSortingModel().setSorting((EntityColumn) ChatEntityColumn.getColumns().get(ChatEntityColumn.Code.TIME.name()), SortingMode.DESC);
        }
        // Single selection matches getSelectedChatState, which reads one selected row.
        this.chatTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.chatTable.setToggledSelection(false);

        registerReporter(agentType);
        layoutComponent();
        // isHistory is read only by the mouse listener, so assigning it last has no effect during
        // construction.
        this.isHistory = isHistory;
    }

    public void setChatAgentListener(ChatListener listener) {
        chatAgent.setListener(listener);
    }

    /**
     * Only the public and owner lists get a click reporter; every other type registers none.
     */
    private void registerReporter(RoomListChatAgent.Type agentType) {
        switch (agentType) {
            case PUBLIC_ROOM_LIST:
            case OWNER_ROOM_LIST:
                new ChatRoomClickReporter(cd).listen(chatTable);
                break;
        }
    }

    /**
     * A null bound becomes -1 for the agent; for example, changeTimePeriod(null, end) passes -1
     * and end.getTime(). The model's entity list is replaced with the result.
     */
    public void changeTimePeriod(Date startDate, Date endDate) {
        this.chatTableModel.setEntityList(chatAgent.getRoomEntities(
            startDate != null ? startDate.getTime() : -1,
            endDate != null ? endDate.getTime() : -1));
    }

    /**
     * Types not listed fall to the default and get the public columns.
     */
    private void setType(RoomListChatAgent.Type agentType) {
        chatAgent.applyAgentType();
        switch (agentType) {
            case PUBLIC_ROOM_LIST:
                columns = PUBLIC_COLUMNS;
                break;
            case OWNER_ROOM_LIST:
                columns = CLIENT_SUPPORT;
                break;
            case MY_AND_AWAITING_ROOM_LIST:
            case CLIENT_ROOM_LIST:
            case PROCESSED_BY_OTHERS_ROOM_LIST:
            case CLOSED_CANCELED_ROOM_LIST:
                columns = ADMIN_SUPPORT;
                break;
            default:
                columns = PUBLIC_COLUMNS;
                break;
        }
    }

    private void layoutComponent() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // scroll bar policies as used by RubberScrollPane
        final RubberScrollPane sp = UIName.set(new RubberScrollPane(chatTable, 1, 7) {
            @Override
            protected JViewport createViewport() {
                return new RubberPrefSizeViewport();
            }
        }, "RoomListPanel.1");
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = gbc.weighty = 1;
        add(sp, gbc);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.weightx = gbc.weighty = 0;
        gbc.insets.top = 2;
    }

    /**
     * Acts only on a left-button release.
     */
    private class MouseListenerImpl extends MouseAdapter {
        @Override
        public void mouseReleased(MouseEvent me) {
            if (!SwingUtilities.isLeftMouseButton(me)) {
                return;
            }

            ChatState state = getSelectedChatState();
            if (state == null) {
                return;
            }

            int columnIndex = chatTable.columnAtPoint(me.getPoint());
            // -1 means the point is outside every column.
            if (columnIndex == -1) {
                return;
            }

            // Clicks in the arrow column are ignored here.
            if (chatTableModel.getColumnList().get(columnIndex) instanceof ArrowColumn) {
                return;
            }

            // Resets this flag before the chat is opened.
            ChatActivator.STATISTICS_CHAT_TAB_SELECTION_KEY.setValue(cd, false);

            // History mode passes the mouse event along with the state; normal mode passes only
            // the state.
            if (isHistory) {
                ActionRegistry.executeAction(cd, ChatActionItem.SHOW_SUPPORT_HISTORY, state, null, me);
            } else {
                ActionRegistry.executeAction(cd, ChatActionItem.SHOW, state);
            }
        }

        private ChatState getSelectedChatState() {
            // Returns null when nothing is selected or the table is empty; otherwise returns the
            // chat state of the entity at the selected row.
            return chatTable.getSelectedRow() < 0 ||
                chatTable.getRowCount() == 0 ? null :
                    chatTableModel.getEntity(chatTable.getSelectedRow()).getChatState();
        }
    }
}
