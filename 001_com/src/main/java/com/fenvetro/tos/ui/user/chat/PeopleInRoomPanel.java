/*
 * Shows the chat room's participants in a nickname-sorted, searchable table, topped by a row that
 * names the responsible user and offers Take Chat and Assign Chat buttons. The constructor
 * registers the panel as a ChatRoomModel listener and wraps the model's user entities in a
 * filtered list that feeds the table. It also builds the nested grid-bag layout. chatChanged
 * refreshes the responsible row, and each edit in the search field schedules updateSearch, which
 * swaps the list filter. collectPeople reports each filtered entry with its nickname, login, icons
 * and computed row rectangle.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.nodetable.SortingMode;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.data.chat.ChatUserDetails;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.chat.ChatAccess;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.chat.ChatUserEntity;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.chat.chatroompanel.ChatRoomModel;
import com.fenvetro.tos.ui.user.chat.chatroompanel.ChatRoomPanelAttributeProvider;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.DelayedInvoker;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * @noinspection FieldNamingConvention
 */
public class PeopleInRoomPanel extends JPanel implements ChatRoomModel.Listener, ActionListener {

	/**
	 * Column spec handed to TosColumnListFactory when the model does not allow user lookup.
	 */
	@NonNls
	private static final String COLUMNS = "NICKNAME:80,TYPING:20,WATCHING:20,PRESENTING:20,HIDE:20,DISABLED:20,<arrow>::F:F";

	/**
	 * Same as COLUMNS plus a LOGIN column; chosen when model.isUserLookupAllowed() is true.
	 */
	@NonNls
	private static final String STAFF_COLUMNS = "NICKNAME:80,LOGIN:80,TYPING:20,WATCHING:20,PRESENTING:20,HIDE:20,DISABLED:20,<arrow>::F:F";

  /**
   * Preferred size of a 12-column text field, computed once and forced onto the search field so
   * its width does not follow its content.
   */
  private static final Dimension SEARCH_FIELD_SIZE = UIName.set(new JTextField(12), "PeopleInRoomPanel.5").getPreferredSize();

	public static final String RESPONSIBLE = LocalizerHook.getString_u("userbase.chat.PeopleInRoomPanel.Responsible", "Responsible: ");
	public static final String PEOPLE_IN_ROOM = LocalizerHook.getString_u("userbase.chat.PeopleInRoomPanel.PeopleInRoom", "People in room");
  public static final String SEARCH_PEOPLE = LocalizerHook.getString_u("userbase.chat.PeopleInRoomPanel.SearchPeople", "Search People");
	private static final String TAKE_CHAT = LocalizerHook.getString_u("userbase.chat.PeopleInRoomPanel.TakeChat", "Take Chat");
	private static final String ASSIGN_CHAT = LocalizerHook.getString_u("userbase.chat.PeopleInRoomPanel.AssignChat", "Assign Chat");

	private final ContextDescriptor cd;
	private final ChatRoomModel model;

	private final JPanel responsiblePanel;
	private final JLabel responsible;
	private final Color defaultResponsibleColor;
	private final JButton takeChat;
	private final JButton assignChat;

	/**
	 * Assigned in createSearchPanel, which the constructor calls, so it cannot be final; it is
	 * non-null once construction finishes.
	 */
	private CustomTextField searchField;
	/**
	 * Last query applied to the filter; starts null, so the first updateSearch call always applies
	 * its text.
	 */
	private String curSearchQuery;
	private final SeahorseCharacterIcon clearSearchIcon = SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE, false);
	/**
	 * Used to run updateSearch later rather than inside each document event.
	 */
	private final DelayedInvoker searchUpdateInvoker = new DelayedInvoker(100, Integer.MAX_VALUE);
	/**
	 * Filtered view over the model's entities; the table model and collectPeople both read it, so
	 * a filter change affects both.
	 */
	private final FilteredEntityList<ChatUserEntity> userEntities;
	private final TosNodeTable<ChatUserEntity> userTable;
	private final RubberScrollPane tableScrollPane;
	private final JPanel tablePanel;

	public PeopleInRoomPanel(ChatRoomModel model) {
		super(new EnhancedGridBagLayout());
		this.responsiblePanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "PeopleInRoomPanel.9");
		this.responsible = UIName.set(new JLabel(""), "PeopleInRoomPanel.12");
		this.cd = model.getCd();
		this.model = model;
		defaultResponsibleColor = responsible.getForeground();
		model.addListener(this);
		userEntities = new FilteredEntityList<>(model.getUserEntities());
		// Staff users with lookup rights get the extra login column.
		TosColumnList column_list = TosColumnListFactory.createColumnList(ChatUserEntityColumn.getColumns(), model.isUserLookupAllowed() ? STAFF_COLUMNS : COLUMNS);
		TosNodeTableModel<ChatUserEntity> table_model = new TosNodeTableModel<>(cd, userEntities, column_list);
		// Initial order is ascending by nickname.
		table_model.getSortingModel().setSorting(ChatUserEntityColumn.NICKNAME_COLUMN, SortingMode.ASC);
		userTable = UIName.set(new ConfigurableNodeTable<ChatUserEntity>(cd, ActionGroup.USER, table_model) {
			// Preferred viewport width is fixed from the current look-and-feel font size, so it
			// scales with the font; the height still comes from the superclass.
			final int width = LAFUtil.getCurrent(this).getFontSizeResolver().convertFontSizeToPixels(7.35f) * 3;

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				Dimension pref_size = super.getPreferredScrollableViewportSize();
				return new Dimension(width, pref_size.height);
			}
		}, "PeopleInRoomPanel.3");
		userTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Rows cannot be selected, so the single-selection mode below only matters if row
		// selection is enabled later.
		userTable.setRowSelectionAllowed(false);
		userTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableScrollPane = UIName.set(new RubberScrollPane(userTable, 4, 7), "PeopleInRoomPanel.6");

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;

		// First row: the fixed label, then the name label, then a filler that takes all spare
		// width and, with REMAINDER, ends the row.
		responsiblePanel.add(UIName.set(new JLabel(RESPONSIBLE), "PeopleInRoomPanel.2"), gbc);
		responsiblePanel.add(responsible, gbc);
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		responsiblePanel.add(Box.createHorizontalBox(), gbc);

		// Reset weight and fill so the buttons keep their natural size on the second row.
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		takeChat = UIName.set(new JButton(TAKE_CHAT), "PeopleInRoomPanel.4");
		takeChat.addActionListener(this);
		assignChat = UIName.set(new JButton(ASSIGN_CHAT), "PeopleInRoomPanel.7");
		assignChat.addActionListener(this);
		// Back to width 1 so both buttons sit side by side on one row.
		gbc.gridwidth = 1;
		responsiblePanel.add(takeChat, gbc);
		responsiblePanel.add(assignChat, gbc);

		tablePanel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "PeopleInRoomPanel.10");
		tablePanel.setBorder(ChatConstants.PANEL_BORDER);
		// The search panel spans the full width; the scroll pane below it gets all spare height
		// inside tablePanel.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		tablePanel.add(createSearchPanel(), gbc);
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		tablePanel.add(tableScrollPane, gbc);
		// The responsible row gets no vertical weight, and tablePanel takes all extra height 3
		// pixels below it.
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(responsiblePanel, gbc);
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 3;
		add(tablePanel, gbc);

		// Sets the first state, because chatChanged may not fire before the panel is shown.
		updateResponsibleControls();
	}

	/**
	 * Builds row rectangles arithmetically, not from the table's view. The origin adds the x and y
	 * offsets of tablePanel, the scroll pane and the table, and entry i sits at start.y + (i + 1)
	 * * rowHeight. For example, with start.y 50 and rowHeight 20, entry 0 spans y 70 to 90.
	 * Entries follow the filtered list's index order.
	 */
	public List<UserInRoom> collectPeople() {
		List<UserInRoom> result = new ArrayList<>();
		Point start = new Point(tablePanel.getBounds().x + tableScrollPane.getBounds().x + userTable.getBounds().x,
			tablePanel.getBounds().y + tableScrollPane.getBounds().y + userTable.getBounds().y);
		int rowHeight = userTable.getRowHeight();
		int people = userEntities.size();
		for (int i = 0; i < people; i++) {
			ChatUserEntity userEntity = userEntities.get(i);
			UserInRoom user = new UserInRoom(userEntity.getNickname(), userEntity.getUserLogin(), new Rectangle(start.x, start.y + (i + 1) * rowHeight, userTable.getWidth(), rowHeight), ChatUserEntityColumn.getUserIcons(userEntity));
			result.add(user);
		}
		return result;
	}

	/**
	 * Also assigns the searchField field; the title stretches on the left and the field keeps its
	 * fixed size on the right.
	 */
	private JPanel createSearchPanel() {
		JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "PeopleInRoomPanel.11");
		JLabel title = UIName.set(new JLabel(PEOPLE_IN_ROOM, SwingConstants.LEADING), "PeopleInRoomPanel.8");
		searchField = UIName.set(new CustomTextField(), "PeopleInRoomPanel.1");

		searchField.setPreferredSize(SEARCH_FIELD_SIZE);
		searchField.setPlaceholderText(SEARCH_PEOPLE);
		// Clearing the text fires the document listener, which hides the icon and resets the
		// filter.
		searchField.addRightIconActionListener(e -> searchField.setText(""));
		searchField.getDocument().addDocumentListener((DocumentListenerAdapter) e -> {
			// The clear icon appears only while there is text to clear.
			searchField.setRightIcon(searchField.getText().isEmpty() ? null : clearSearchIcon);
			searchUpdateInvoker.invokeDelayed(this::updateSearch);
		});

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.insets.left = 5;
		panel.add(title, gbc);

		gbc.gridx++;
		gbc.weightx = 0;
		// A new Insets object replaces the shared one, so the title's left inset of 5 does not
		// carry over to the field.
		gbc.insets = new Insets(3, 0, 3, 0);
		panel.add(searchField, gbc);

		return panel;
	}

  /**
   * Both buttons run a registered chat action on the model's current chat state; events from any
   * other source are ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == takeChat)
      ActionRegistry.executeAction(cd, ChatActionItem.TAKE, model.getChatState());
    else if (e.getSource() == assignChat)
      ActionRegistry.executeAction(cd, ChatActionItem.ASSIGN, model.getChatState());
  }

	/**
	 * The chat id is not checked; any change refreshes the responsible row.
	 */
	public void chatChanged(int chatId) {
		updateResponsibleControls();
	}

	/**
	 * The row is shown only when checkChatPermission(CONTROL) returns null; when hidden, the
	 * method returns before the buttons and label are touched.
	 */
	private void updateResponsibleControls() {
		responsiblePanel.setVisible(model.checkChatPermission(ChatAccess.CONTROL) == null);
    if (!responsiblePanel.isVisible())
      return;
    int userId = model.getUserId();
		ChatState chat_state = model.getChatState();
		// Take is enabled only when the current user is neither invitee nor owner. For example,
		// user 5 with invitee 7 and owner 9 is enabled, while user 7 is not.
		takeChat.setEnabled(userId != chat_state.getInviteeId() && userId != chat_state.getOwnerId());
		assignChat.setEnabled(model.isStaffUser());

		ChatUserDetails chatUserDetails = model.getChatUserDetails(chat_state.getInviteeId());
    ChatRoomPanelAttributeProvider attributeProvider = new ChatRoomPanelAttributeProvider();
    boolean showLogin = model.isUserLookupAllowed();
    responsible.setText(attributeProvider.getUserName(chatUserDetails, showLogin));
		// Red marks a staff user viewing a chat whose invitee is someone else.
		responsible.setForeground(userId != chat_state.getInviteeId() && model.isStaffUser() ? Color.red : defaultResponsibleColor);
	}

	/**
	 * Skips work when the text is unchanged. Empty text removes the filter; any other text keeps
	 * entries whose non-null nickname contains it, ignoring case, so "ann" matches "Joanna".
	 */
	private void updateSearch() {
		String searchQuery = searchField.getText();
		if (searchQuery.equals(curSearchQuery))
			return;
		curSearchQuery = searchQuery;
		if (StringUtils.isEmpty(searchQuery))
			userEntities.setFilter(null);
		else
			userEntities.setFilter(item ->
				item.getNickname() != null && item.getNickname().toLowerCase().contains(searchQuery.toLowerCase()));
	}

  /**
   * Stores the given references as passed; the getters return the same Rectangle and collection,
   * so callers share them.
   */
  public static class UserInRoom {

    private final String nickname;
    private final String login;
    private final Rectangle rowBounds;
    private final Collection<Icon> icons;

    public UserInRoom(String nickname, String login, Rectangle rowBounds, Collection<Icon> icons) {
      this.nickname = nickname;
      this.login = login;
      this.rowBounds = rowBounds;
      this.icons = icons;
    }

    public String getNickname() {
      return nickname;
    }

    public String getLogin() {
      return login;
    }

    public Rectangle getRowBounds() {
      return rowBounds;
    }


    public Collection<Icon> getIcons() {
      return icons;
    }
  }
}
