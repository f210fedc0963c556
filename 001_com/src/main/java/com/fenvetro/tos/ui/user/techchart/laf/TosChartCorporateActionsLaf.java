/*
 * Supplies the chart's corporate-action markers (splits, dividends, confirmed and unconfirmed
 * earnings, conference calls and a video logo) as SVG icons in fixed sizes, and takes the brief
 * legend color from the chart color scheme. The eleven icons are static fields, so one set is
 * shared by every instance and returned by every getter. Each constructor call passes all eleven
 * through initIcon, which asks LAFAwareUtil to update them against the look and feel given to that
 * instance. The getters do no work beyond returning the shared icon objects.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.user.techchart.TosChartFixedSVGIcon;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.TosChartLafColorScheme;
import com.fenvetro.toschart.corporateactions.laf.DefaultCorporateActionsLaf;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.UIDefaults;

public class TosChartCorporateActionsLaf extends DefaultCorporateActionsLaf {
    /**
     * Small and normal event icons are square, so one constant serves as both width and height: 15
     * by 15 for the small set and 22 by 22 for the normal set.
     */
    private static final int SMALL_ICON_SIZE = 15;
    private static final int NORMAL_ICON_SIZE = 22;
    /**
     * The video logo is the only icon that is not square: it is 16 wide by 10 high.
     */
    private static final int CNBC_ICON_WIDTH = 16;
    private static final int CNBC_ICON_HEIGHT = 10;
    /**
     * Each event type is built twice from the same SVG resource name, once per size. The names in
     * a small and normal pair must stay identical, or the two sizes of one marker would show
     * different pictures.
     */
    private static final Icon SMALL_SPLIT_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_splits"), SMALL_ICON_SIZE, SMALL_ICON_SIZE);
    private static final Icon NORMAL_SPLIT_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_splits"), NORMAL_ICON_SIZE, NORMAL_ICON_SIZE);
    private static final Icon SMALL_DIVIDEND_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_dividends"), SMALL_ICON_SIZE, SMALL_ICON_SIZE);
    private static final Icon NORMAL_DIVIDEND_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_dividends"), NORMAL_ICON_SIZE, NORMAL_ICON_SIZE);
    private static final Icon SMALL_EARNINGS_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_earnings"), SMALL_ICON_SIZE, SMALL_ICON_SIZE);
    private static final Icon NORMAL_EARNINGS_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_earnings"), NORMAL_ICON_SIZE, NORMAL_ICON_SIZE);
    private static final Icon SMALL_EARNINGS_UNCONF_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_earnings_unconf"), SMALL_ICON_SIZE, SMALL_ICON_SIZE);
    private static final Icon NORMAL_EARNINGS_UNCONF_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_earnings_unconf"), NORMAL_ICON_SIZE, NORMAL_ICON_SIZE);
    private static final Icon SMALL_CONFERENCE_CALL_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_conference_calls"), SMALL_ICON_SIZE, SMALL_ICON_SIZE);
    private static final Icon NORMAL_CONFERENCE_CALL_ICON = new TosChartFixedSVGIcon(new SVGGetter("icon_events_conference_calls"), NORMAL_ICON_SIZE, NORMAL_ICON_SIZE);
    /**
     * The logo icon has no small variant, so getVideoIcon returns this one object whatever size
     * the caller needs.
     */
    private static final Icon CNBC_ICON = new TosChartFixedSVGIcon(new SVGGetter("chart_cnbc_logo"), CNBC_ICON_WIDTH, CNBC_ICON_HEIGHT);

    /**
     * Look and feel that initIcon hands to LAFAwareUtil for every icon this instance initialises.
     */
    private final SeahorseLookAndFeel seahorseLookAndFeel;
    /**
     * Queried on every getBriefLegendColor call rather than cached in a field.
     */
    private final TosChartLafColorScheme tosChartLafColorScheme;

    public TosChartCorporateActionsLaf(UIDefaults defaults, SeahorseLookAndFeel seahorseLookAndFeel,
                                       TosChartLafColorScheme tosChartLafColorScheme)
    {
        // Java requires the superclass constructor to run before the fields below are assigned.
        super(defaults);
        this.seahorseLookAndFeel = seahorseLookAndFeel;
        this.tosChartLafColorScheme = tosChartLafColorScheme;

        // The initIcon calls must come after the assignment above, because initIcon reads
        // seahorseLookAndFeel; before it, the field would still be null.
        initIcon(SMALL_SPLIT_ICON);
        initIcon(NORMAL_SPLIT_ICON);
        initIcon(SMALL_DIVIDEND_ICON);
        initIcon(NORMAL_DIVIDEND_ICON);
        initIcon(SMALL_EARNINGS_ICON);
        initIcon(NORMAL_EARNINGS_ICON);
        initIcon(SMALL_EARNINGS_UNCONF_ICON);
        initIcon(NORMAL_EARNINGS_UNCONF_ICON);
        initIcon(SMALL_CONFERENCE_CALL_ICON);
        initIcon(NORMAL_CONFERENCE_CALL_ICON);
        initIcon(CNBC_ICON);

    }

    @Override
    public Color getBriefLegendColor() {
        // The legend reuses the scheme's symbol-up color instead of having a color of its own.
        return tosChartLafColorScheme.getSymbolUpColor();
    }

    @Override
    public Icon getSplitIcon() {
        return NORMAL_SPLIT_ICON;
    }

    @Override
    public Icon getSplitSmallIcon() {
        return SMALL_SPLIT_ICON;
    }

    @Override
    public Icon getDividendIcon() {
        return NORMAL_DIVIDEND_ICON;
    }

    @Override
    public Icon getDividendSmallIcon() {
        return SMALL_DIVIDEND_ICON;
    }

    @Override
    public Icon getEarningsIcon() {
        return NORMAL_EARNINGS_ICON;
    }

    @Override
    public Icon getEarningsSmallIcon() {
        return SMALL_EARNINGS_ICON;
    }

    @Override
    public Icon getEarningsUnconfirmedIcon() {
        return NORMAL_EARNINGS_UNCONF_ICON;
    }

    @Override
    public Icon getEarningsUnconfirmedSmallIcon() {
        return SMALL_EARNINGS_UNCONF_ICON;
    }

    @Override
    public Icon getConferenceCallIcon() {
        return NORMAL_CONFERENCE_CALL_ICON;
    }

    @Override
    public Icon getConferenceCallSmallIcon() {
        return SMALL_CONFERENCE_CALL_ICON;
    }

    @Override
    public Icon getVideoIcon() {
        return CNBC_ICON;
    }

    /**
     * Passes the icon and this instance's look and feel to LAFAwareUtil.updateIfNeeded, then
     * returns the same icon object, so a call can wrap an icon expression inline.
     */
    protected Icon initIcon(final Icon icon) {
        LAFAwareUtil.updateIfNeeded(icon, seahorseLookAndFeel);
        return icon;
    }
}
