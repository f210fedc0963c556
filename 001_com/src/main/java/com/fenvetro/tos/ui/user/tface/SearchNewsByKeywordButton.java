/*
 * A drop-down button whose popup holds a SearchNewsByKeywordPanel, and that panel owns the
 * keyword. The button shows the keyword cut to a display length, with an icon that depends on
 * whether the keyword is empty. It refreshes on two panel property events: the button property
 * also hides the popup, while CLEAR_KEYWORD leaves it open.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.util.Util;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

public class SearchNewsByKeywordButton extends FlatDropDownButton {
    @NonNls
    public static final String SEARCH_NEWS_BY_KEYWORD_BUTTON_PROPERTY = "Search News By Keyword Property";
    public static final String CLEAR_KEYWORD = "Clear Keyword";
    /**
     * Passed to Util.limitString, so a long keyword is shortened on the button while getKeyword
     * still returns the panel's full text.
     */
    private static final int MAX_VISIBLE_KEYWORD_LENGTH = 12;
    private final SearchNewsByKeywordPanel searchNewsByKeywordPanel;

    public SearchNewsByKeywordButton(ContextDescriptor cd, String keyword, String mostRecentKeywords) {
        searchNewsByKeywordPanel = new SearchNewsByKeywordPanel(cd, keyword, mostRecentKeywords);
        updateButton();
        setPopupMenu(new FormPopupMenu(searchNewsByKeywordPanel));
        // SEARCH_NEWS_BY_KEYWORD is declared further down, but as a static field it is initialized
        // before any constructor runs.
        setToolTipText(SEARCH_NEWS_BY_KEYWORD);
        addPanelPropertyListeners();
    }

    private void updateButton() {
        setIcon(getButtonIcon());
        String keyword = searchNewsByKeywordPanel.getKeyword();
        keyword = Util.limitString(keyword, MAX_VISIBLE_KEYWORD_LENGTH);
        setText(keyword);
    }

    public void updateKeyword(String keyword) {
        // The panel is updated first because updateButton reads the keyword back from it.
        searchNewsByKeywordPanel.updateKeyword(keyword);
        updateButton();
    }

    public String getKeyword() {
        return searchNewsByKeywordPanel.getKeyword();
    }

    private static final String SEARCH_NEWS_BY_KEYWORD = LocalizerHook.getString_u("userbase.tface.SearchNewsByKeywordButton.SearchNewsByKeyword",
            "Search News by Keyword");

    private void closePanel() {
        getPopupMenu().setVisible(false);
    }

    private Icon getButtonIcon() {
        String keyword = searchNewsByKeywordPanel.getKeyword();
        // StringUtils.isEmpty treats null like the empty string, so both cases show the
        // empty-category icon.
        if (StringUtils.isEmpty(keyword)) {
            return SeahorseIconsCache.getIcon(IconFontCharacter.CATEGORY_EMPTY);
        } else {
            return SeahorseIconsCache.getIcon(IconFontCharacter.CATEGORIES);
        }
    }

    private void addPanelPropertyListeners() {
        searchNewsByKeywordPanel.addPropertyChangeListener(SEARCH_NEWS_BY_KEYWORD_BUTTON_PROPERTY, e -> {
            updateButton();
            closePanel();
        });
        searchNewsByKeywordPanel.addPropertyChangeListener(CLEAR_KEYWORD, e -> updateButton());
    }
}
