/*
 * Stacks a symbol news list and, when the context grants the industry news permission, an industry
 * news list, linking the two as neighbours so that selecting a row in one clears the other. Each
 * list reports its selections back through changeSelection, which keeps the latest one in
 * selectedNewsItem. newsUpdated fills the lists, notifies the load listener after the first load
 * in the scrolling mode, and selects the first symbol row when neither list has a selection.
 * copyPanelViewState and setViewState carry sorting and the selected item between panels.
 */
package com.fenvetro.tos.ui.user.news;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGridLayout;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tface.PersonalizedNewsEntity;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * Panel with several news list panels one above the other.
 * It can be set listener for completing loading news list digests.
 */
public class PNewsListsPanel extends CustomPanel {

    private final PNewsSymbolListPanel symbolListPanel;
    @Nullable
    private PNewsIndustryListPanel industryListPanel;
    private final boolean hasOwnScrollBar;
    /**
     * Called only in the scrolling mode; it is null in a copy made by copyPanelViewState, which
     * uses the non-scrolling mode.
     */
    private final DigestsLoadCompletionListener loadCompletionListener;
    private PNewsListItemSelection selectedNewsItem;

    public PNewsListsPanel(ContextDescriptor cd,
                           Consumer<PersonalizedNewsEntity> showDetails,
                           boolean hasOwnScrollBar,
                           DigestsLoadCompletionListener loadedListener) {
        // With their own scroll bars, the lists go into a one-column grid with any number of rows;
        // otherwise SeahorseVerticalLineLayout stacks them.
        super(hasOwnScrollBar ? new SeahorseGridLayout(0, 1, 0f, 0f) : new SeahorseVerticalLineLayout(1f));
        this.hasOwnScrollBar = hasOwnScrollBar;
        loadCompletionListener = loadedListener;
        symbolListPanel = new PNewsSymbolListPanel(cd, showDetails, this::changeSelection, hasOwnScrollBar);
        add(symbolListPanel);
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.PERSONALIZED_INDUSTRY_NEWS)) {
            industryListPanel = new PNewsIndustryListPanel(cd, showDetails, this::changeSelection, hasOwnScrollBar);
            industryListPanel.setNeighbourPanel(symbolListPanel);
            symbolListPanel.setNeighbourPanel(industryListPanel);
            add(industryListPanel);
        }
    }

    public void newsUpdated(List<PersonalizedNewsEntity> symbolNews, List<PersonalizedNewsEntity> industryNews) {
        // An empty symbol list before the update counts as a first load, so if symbol news keep
        // arriving empty, a later update can call the listener again.
        boolean digestsAreLoadedFirstTime = symbolListPanel.isEmpty();
        symbolListPanel.setNewsList(symbolNews);
        if (industryListPanel != null) {
            industryListPanel.setNewsList(industryNews);
        }
        if (digestsAreLoadedFirstTime && hasOwnScrollBar) {
            loadCompletionListener.onLoadCompletion();
        }
        // Runs after the lists are filled, so it sees the selections that already exist.
        setSelectionIfEmpty();
    }

    private void updateSelection(PNewsListItemSelection selection) {
        if (selection != null) {
            PersonalizedNewsEntity newsEntity = selection.getNewsEntity();
            PersonalizedNewsType newsType = selection.getNewsType();
            // Any type other than INDUSTRY_NEWS goes to the symbol list; an industry selection is
            // dropped when this panel has no industry list.
            if (newsType == PersonalizedNewsType.INDUSTRY_NEWS) {
                if (industryListPanel != null) {
                    industryListPanel.changeSelection(newsEntity);
                }
            } else {
                symbolListPanel.changeSelection(newsEntity);
            }
        }
    }

    /**
     * Set visual state defined in other {@code PNewsListsPanel}.
     * @param panel other view panel
     */
    public void setViewState(PNewsListsPanel panel) {
        symbolListPanel.setViewState(panel.symbolListPanel);
        if (industryListPanel != null) {
            // panel.industryListPanel may be null; PNewsListPanel.setViewState then leaves the
            // sorting unchanged.
            industryListPanel.setViewState(panel.industryListPanel);
        }
        // Restores the other panel's selected item, which runs the usual selection callbacks when
        // the entity is found.
        updateSelection(panel.selectedNewsItem);
    }

    private void setSelectionIfEmpty() {
        if (symbolListPanel.isSelectionEmpty()
                && (industryListPanel == null || industryListPanel.isSelectionEmpty())) {
            // Only the symbol list is initialized, so when it is empty no row gets selected, even
            // if industry news exist.
            symbolListPanel.initializeSelection();
        }
    }

    /**
     * Create a new panel, initialized with view state of another panel in possibly different context.
     * @param cd {@code ContextDescriptor} of the new panel
     * @param panel panel to get view state from
     * @return new panel
     */
    public static PNewsListsPanel copyPanelViewState(ContextDescriptor cd, PNewsListsPanel panel) {
        // The copy has no details callback and no load listener, and it lays out its lists without
        // their own scroll bars.
        PNewsListsPanel copy = new PNewsListsPanel(cd, null, false, null);
        // Seeds only the copy's mirrored sorting field from the source's model; the copy's own
        // table is not sorted again here.
        copy.symbolListPanel.sortingChanged(panel.symbolListPanel.getSortingModel());
        if (panel.industryListPanel != null) {
            // The new context must also grant the industry permission; otherwise requireNonNull
            // throws.
            Objects.requireNonNull(copy.industryListPanel).sortingChanged(panel.industryListPanel.getSortingModel());
        }
        if (panel.selectedNewsItem != null) {
            // A separate selection object with the same entity and type, so later setter calls on
            // the source's selection do not reach the copy.
            copy.selectedNewsItem = new PNewsListItemSelection(panel.selectedNewsItem.getNewsEntity(), panel.selectedNewsItem.getNewsType());
        }
        return copy;
    }

    private void changeSelection(PNewsListItemSelection selection) {
        selectedNewsItem = selection;
    }
}
