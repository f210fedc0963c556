/*
 * Rating cell whose rating is a star count and whose icon shows one shared star icon that many
 * times through a CompositeIcon. Rating names are mapped to this type by parsing them as integers,
 * and non-numeric names map to null. copy builds a new cell with the same count and highlight
 * color.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.OpacityComponentColorGetter;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.widgets.CompositeIcon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class StarsRatingCell extends AbstractRatingCell<Integer> {

    private static final String ILLEGAL_STARS_NUMBER = "Illegal stars number: %d. Must be greater than 0.";

    /**
     * Package-visible disabled color getter, built on RatingCell.DISABLED_COLOR with two
     * foreground color keys.
     */
    static final OpacityComponentColorGetter DISABLED_STARS = new OpacityComponentColorGetter.Builder(RatingCell.DISABLED_COLOR)
            .setForegroundColors(ColorKey.D_151, ColorKey.B_235)
            .build();
    private static final Icon ONE_STAR_ICON = TosIconFactory.getStarIcon();

    public StarsRatingCell(int starsNumber, OpacityComponentColorGetter highlightedColor) {
        super(starsNumber, highlightedColor, DISABLED_STARS);

        // Counts below 1 are rejected; for example, 0 throws "Illegal stars number: 0. Must be
        // greater than 0."
        if (starsNumber < 1) {
            throw new IllegalArgumentException(String.format(ILLEGAL_STARS_NUMBER, starsNumber));
        }

        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
        setIcon(getIcon(starsNumber));
    }

    private static Icon getIcon(int starsNumber) {
        // A single star uses the shared icon directly. A count of 3 builds a CompositeIcon holding
        // that same icon three times.
        if (starsNumber == 1) {
            return ONE_STAR_ICON;
        }

        return constructCompositeIcon(starsNumber);
    }

    private static Icon constructCompositeIcon(int starsNumber) {
        List<Icon> icons = new ArrayList<>(starsNumber);
        for (int i = 0; i < starsNumber; i++) {
            icons.add(ONE_STAR_ICON);
        }

        return new CompositeIcon(icons);
    }

    @Override
    public AbstractRatingCell<Integer> copy() {
        return UIName.set(new StarsRatingCell(rating, highlightColor), "StarsRatingCell.1");
    }

    @Override
    protected Integer mapRatingByName(String numberOfStars) {
        try {
            return Integer.valueOf(numberOfStars);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
