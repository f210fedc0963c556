/*
 * Lays rating cells out in one row and remembers which rating name one of them last accepted.
 * handleRating asks the cells in the order they were added and stops at the first one that reports
 * a match. disableCells clears both the cells and the remembered name.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseGreedyGridLayout;

import java.util.ArrayList;
import java.util.Collection;

public class RatingsPanel extends CustomPanel {

    private static final String NO_DATA = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingsPanel.NoData", "No data");
    private static final int MAX_RATINGS_NUMBER = 5;

    private String currentHighlightedRating;
    private final Collection<AbstractRatingCell<?>> ratingCells = new ArrayList<>(MAX_RATINGS_NUMBER);

    public RatingsPanel() {
        super(new SeahorseGreedyGridLayout(1, 0, 0.1f, 0));
    }

    public void addCell(AbstractRatingCell<?> cell) {
        add(cell);
        ratingCells.add(cell);
    }

    /**
     * If the name is null or no cell accepts it, no rating is remembered.
     * getCurrentHighlightedRating then returns the localized no-data text instead.
     */
    public void handleRating(String ratingName) {
        currentHighlightedRating = null;
        for (AbstractRatingCell<?> cell : ratingCells) {
            if (cell.handleRating(ratingName)) {
                currentHighlightedRating = ratingName;
                return;
            }
        }
    }

    public void disableCells() {
        currentHighlightedRating = null;
        ratingCells.forEach(AbstractRatingCell::disableCell);
    }

    public String getCurrentHighlightedRating() {
        return currentHighlightedRating != null ? currentHighlightedRating : NO_DATA;
    }
}
