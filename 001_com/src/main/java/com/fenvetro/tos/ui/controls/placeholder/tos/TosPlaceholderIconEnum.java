/*
 * Lists each placeholder look with the data needed to draw it: a colour getter, an icon factory,
 * an animation sequence, optional big and small texts, and the text position. The three-argument
 * constructor covers the plain logos by supplying the default logo factory, DEFAULT_SEQUENCE and
 * RIGHT. The full constructor derives a label colour getter from the same colour getter that the
 * icon factory later receives, so the icon and its labels share one colour source.
 * TosPlaceholderIcon reads these values in update() and hides any label whose text is null.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos;

import com.fenvetro.tos.ui.controls.placeholder.ContinuousCharSequence;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderHelper;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.util.function.Function;

import javax.swing.Icon;

public enum TosPlaceholderIconEnum {

    /**
     * REGULAR and REGULAR_OLD differ only in colour getter and have no text, so both labels are
     * hidden.
     */
    REGULAR(PlaceholderHelper.REGULAR_LOGO_COLOR_SCHEME_GETTER, null, null),
    REGULAR_OLD(PlaceholderHelper.REGULAR_OLD_LOGO_COLOR_SCHEME_GETTER, null, null),
    /**
     * PAPER_MONEY is the only constant that sets both texts; all the others leave the small text
     * null.
     */
    PAPER_MONEY(PlaceholderHelper.PAPER_MONEY_LOGO_COLOR_SCHEME_GETTER, PlaceholderHelper.PAPER_MONEY_TEXT, PlaceholderHelper.SIMULATED_TRADING_TEXT),
    ON_DEMAND(PlaceholderHelper.ON_DEMAND_LOGO_COLOR_SCHEME_GETTER, PlaceholderHelper.ON_DEMAND_TEXT, null),
    /**
     * The TDW constants share the TDW logo factory and sequence; only the plain TDW keeps text on
     * the right, while its paper money and on-demand forms put their big text below the icon.
     */
    TDW(PlaceholderHelper.TDW_LOGO_COLOR_SCHEME_GETTER, PlaceholderHelper::createTdwLogoIcon, PlaceholderHelper.TDW_SEQUENCE, null, null, TosPlaceholderIcon.TextPosition.RIGHT),
    TDW_PAPER_MONEY(PlaceholderHelper.PAPER_MONEY_LOGO_COLOR_SCHEME_GETTER, PlaceholderHelper::createTdwLogoIcon, PlaceholderHelper.TDW_SEQUENCE, PlaceholderHelper.PAPER_MONEY_TEXT, null, TosPlaceholderIcon.TextPosition.BOTTOM),
    TDW_ON_DEMAND(PlaceholderHelper.ON_DEMAND_LOGO_COLOR_SCHEME_GETTER, PlaceholderHelper::createTdwLogoIcon, PlaceholderHelper.TDW_SEQUENCE, PlaceholderHelper.ON_DEMAND_TEXT, null, TosPlaceholderIcon.TextPosition.BOTTOM);

    /**
     * Built in the constructor by wrapping the colour getter in
     * SimpleForegroundLabelResourceGetter; update() applies it to the icon component.
     */
    private final ResourceGetter<ComponentColorScheme> labelColorGetter;
    private final SimpleColorGetter iconColorGetter;
    /**
     * Takes the constant's own colour getter and returns the logo; createIcon calls it.
     */
    private final Function<SimpleColorGetter, Icon> iconMethod;
    private final ContinuousCharSequence animationSequence;
    private final String bigText, smallText;
    private final TosPlaceholderIcon.TextPosition textPosition;

    /**
     * Example: ON_DEMAND passes its getter and ON_DEMAND_TEXT here, giving the default logo and
     * sequence, no small text and text on the right.
     */
    TosPlaceholderIconEnum(SimpleColorGetter colorGetter, String bigText, String smallText) {
        this(colorGetter, PlaceholderHelper::createDefaultLogoIcon, PlaceholderHelper.DEFAULT_SEQUENCE, bigText, smallText, TosPlaceholderIcon.TextPosition.RIGHT);
    }

    TosPlaceholderIconEnum(SimpleColorGetter colorGetter, Function<SimpleColorGetter, Icon> iconMethod, ContinuousCharSequence animationSequence, String bigText, String smallText, TosPlaceholderIcon.TextPosition textPosition) {
        this.labelColorGetter = new SimpleForegroundLabelResourceGetter(colorGetter);
        this.iconColorGetter = colorGetter;
        this.iconMethod = iconMethod;
        this.animationSequence = animationSequence;
        this.bigText = bigText;
        this.smallText = smallText;
        this.textPosition = textPosition;
    }

    public ResourceGetter<ComponentColorScheme> getLabelColorGetter() {
        return labelColorGetter;
    }

    public ContinuousCharSequence getAnimationSequence() {
        return animationSequence;
    }

    public String getBigText() {
        return bigText;
    }

    public String getSmallText() {
        return smallText;
    }

    public TosPlaceholderIcon.TextPosition getTextPosition() {
        return textPosition;
    }

    /**
     * Applies the stored factory to iconColorGetter on each call, so the icon is produced from
     * this constant's colours when update() asks for it.
     */
    public Icon createIcon() {
        return iconMethod.apply(iconColorGetter);
    }
}
