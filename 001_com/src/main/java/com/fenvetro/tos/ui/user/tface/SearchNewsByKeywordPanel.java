/*
 * Lets the user pick one news keyword in three ways: typing into a predictive text field, choosing
 * from a tab of top keywords taken from the global parameters, or choosing from a tab of recent
 * keywords. Every accepted choice goes through setKeyword, which writes the keyword into this
 * panel's context property, adds it to the recent list and saves that list back into the user
 * properties. Handlers that change the keyword then call keywordPropertyChanged to fire a Swing
 * property change for outside listeners. The text field's error state and its balloon are shared
 * by all handlers and are cleared through fixTextFieldErrorState.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.BalloonTipMenuSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.BalloonMultilineLabel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class SearchNewsByKeywordPanel extends CustomPanel implements PropertyListener {
    /**
     * Context property that holds the current keyword; setKeyword is the only place here that
     * writes it, and it never writes null.
     */
    public static final PropertyKey<String> SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY = new PropertyKey<>(String.class);

    private static final ResourceGetter<LayoutSizeScheme> SIZE_GETTER =
        new FixedResourceGetter(new LayoutSizeSchemeImpl(new FontSizeDimension(20f, 30f)));

    /**
     * Each label is looked up by its localization key, and the second argument is the text used
     * when no translation is found.
     */
    private static final String TOP_NEWS_KEYWORDS = LocalizerHook.getString_u("userbase.tface.SearchNewsByKeywordPanel.TopNewsKeywords", "Top News Keywords");
    private static final String MOST_RECENT_KEYWORDS = LocalizerHook.getString_u("userbase.tface.SearchNewsByKeywordPanel.MostRecentKeywords", "Recent");
    private static final String SEARCH_BY_KEYWORD = LocalizerHook.getString_u("userbase.tface.SearchNewsByKeywordPanel.SearchByKeyword", "Search by keyword...");
    public static final String KEYWORD_NOT_FOUND_ERROR_MESSAGE = LocalizerHook.getString_u("userbase.tface.SearchNewsByKeywordPanel.KeywordNotFoundErrorMessage", "We can't find this keyword");
    @NonNls
    private static final String EMPTY_VALUE = "";

    /**
     * The error balloon uses the default menu size scheme, except for a fixed vertical content
     * margin of 0.4.
     */
    private static final ResourceGetter<BalloonTipMenuSizeScheme> BALLOON_SIZE_SCHEME =
        new SingleResourceGetter<>(laf -> new BalloonTipMenuSizeSchemeImpl() {
            @Override
            public float getPopupContentVerticalMargin() {
                return 0.4f;
            }
        });

    /**
     * This is never null once the constructor has run, because setKeyword turns null into the
     * empty string.
     */
    private String keyword;
    /**
     * This capacity is passed to the recent-keywords model when it is built.
     */
    private static final int RECENT_KEYWORDS_LIMIT = 30;
    private final ContextDescriptor cd;
    private final JList<String> topNewsKeywordsList;
    private final JList<String> mostRecentKeywordsList;
    private final SearchNewsByKeywordListModel mostRecentKeywordsListModel;
    /**
     * Case-insensitive ordering sorts the top keywords and also merges entries that differ only in
     * case. It also makes the contains checks below ignore case.
     */
    private final SortedSet<String> topNewsKeywordsSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final SearchNewsByKeywordPredictiveTextField keywordTextField;
    private final JTabbedPane keywordPane = new JTabbedPane();

    /**
     * This stays null until setErrorState first builds a balloon, and each later error replaces
     * it.
     */
    private BalloonTipController balloonTipController;
    private final SeahorseCharacterIcon clearSearchIcon = SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE, false);

    public SearchNewsByKeywordPanel(ContextDescriptor cd, String keyword, String mostRecentKeywords) {
        this.cd = cd;
        setLayout(new BorderLayout());
        setLayoutSizeSchemeGetter(SIZE_GETTER);

        // property binding
        cd.bind(SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY);
        cd.addAndFireListener(SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY, this);

        DefaultListModel<String> topNewsKeywordsListModel = new DefaultListModel<>();
        // The keywords go through the sorted set before reaching the list model, so the tab shows
        // them sorted and without case-only duplicates.
        topNewsKeywordsSet.addAll(GlobalParametersProperty.getGlobalParameters(cd).getTopNewsKeywords());
        topNewsKeywordsSet.forEach(topNewsKeywordsListModel::addElement);
        topNewsKeywordsList = new JList<>(topNewsKeywordsListModel);
        setupTabList(topNewsKeywordsList);

        mostRecentKeywordsListModel = new SearchNewsByKeywordListModel(RECENT_KEYWORDS_LIMIT);
        // The recent list is seeded from the string the caller passes in, before the first
        // setKeyword adds the initial keyword to it.
        mostRecentKeywordsListModel.initializeList(mostRecentKeywords);
        mostRecentKeywordsList = new JList<>(mostRecentKeywordsListModel.getListModel());
        setupTabList(mostRecentKeywordsList);

        // Each time the UserProperties key fires, the recent tab is rebuilt from scratch: the
        // model is cleared, then refilled with the entries parsed from the stored recent-keywords
        // string.
        cd.addListener(
            UserProperties.KEY,
            evt -> {
                mostRecentKeywordsListModel.getListModel().clear();
                mostRecentKeywordsListModel
                        .convertStringToList(UserProperties.get(cd, UserProperty.MOST_RECENT_KEYWORDS))
                        .forEach(mostRecentKeywordsListModel.getListModel()::addElement);
            });
        // This must come after the recent-keywords model exists, because setKeyword updates that
        // model. It can run before keywordTextField is assigned, because setKeyword does not touch
        // the field.
        setKeyword(keyword);
        keywordTextField =
            new SearchNewsByKeywordPredictiveTextField(
                cd, PopupPosition.FLOATING, InstrumentNamespace.REGULAR);
        keywordTextField.setPlaceholderText(SEARCH_BY_KEYWORD);
        // The clear icon empties both the field and the stored keyword, drops any error balloon,
        // fires a separate "Clear Keyword" change and deselects the top list.
        keywordTextField.addRightIconActionListener(e -> {
            keywordTextField.setText(EMPTY_VALUE);
            setKeyword(EMPTY_VALUE);
            fixTextFieldErrorState();
            firePropertyChange("Clear Keyword", false, true);
            topNewsKeywordsList.clearSelection();
        });

        keywordTextField.addKeyListener(new SearchNewsByKeywordKeyAdapter());
        keywordTextField.getTable().addMouseListener(new SearchNewsByKeywordPredictiveTextMouseAdapter());
        // The clear icon is shown only while the field has text, and it is recomputed on every
        // document change.
        keywordTextField.getDocument().addDocumentListener(
            (DocumentListenerAdapter) e -> keywordTextField.setRightIcon(keywordTextField.getText().isEmpty() ? null : clearSearchIcon));
        keywordTextField.setText(keyword);
        // If the initial keyword is a top keyword, it is preselected and scrolled into view.
        if (topNewsKeywordsSet.contains(keywordTextField.getText())) {
            topNewsKeywordsList.setSelectedValue(keywordTextField.getText(), true);
        }

        JScrollPane topNewsKeywordsPane = new JScrollPane(topNewsKeywordsList);
        JScrollPane mostRecentKeywordsPane = new JScrollPane(mostRecentKeywordsList);
        keywordPane.add(TOP_NEWS_KEYWORDS, topNewsKeywordsPane);
        keywordPane.add(MOST_RECENT_KEYWORDS, mostRecentKeywordsPane);


        add(keywordTextField, BorderLayout.NORTH);
        add(keywordPane, BorderLayout.CENTER);
    }

    /**
     * Both tabs allow one selected row. A mouse release or Enter then applies that row as the
     * keyword.
     */
    private void setupTabList(JList<String> list) {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new SearchNewsByKeywordTabMouseAdapter(list));
        list.addKeyListener(new SearchNewsByKeywordTabKeyAdapter(list));
    }

    private void keywordPropertyChanged() {
        firePropertyChange("Search News By Keyword Property", false, true);
    }

    /**
     * Order of steps: turn null into empty, publish the keyword to the context property, keep the
     * field value, push the keyword into the recent list, then save the whole recent list to the
     * user properties.
     */
    private void setKeyword(String keyword) {
        if (keyword == null) {
            keyword = EMPTY_VALUE;
        }
        SEARCH_NEWS_BY_KEYWORD_PANEL_PROPERTY.setValue(cd, keyword);
        this.keyword = keyword;
        mostRecentKeywordsListModel.updateMostRecentKeywordsListModel(keyword);
        updateMostRecentKeywordsProperty(cd);
    }

    /**
     * The recent list is serialized by its model into one string and stored under the user's
     * recent-keywords property.
     */
    public void updateMostRecentKeywordsProperty(ContextDescriptor cd) {
        UserProperties.set(cd, UserProperty.MOST_RECENT_KEYWORDS, mostRecentKeywordsListModel.convertListModelToString());
    }

    /**
     * For outside callers, this changes the keyword and the field text but fires no property
     * change.
     */
    public void updateKeyword(String keyword) {
        setKeyword(keyword);
        keywordTextField.setText(keyword);
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * This only acts while the field is in error state. That state is turned on in setErrorState
     * right after the balloon controller is created.
     */
    private void fixTextFieldErrorState() {
        if (keywordTextField.isErrorState()) {
            keywordTextField.setErrorState(false);
            balloonTipController.hide();
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) { }

    private class SearchNewsByKeywordTabMouseAdapter extends MouseAdapter {
        private final JList<String> list;

        SearchNewsByKeywordTabMouseAdapter(JList<String> list) {
            this.list = list;
        }

        /**
         * The selection is read on release, after the list has updated it on press. Any error
         * balloon is cleared even when the same keyword is clicked again, but clicking the current
         * keyword changes nothing else.
         */
        public void mouseReleased(MouseEvent me) {
            String newKeyword = list.getSelectedValue();
            fixTextFieldErrorState();
            if (newKeyword != null && !newKeyword.equals(getKeyword())) {
                setKeyword(newKeyword);
                keywordTextField.setText(getKeyword());
                keywordPropertyChanged();
            }
        }
    }

    private class SearchNewsByKeywordTabKeyAdapter extends KeyAdapter {
        private final JList<String> list;

        SearchNewsByKeywordTabKeyAdapter(JList<String> list) {
            this.list = list;
        }

        public void keyPressed(KeyEvent e) {
            // The key char of Enter is '\n', which has the same value as VK_ENTER. So this matches
            // Enter pressed while a tab list has focus.
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                String newKeyword = list.getSelectedValue();
                fixTextFieldErrorState();
                if (newKeyword != null && !newKeyword.equals(getKeyword())) {
                    setKeyword(newKeyword);
                    keywordTextField.setText(getKeyword());
                    keywordPropertyChanged();
                }
            }
            // Left and right arrows move between tabs, clamped at both ends. With two tabs, LEFT
            // on index 0 stays 0 and RIGHT on index 1 stays 1.
            if (e.getKeyCode() == KeyEvent.VK_LEFT ||
                e.getKeyCode() == KeyEvent.VK_RIGHT) {
                int index = keywordPane.getSelectedIndex();
                if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    index = index == 0 ? 0 : index - 1;
                }
                if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    index = index == keywordPane.getTabCount() - 1 ? keywordPane.getTabCount() - 1 : index + 1;
                }
                keywordPane.setSelectedIndex(index);
            }
        }
    }

    private class SearchNewsByKeywordPredictiveTextMouseAdapter extends MouseAdapter {

        /**
         * A press on the suggestion table takes the field's current text as the keyword, without
         * the trimming or found-check used for Enter.
         */
        @Override
        public void mousePressed(MouseEvent me) {
            String newKeyword = keywordTextField.getText();
            if (!newKeyword.equals(getKeyword())) {
                setKeyword(newKeyword);
                keywordPropertyChanged();
            }

        }
    }

    private class SearchNewsByKeywordKeyAdapter extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {
            // The keyword source for Enter depends on focus: a selected row of whichever tab list
            // holds focus, otherwise the trimmed text of the field. The field is then made to show
            // the chosen keyword before it is checked and applied.
            if (e.getKeyChar() == KeyEvent.VK_ENTER) {
                String newKeyword;
                if (topNewsKeywordsList.isFocusOwner()) {
                    newKeyword = topNewsKeywordsList.getSelectedValue();
                } else if (mostRecentKeywordsList.isFocusOwner()) {
                    newKeyword = mostRecentKeywordsList.getSelectedValue();
                } else {
                    newKeyword = trimKeyword(keywordTextField.getText());
                }
                if (!keywordTextField.getText().equals(newKeyword)) {
                    keywordTextField.setText(newKeyword);
                }
                if (!checkKeywordIsFound(newKeyword)) {
                    showNotFoundError();
                } else {
                    fixTextFieldErrorState();
                    setKeyword(newKeyword);
                    keywordPropertyChanged();
                }
            }
            // When the suggestion popup is hidden, Up or Down moves focus into the list of the
            // visible tab and selects its first row.
            if (!keywordTextField.getTable().isShowing() && (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) {
                if (topNewsKeywordsList.isShowing()) {
                    makeListFocused(topNewsKeywordsList);
                } else if (mostRecentKeywordsList.isShowing()) {
                    makeListFocused(mostRecentKeywordsList);
                }
            }
            // After every key release, the top list selection follows the typed text, so typing an
            // exact top keyword highlights it and anything else clears the selection.
            if (topNewsKeywordsSet.contains(keywordTextField.getText())) {
                topNewsKeywordsList.setSelectedValue(keywordTextField.getText(), true);
            } else {
                topNewsKeywordsList.clearSelection();
            }
        }

        private void makeListFocused(JList<String> list) {
            list.requestFocusInWindow();
            list.setSelectedIndex(0);
        }

        /**
         * Text of up to 40 characters is only trimmed. Longer text keeps its first 39 characters
         * and is then trimmed, so a 45-character entry becomes at most 39 characters.
         */
        private String trimKeyword(String newKeyword) {
            if (newKeyword.length() <= 40) {
                return newKeyword.trim();
            } else {
                return newKeyword.substring(0, 39).trim();
            }
        }

        private boolean checkKeywordIsFound(String keyword) {
            //todo: implement checking for keyword to determine, whether it was found
            return true;
        }

        private void showNotFoundError() {
            setErrorState(KEYWORD_NOT_FOUND_ERROR_MESSAGE);
        }

        /**
         * Any earlier balloon is disposed before a new one is built with the message label. All
         * text is selected so the next typing replaces it. The balloon is shown only if the field
         * is on screen, and the field is marked as in error either way.
         */
        private void setErrorState(String message) {
            if (balloonTipController != null) {
                balloonTipController.dispose();
            }
            BalloonTip balloonTip =
                UIName.set(new ErrorBalloonTip(BALLOON_SIZE_SCHEME), "SearchNewsByKeywordPanel.2");
            balloonTip.add(UIName.set(new BalloonMultilineLabel(message), "SearchNewsByKeywordPanel.1"));
            balloonTipController = new BalloonTipController(balloonTip, keywordTextField, true);
            keywordTextField.selectAll();
            if (balloonTipController != null && keywordTextField.isShowing()) {
                balloonTipController.show(4);
            }
            keywordTextField.setErrorState(true);
        }
    }
}
