/*
 * A label cell that stands for one fixed rating value and highlights itself when an incoming
 * rating name maps to that value; otherwise it shows disabled colors. Subclasses supply the
 * name-to-value mapping and a copy, and all cells share one size scheme with a rounded background.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.OpacityComponentColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRatingCell<T> extends CustomLabel {

    /**
     * One shared getter whose only change to the default label sizing is a rounded background.
     */
    private static final ResourceGetter<LabelSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf -> new LabelSizeSchemeImpl() {
        @Override
        public boolean isBackgroundRounded() {
            return true;
        }
    });

    protected T rating;
    protected final OpacityComponentColorGetter highlightColor;
    protected final OpacityComponentColorGetter disabledColor;

    AbstractRatingCell(@NotNull T rating, OpacityComponentColorGetter highlightColor, OpacityComponentColorGetter disabledColor) {
        this.rating = rating;
        this.highlightColor = highlightColor;
        this.disabledColor = disabledColor;

        setSizeSchemeGetter(SIZE_SCHEME_GETTER);

        // Every cell starts in disabled colors until handleRating finds a match.
        disableCell();
    }

    boolean handleRating(String rating) {
        // Reset first, so a cell highlighted for an earlier rating loses the highlight when the
        // new one does not match.
        disableCell();

        // mapRatingByName may return null; since this.rating is non-null, equals(null) is false,
        // and an unknown name leaves the cell disabled and returns false.
        boolean equals = this.rating.equals(mapRatingByName(rating));

        if (equals) {
            setColorSchemeGetter(highlightColor);
        }

        return equals;
    }

    @Nullable
    protected abstract T mapRatingByName(String name);

    void disableCell() {
        setColorSchemeGetter(disabledColor);
    }

    public abstract AbstractRatingCell<T> copy();
}
