/*
 * Shows the current account's user notes as a scrollable page of up to ten entries, with editing,
 * deleting, a search mode and export of what is on screen. Notes come from a UserNoteAgent, which
 * calls back into this panel through noteRemoved, notesUpdated and onSearchResult. `position` is
 * the offset of the page inside the agent's loaded list: "prev" moves it ten older, "next" ten
 * newer, and changePosition asks the agent for more notes when needed. While showingSearchResults
 * is true, visibleNotes holds the search results and updateNotes leaves them alone. The first load
 * request is held back until the first paint.
 */
package com.fenvetro.tos.ui.user.traderlog;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNotesFilter;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.centrals.UserNoteListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NonNls;

/**
 * Trader's log (aka ThinkLog) view component.
 * This component handles user's interaction, manipulates the underlying notes
 * and handles export of the visible notes.
 */
public class TraderLogPanel extends TraderLogView implements LAFAware, UserNoteListener, ActionListener, DocumentListener {
    /**
     * Upper bound on search results; once a search returns exactly this many, no bigger limit is
     * offered in the result combo.
     */
    private static final int MAX_SEARCH_COUNT = 500;
    private static final int MIN_SEARCH_COUNT = 25;
    /**
     * Limits offered in the result combo; only values greater than the current result count are
     * listed.
     */
    private static final int[] SEARCH_OPTIONS = {MIN_SEARCH_COUNT, 50, 100, 250, MAX_SEARCH_COUNT};
	public static final String ADD_NEW_NOTE = LocalizerHook.getString_u("userbase.traderlog.TraderLogPanel.AddNewNote", "Add new note"); //NON-NLS
	public static final String ARE_YOU_SURE_YOU_WANT_TO_DELETE_A_NOTE = LocalizerHook.getString_u("userbase.traderlog.TraderLogPanel.AreYouSureYouWantToDeleteANote", "Are you sure you want to delete a note?"); //NON-NLS
	public static final String THIS_NOTE_WAS_ALREADY_DELETED = LocalizerHook.getString_u("userbase.traderlog.TraderLogPanel.ThisNoteWasAlreadyDeleted", "This note was already deleted"); //NON-NLS
	public static final String ALL = LocalizerHook.getString_u("userbase.traderlog.TraderLogPanel.All", "all %d"); //NON-NLS
	public static final String THINK_LOG = LocalizerHook.getString_u("userbase.traderlog.TraderLogPanel.ThinkLog", "ThinkLog"); //NON-NLS
	public static final String SYMBOL = LocalizerHook.getString_u("userbase.traderlog.TraderLogPanel.Symbol", "Symbol: %s"); //NON-NLS

    /**
     * Context used for property listeners, instrument lookups, child editor contexts and the
     * placeholder component.
     */
    private final ContextDescriptor cd;
    /**
     * Created per panel with this panel as its listener, so every load, removal and search result
     * for this view arrives through the callbacks below.
     */
    private final UserNoteAgent noteAgent;

    /**
     * Whether the panel has been painted at least once; the first paint triggers loading of the notes.
     */
    private boolean isEverPainted;
    /**
     * End time of the last notes request sent to the server.
     */
    private long lastRequestedEndTime = Long.MAX_VALUE;
    /**
     * Notes visible in the trade-log pane.
     */
    private List<UserNote> visibleNotes = Collections.emptyList();
    /**
     * Current position in {@link #noteAgent} list of loaded notes.
     */
    private int position;
    /**
     * When true, visibleNotes holds search results, updateNotes returns at once and the paging
     * controls are hidden in favour of the search statistics.
     */
    private boolean showingSearchResults;
    /**
     * Query and limit echoed back by the last accepted search result; researchIfNeeded and the
     * result combo repeat the search with them.
     */
    private int lastSearchRequestedLimit;
    private String lastSearchQuery;
    /**
     * True from doSearch until the matching onSearchResult arrives; the search field and button
     * stay disabled meanwhile, and researchIfNeeded does nothing.
     */
    private boolean isSearching;

    /**
     * Cached account id; accountChanged compares against it so state is reset only on a real
     * switch.
     */
    private int accountId;
    /**
     * Cached permission flag, used only to detect a change in userChanged.
     */
    private boolean isNotesAllowedForGreenAccounts;
    /**
     * Indicates whether last loaded notes were due to local actions instead of server data.
     */
    private boolean isLastUpdateLocal = true;

    /**
     * Entered while the result combo is refilled, so the item listener ignores the events that
     * removeAllItems and addItem fire.
     */
    private final EventController searchResultComboController = new EventController();
    /**
     * Kept so the previous listener, which captured an older result list, can be removed before a
     * new one is attached.
     */
    private ItemListener searchResultComboItemListener;
    /**
     * Uses this panel as its action listener; actionPerformed recognises it by event source.
     */
    private final AbstractButton newEntry = TitlePanel.createAddButton(ADD_NEW_NOTE, this);

    /**
     * One filter object reused and re-filled by every doSearch call.
     */
    private final UserNotesFilter userNotesFilter;

    /**
     * Creates trade log panel.
     */
    public TraderLogPanel(ContextDescriptor cd) {
        // The agent listener is set up before any UI is built. updateNotes here shows only what
        // the agent already holds; the first request happens on first paint. userNotesFilter is
        // assigned near the end, so doSearch must not run before the constructor returns.
        this.cd = cd;
        noteAgent = new UserNoteAgent(cd);
        noteAgent.setListener(this);
        accountId = CurrentAccountProperty.KEY.getAccountId(cd);
        isNotesAllowedForGreenAccounts = UserPassportProperty.isAllowed(cd, FeaturePermission.NOTES_ON_TRADE);
        // The third argument is a callback that leaves search mode, re-enables searching, scrolls
        // to the top and redisplays the current page of loaded notes.
        createEverything(this, this, e -> {
            showingSearchResults = false;
            setSearching(false);
            resetScrollPosition();
            updateNotes();
        });
        placeControls();
        // Both listeners reset the view only when the watched value actually changes.
        cd.addListener((PropertyKey) CurrentAccountProperty.KEY, key -> accountChanged());
        cd.addListener((PropertyKey) UserPassportProperty.KEY, key -> userChanged());
        updateNotes();
        enableSearchButton();
        userNotesFilter = new UserNotesFilter();
        applyColorScheme();
    }

    private int getAccountId() {
        return accountId;
    }

    /**
     * Re-reads the account from the context and resets paging and search state only when the id
     * differs from the cached one.
     */
    private void accountChanged() {
        int newAccountId = CurrentAccountProperty.KEY.getAccountId(cd);
        if (accountId != newAccountId) {
            accountId = newAccountId;
            clearState();
        }
    }

    private void userChanged() {
        // A passport change matters here only if the notes-on-trade permission flips; otherwise
        // the view is left as it is.
        boolean newPermission = UserPassportProperty.isAllowed(cd, FeaturePermission.NOTES_ON_TRADE);
        if (isNotesAllowedForGreenAccounts != newPermission) {
            isNotesAllowedForGreenAccounts = newPermission;
            clearState();
        }
    }

    private void clearState() {
        // Leaves search mode and returns to the newest page. lastRequestedEndTime is reset first,
        // so a request sent by changePosition(0) records its own end time; if no request is needed
        // it stays Long.MAX_VALUE.
        setSearching(false);
        showingSearchResults = false;
        lastRequestedEndTime = Long.MAX_VALUE;
        changePosition(0);
        updateNotes();
    }

    /**
     * The first paint re-applies the current position, which may send the initial notes request;
     * the flag is set so later paints skip it.
     */
    @Override
    public void paint(Graphics g) {
        if (!isEverPainted) {
            changePosition(position);
            isEverPainted = true;
        }
        super.paint(g);
    }

    private void updateNotes() {
        // In search mode visibleNotes belongs to the search results and must not be replaced by
        // the loaded page.
        if (showingSearchResults)
            return;

        // shows a page of up to 10 notes starting at the current position
        List<UserNote> allNotes = noteAgent.getNotes(getAccountId());
        // Sublist bounds are clamped to the list size. With 25 notes and position 10 the page is
        // notes 10..19; with position 15 it is notes 15..24.
        if (!allNotes.isEmpty())
            visibleNotes = allNotes.subList(Math.min(position, allNotes.size() - 1), Math.min(position + 10, allNotes.size()));
        else
            visibleNotes = Collections.emptyList();

        // "next" and "home" move toward the newest notes, so both are disabled at position 0.
        next.setEnabled(position != 0);
        nextArrow.setEnabled(next.isEnabled());
        home.setEnabled(position != 0);
        // After a local update "prev" stays enabled; after server data it is enabled only if more
        // notes are loaded beyond this page. With 25 notes, position 10 gives 25 > 20 and enables
        // it, while position 15 gives 25 > 25 and disables it.
        if (isLastUpdateLocal)
            prev.setEnabled(true);
        else
            prev.setEnabled(noteAgent.getNotes(getAccountId()).size() > position + 10);
        prevArrow.setEnabled(prev.isEnabled());
        // An empty query means nothing in the rebuilt note panels is highlighted.
        refillNotePanel("");
    }

    /**
     * Rebuilds the list from visibleNotes and passes the query on for match highlighting in
     * titles, bodies and symbol tags. It also switches between the paging controls and the search
     * statistics according to showingSearchResults.
     */
    private void refillNotePanel(String query) {
        panelList.removeAll();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;

        // With no notes, a placeholder takes all the space (weighty 1).
        if (visibleNotes.isEmpty()) {
            constraints.weighty = 1.0;
            panelList.add(UIName.set(new TosPlaceholderComponent(cd), "TraderLogPanel.11"), constraints); //NON-NLS
        } else {
            // Counts down so that only the last note gets weighty 1; the spare vertical space then
            // falls below it and the notes stay packed at the top.
            int i = visibleNotes.size();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            for (UserNote note : visibleNotes) {
                JPanel notePanel = createNotePanel(note, query);
                if (--i == 0)
                    constraints.weighty = 1.0;
                panelList.add(notePanel, constraints);
            }
        }

        panelList.validate();
        // The paging controls and the search statistics are never visible at the same time.
        bottomControls.setVisible(!showingSearchResults);
        searchResultsStats.setVisible(showingSearchResults);
    }

    /**
     * Builds one note: a title row with edit and, for some notes, delete buttons; the creation
     * date; the body only if it holds more than whitespace; a clickable symbol tag if there is a
     * symbol; and a separator at the bottom.
     */
    private JPanel createNotePanel(UserNote note, String query) {
        JPanel top = UIName.set(new JPanel(new BorderLayout()), "TraderLogPanel.1"); //NON-NLS
        JPanel title = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT)), "TraderLogPanel.5"); //NON-NLS
        title.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        JComponent titleControl = createTextPane(note.getTitle(), query, fontResolver.resolveFont(FontSettings.BIG_FONT_SETTINGS.derive(FontStyle.BOLD)), colorScheme, colorScheme.getNoteTitleColor());
        titleControl.setForeground(colorScheme.getNoteTitleColor());
        titleControl.setBackground(colorScheme.getBackgroundColor());

        title.add(titleControl);
        JButton edit = (JButton) UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.EDIT_PENCIL)), "TraderLogPanel.7"); //NON-NLS
        edit.setFocusable(false);
        edit.setBackground(colorScheme.getBackgroundColor());
        // Checks the agent first so a note deleted elsewhere shows a message instead of opening.
        // The editor is opened in a detached child context with the agent's current instance of
        // the note; if it reports an update, an active search is repeated so its results reflect
        // the change.
        edit.addActionListener(e -> {
            if (isAlreadyDeleted(this, note))
                return;

            ContextDescriptor childCd = DetachedFrame.createDetachedContext(cd);
            boolean wasUpadted = new UserNoteEditor(childCd, DetachedFrame.lookup(childCd)).edit(null,
                    noteAgent.getNoteByReference(note));
            if (wasUpadted)
                researchIfNeeded();
        });
        title.add(edit);

        // Only notes with a non-zero id get a delete button; the edit button is added for every
        // note.
        if (note.getUserNoteId() != 0) {
            JButton del = (JButton) UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE)), "TraderLogPanel.4"); //NON-NLS
            del.setFocusable(false);
            del.setBackground(colorScheme.getBackgroundColor());
            del.addActionListener(deleteNoteActionHandler(note, noteAgent, this));
            title.add(del);
        }

        JLabel dateLabel = UIName.set(new JLabel(CommonFormatters.formatDateTime(note.getCreateTime())), "TraderLogPanel.6"); //NON-NLS
        dateLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        dateLabel.setFont(fontResolver.resolveFont(FontSettings.SMALL_FONT_SETTINGS));
        dateLabel.setForeground(colorScheme.getNoteDateColor());
        top.add(title, BorderLayout.WEST);
        top.add(dateLabel, BorderLayout.SOUTH);

        JPanel notePanel = UIName.set(new JPanel(new BorderLayout()), "TraderLogPanel.2"); //NON-NLS
        notePanel.add(top, BorderLayout.NORTH);

        if (note.getText() != null && !note.getText().trim().isEmpty()) {
            JComponent textControl = createTextPane(note.getText(), query, getFont(), colorScheme, colorScheme.getNoteBodyColor());
            textControl.setBackground(colorScheme.getBackgroundColor());
            textControl.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 5));
            notePanel.add(textControl, BorderLayout.CENTER);
        }

        if (hasSymbol(note)) {
            String symbol = note.getSymbol();
            // The query reaching here is either empty, which yields no tokens and so no match, or
            // already lowercased by showSearchResults. The symbol is lowercased too, so the
            // comparison ignores case.
            boolean isMatching = isMatching(symbol.toLowerCase(), query);

            Color bgColor = isMatching ? colorScheme.getNoteSelectionBackgroundColor() : colorScheme.getBackgroundColor();
            Color fgColor = isMatching ? colorScheme.getNoteSelectionForegroundColor() : colorScheme.getNoteSymbolColor();

            Instrument instrument = InstrumentAgent.getInstrument(cd, symbol);
            // The tag shows the symbol with the default namespace dropped, and clicking it
            // searches for exactly that text at the minimum limit.
            String symbolWithoutNamespace = FutureUtil.dropDefaultNamespace(instrument, symbol);
            JComponent tags = createHTMLButton(symbolWithoutNamespace, fgColor, bgColor, colorScheme.getNoteSelectionBackgroundColor(), colorScheme.getNoteSelectionForegroundColor(), getFont(), e -> doSearch(symbolWithoutNamespace), null); //NON-NLS
            JPanel bottom = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "TraderLogPanel.8"); //NON-NLS

            bottom.add(tags);
            bottom.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            JPanel panelWithSeparator = UIName.set(new JPanel(new BorderLayout()), "TraderLogPanel.3"); //NON-NLS
            panelWithSeparator.add(bottom, BorderLayout.CENTER);
            panelWithSeparator.add(UIName.set(new LineSeparator(), "TraderLogPanel.9"), BorderLayout.SOUTH); //NON-NLS
            notePanel.add(panelWithSeparator, BorderLayout.SOUTH);
        } else {
            notePanel.add(UIName.set(new LineSeparator(), "TraderLogPanel.10"), BorderLayout.SOUTH); //NON-NLS
        }
        notePanel.setOpaque(false);

        return notePanel;
    }

    /**
     * True only for a non-null, non-empty symbol.
     */
    private static boolean hasSymbol(UserNote note) {
        return note.getSymbol() != null && note.getSymbol().length() > 0;
    }

    /**
     * Matches if any space-separated token of the query is a substring of the symbol. For example,
     * the query "aapl ms" matches the symbol "msft" through the token "ms".
     */
    private static boolean isMatching(String symbol, String query) {
        StringTokenizer st = new StringTokenizer(query, " ");
        while (st.hasMoreTokens()) {
            String element = st.nextToken();
            if (symbol.contains(element))
                return true;
        }
        return false;
    }

    /**
     * Re-applies the current position after a removal; this may request more notes, then clamps
     * the position to the shorter list and redraws.
     */
    @Override
    public void noteRemoved() {
        changePosition(position);
    }

    /**
     * Single-note loads need no UI work in this panel.
     */
    @Override
    public void onUserNoteLoaded(int userNoteId, UserNote userNote) {
    }

    /**
     * Only the reply to the request recorded in changePosition clears the loading text and scrolls
     * to the top. Every update still records whether it was local, re-clamps the position and
     * redraws the page.
     */
    @Override
    public void notesUpdated(long originalEndTime, boolean localUpdate) {
        if (originalEndTime == lastRequestedEndTime) {
            status.setText("");
            resetScrollPosition();
        }
        isLastUpdateLocal = localUpdate;
        alignPosition();
        updateNotes();
    }

    /**
     * Clamps position to the range 0 to size-10 so a full last page is shown where possible. With
     * 25 notes, position 20 becomes 15; with fewer than 10 notes it becomes 0.
     */
    private void alignPosition() {
        position = Math.max(0, Math.min(position, noteAgent.getNotes(getAccountId()).size() - 10));
    }

    /**
     * Results requested by other objects are ignored. Query and limit are taken from the filter
     * returned with the results, and they drive highlighting, the result combo and later
     * re-searches.
     */
    @Override
    public void onSearchResult(Object requester, List<UserNote> notes, UserNotesFilter filter) {
        if (requester == this) {
            resetScrollPosition();
            lastSearchQuery = filter.getCriteria();
            lastSearchRequestedLimit = filter.getLimit();

            setSearching(false);
            showSearchResults(notes);
        }
    }

    /**
     * Pressing Enter in the query field acts like the search button, but only while the button is
     * enabled, that is, while the query is not blank. Moving older adds 10 to the position, moving
     * newer subtracts 10 with a floor of 0, and a note created through the add button leaves
     * search mode and jumps to the newest page.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == searchBtn || e.getSource() == searchQuery) {
            if (searchBtn.isEnabled()) {
                doSearch(searchQuery.getText());
            }
        } else if (e.getSource() == prev || e.getSource() == prevArrow) {
            changePosition(position + 10);
        } else if (e.getSource() == home) {
            changePosition(0);
        } else if (e.getSource() == next || e.getSource() == nextArrow) {
            changePosition(Math.max(0, position - 10));
        } else if (e.getSource() == newEntry) {
            if (UserNoteEditor.createAndOpenEditor(cd, newEntry, "", "")) { //NON-NLS
                showingSearchResults = false;
                changePosition(0);
            }
        }
    }

    /**
     * Asks for confirmation and deletes only when the dialog returns 0, the first option. It then
     * repeats an active search so the deleted note drops out of the results.
     */
    private ActionListener deleteNoteActionHandler(UserNote note, UserNoteAgent noteAgent, Component component) {
        return e -> {
            if (isAlreadyDeleted(component, note))
                return;

            if (Dialogs.showConfirm(component, ARE_YOU_SURE_YOU_WANT_TO_DELETE_A_NOTE, Dialogs.WARNING_TITLE, 0) == 0) {
                noteAgent.remove(note);
                researchIfNeeded();
            }
        };
    }

    /**
     * Shows an info dialog and returns true when the agent already marks the note as removed, so
     * callers abort.
     */
    private boolean isAlreadyDeleted(Component component, UserNote note) {
        if (noteAgent.isAlreadyRemoved(note)) {
            Dialogs.showInfo(component, THIS_NOTE_WAS_ALREADY_DELETED);
            return true;
        }
        return false;
    }

    /**
     * Repeats the last search with its limit, only in search mode and only when no search is
     * already in flight.
     */
    private void researchIfNeeded() {
        if (showingSearchResults && !isSearching)
            doSearch(lastSearchQuery, lastSearchRequestedLimit);
    }

    /**
     * Public searches always start at the smallest limit of 25.
     */
    public void doSearch(String query) {
        doSearch(query, MIN_SEARCH_COUNT);
    }

    private void doSearch(String query, int requestedLimit) {
        // The query is written into the field, so a search started from a symbol tag shows its
        // text there. The field and button are then disabled until the result arrives.
        searchQuery.setText(query);
        setSearching(true);

        userNotesFilter.setAccountId(accountId).setCriteria(query).setLimit(requestedLimit);
        noteAgent.searchUserNotes(this, userNotesFilter);
    }

    /**
     * Shows the results and lowercases the query for highlighting. If the result count reached the
     * requested limit, more may exist, so a combo offers bigger limits; otherwise, or when exactly
     * 500 came back, a label shows "all N" instead.
     */
    private void showSearchResults(List<UserNote> result) {
        visibleNotes = result;
        showingSearchResults = true;
        refillNotePanel(lastSearchQuery.toLowerCase());
        queryLabel.setText(lastSearchQuery);

        if (result.size() >= lastSearchRequestedLimit && result.size() != MAX_SEARCH_COUNT) {
            searchResultCenter.setVisible(false);
            // Example: limit 25 and 25 results gives the items "25", "50", "100", "250", "500".
            // Picking "100" reruns the search with limit 100. The first item, the current count,
            // is never greater than the result size, so picking it does nothing.
            searchResultComboController.enter();

            try {
                searchResultCombo.removeAllItems();
                searchResultCombo.addItem(Integer.toString(result.size()));
                for (int searchOption : SEARCH_OPTIONS) {
                    if (searchOption > result.size())
                        searchResultCombo.addItem(Integer.toString(searchOption));
                }

                searchResultCombo.removeItemListener(searchResultComboItemListener);
                searchResultComboItemListener = e -> {
                    if (!searchResultComboController.busy()) {
                        int limit = Integer.parseInt((String) e.getItem());
                        if (limit > result.size())
                            doSearch(lastSearchQuery, limit);
                    }
                };
                searchResultCombo.addItemListener(searchResultComboItemListener);
            } finally {
                searchResultComboController.leave();
            }
        } else {
            searchResultCenter.setVisible(true);
            searchResultCenter.setText(String.format(ALL, result.size()));
        }
        // The combo is shown exactly when the "all N" label is hidden.
        searchResultCombo.setVisible(!searchResultCenter.isVisible());
    }

    /**
     * The status label is shared with the paging loading text, so ending a search also clears any
     * loading message. When searching ends, the button is re-enabled only for a non-blank query.
     */
    private void setSearching(boolean isSearching) {
        this.isSearching = isSearching;

        if (isSearching) {
            searchBtn.setEnabled(false);
            searchQuery.setEnabled(false);
            status.setText(SEARCHING);
        } else {
            enableSearchButton();
            searchQuery.setEnabled(true);
            status.setText("");
        }
    }

    /**
     * Moves the page and, if the agent says the loaded notes are not enough for this position,
     * requests older ones bounded by the oldest loaded start time. That end time is stored so
     * notesUpdated can recognise the reply. The page is then clamped and redrawn from what is
     * loaded now, and redrawn again when the reply arrives.
     */
    private void changePosition(int position) {
        this.position = position;
        resetScrollPosition();
        if (noteAgent.needRequest(accountId, position)) {
            lastRequestedEndTime = noteAgent.getOldestStartTime(accountId);
            status.setText(Constants.LOADING);
            noteAgent.requestNotes(getAccountId(), Long.MAX_VALUE, lastRequestedEndTime, 11);
        }
        alignPosition();
        updateNotes();
    }

    /**
     * Every edit of the query field re-evaluates whether searching is allowed; removeUpdate and
     * changedUpdate route here as well.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        enableSearchButton();
    }

    private void enableSearchButton() {
        try {
            // Only spaces are stripped, so a query holding just other whitespace such as a tab
            // still enables the button. Reading the range from 0 to getLength() is always valid,
            // so the checked exception is rethrown unchecked.
            String text = searchQuery.getDocument().getText(0, searchQuery.getDocument().getLength());
            searchBtn.setEnabled(!text.replace(" ", "").isEmpty());
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        insertUpdate(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        insertUpdate(e);
    }

    // ------------ Exportable support ------------

    public Exportable getExportable() {
        // The title and notes are read when export runs, not when this object is created, so they
        // reflect the view at that moment.
        return new Exportable() {
            @Override
            @NonNls
            public String getTitle() {
                // For example, a normal view at position 20 gives "thinkLog / 20 entries back"; at
                // position 0 it is just "thinkLog".
                if (showingSearchResults)
                    return "thinkLog: " + SEARCH_HEADER + " for " + queryLabel.getText(); //NON-NLS
                else
                    return "thinkLog" + (position > 0 ? " / " + position + " entries back" : ""); //NON-NLS
            }

            @Override
            public String getFileNameSuffix() {
                return THINK_LOG;
            }

            @Override
            public long getFileTimestamp() {
                return System.currentTimeMillis();
            }

            @Override
            public void exportTo(Exporter cb) {
                // Writes one table per visible note: the title as header, then rows for the date,
                // the text (a null text becomes an empty cell), the symbol line (empty if there is
                // none) and a blank spacer row. In search mode these are the search results.
                for (UserNote note : visibleNotes) {
                    cb.beginTable(TableStyle.NORMAL, ""); //NON-NLS
                    cb.beginHeader(HeaderStyle.NORMAL);
                    cb.addTextColumn(ColumnStyle.LEFT, note.getTitle(), ColumnHint.DEFAULT_HINT);
                    cb.endHeader();
                    cb.beginRow(RowStyle.NORMAL);
                    cb.addTextCell(CellStyle.NORMAL, CommonFormatters.formatDateTime(note.getCreateTime()));
                    cb.endRow();
                    cb.beginRow(RowStyle.NORMAL);
                    cb.addTextCell(CellStyle.NORMAL, note.getText() == null ? "" : note.getText());
                    cb.endRow();
                    cb.beginRow(RowStyle.NORMAL);
                    cb.addTextCell(CellStyle.NORMAL, hasSymbol(note) ? String.format(SYMBOL, note.getSymbol()) : "");
                    cb.endRow();
                    cb.beginRow(RowStyle.NORMAL);
                    cb.addTextCell(CellStyle.NORMAL, "");
                    cb.endRow();
                    cb.endTable();
                }
            }

            @Override
            public boolean canExport() {
                return true;
            }
        };
    }

    JComponent getNewEntryButton() {
        return newEntry;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        applyColorScheme();
    }

    /**
     * The note panels hold their colors and fonts from the time they were built, so they are
     * rebuilt here; the rebuild uses an empty query, so search highlighting is not drawn again.
     */
    @Override
    public void applyColorScheme() {
        super.applyColorScheme();
        refillNotePanel("");
    }
}
