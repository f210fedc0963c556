/*
 * A Swing panel that heads one source's ratings row: the provider name above a date line,
 * optionally followed by an info icon that opens a balloon of help text. With help text, the name
 * and date sit in a nested panel that lies horizontally beside the icon; without it, they are
 * stacked directly in this panel. The date line starts as "No data". Callers change it with
 * setDate or put it back with resetDate. The static getters hand out the long HTML help texts used
 * by RatingComponentsProducer's header overrides.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview.stock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.util.HintUtil;

import java.text.Format;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RatingHeaderCell extends CustomPanel {

    /**
     * Foreground colour getters for the name and date labels. Each is built from two ColorKey
     * values.
     */
    private static final ResourceGetter<ComponentColorScheme> PROVIDER_NAME_SCHEME =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_TEXT_AND_VALUES, ColorKey.B_TEXT_AND_VALUES);
    private static final ResourceGetter<ComponentColorScheme> DATE_UPDATED_SCHEME =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_116, ColorKey.B_233);
    /**
     * The whole cell gets font size 11. The nested name/date panel used with a help icon gets the
     * smaller size 8 (PROVIDER_PANEL_SIZE).
     */
    private static final ResourceGetter<LayoutSizeScheme> CELL_LAYOUT_SIZE =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(11f, null)));
    private static final ResourceGetter<LayoutSizeScheme> PROVIDER_PANEL_SIZE =
            new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(8f, null)));
    /**
     * Dates render as MM/dd/yyyy inside UPDATED_S.
     */
    @NonNls
    private static final Format DATE_FORMAT = FastDateFormat.getInstance("MM/dd/yyyy");

    /**
     * NO_DATA is shown before any date arrives or after resetDate. UNKNOWN_DATE is shown when
     * setDate receives null.
     */
    private static final String NO_DATA = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingHeaderCell.NoData", "No data");
    private static final String UPDATED_S = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingHeaderCell.UpdatedS", "Updated: %s");
    private static final String UNKNOWN_DATE = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingHeaderCell.UnknownDate", "Unknown date");
    private static final String MARKET_EDGE_RATING_OVERVIEW = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingHeaderCell.MarketEdgeRatingOverview", "Market Edge Rating Overview");
    /**
     * HTML fragments; the constructor wraps the chosen text in an html element so the balloon
     * renders the list and paragraph markup.
     */
    private static final String EVERY_SECURITY_IN_THE_MARKET = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingHeaderCell.EverySecurityInTheMarket",
            "Every security in the Market Edge universe carries a " +
            "Long, Neutral from Long, Neutral from Avoid or Avoid opinion. Market Edge bases " +
            "each security opinion on seven, non-correlated, technical indicators that carry " +
            "different weightings. These indicators include relative strength, volume, moving " +
            "averages, and momentum studies.<ul><li>A Long is a recommendation to buy.</li>" +
            "<li>An Avoid means the security is out of favor and not likely to rise in price.</li>" +
            "<li>A Neutral means no action is recommended on the security. Neutral ratings are " +
            "listed as either Neutral from Long (a downgrade) or Neutral from Avoid (an upgrade)" +
            "</li>");
    private static final String RESEARCH_TEAM_IS = LocalizerHook.getString_u("userbase.fundamentals.section.overview.RatingHeaderCell.ResearchTeamIs",
            "<p>ResearchTeam\u2122 is a unique third-party research tool that employs a 'wisdom of crowds' approach to investment research. The concept is simple: a combination (a team) of different research providers providing company recommendations perform better than the recommendations of individual research providers alone. Performance measurement is traditionally used to find the \"best\" research provider. Certain providers may have poor performance, but may still add overall value if their strengths are used in combination with another research provider.</p><br/><p>ResearchTeam\u2122 research is a team-based approach to investment research, based on the universe of companies covered by four underlying third-party research providers - CFRA, TheStreet, MarketEdge and Credit Suisse. Rules are applied to the five providers' recommendations to form an overall \"team recommendation\" for each company covered. Following the \"wisdom of crowds\" idea, the theory is that the team recommendation will outperform the individual provider recommendations.</p>");

    /**
     * Not final because addNamePanel assigns it, and each constructor calls addNamePanel exactly
     * once.
     */
    private CustomLabel dateLabel;
    private final String providerName;

    /**
     * Passes an empty header, which sends the constructor into the branch that builds a balloon
     * from the text alone.
     */
    public RatingHeaderCell(String providerName, String helpIconText) {
        this(providerName, "", helpIconText);
    }

    public RatingHeaderCell(String providerName, String helpIconHeader, String helpIconText) {
        this.providerName = providerName;
        // Lays out the name/date panel and the help icon side by side, in the order they are
        // added.
        setLayout(new SeahorseHorizontalLineLayout(.5f));

        CustomPanel providerPanel = UIName.set(new CustomPanel(),
                "RatingHeaderCell.4");

        providerPanel.setLayout(createNameLayout());
        providerPanel.setLayoutSizeSchemeGetter(PROVIDER_PANEL_SIZE);
        addNamePanel(providerPanel, providerName);
        add(providerPanel);

        InfoBalloonTip tip;
        // isNotEmpty treats null and "" alike, so either one yields a balloon without a header.
        if (StringUtils.isNotEmpty(helpIconHeader)) {
            tip = UIName.set(new InfoBalloonTip(helpIconHeader,
                    String.format("<html>%s</html>", helpIconText)),
                    "RatingHeaderCell.3");
        } else {
            tip = UIName.set(new InfoBalloonTip(String.format("<html>%s</html>", helpIconText)),
                    "RatingHeaderCell.5");
        }
        add(HintUtil.createLabelWithBalloon(tip));

        setLayoutSizeSchemeGetter(CELL_LAYOUT_SIZE);
    }

    /**
     * The constructor without a help icon puts the name and date labels straight into this panel,
     * with no nested panel.
     */
    public RatingHeaderCell(String providerName) {
        this.providerName = providerName;
        setLayout(createNameLayout());
        addNamePanel(this, providerName);

        setLayoutSizeSchemeGetter(CELL_LAYOUT_SIZE);
    }

    @NotNull
    private static SeahorseVerticalLineLayout createNameLayout() {
        return new SeahorseVerticalLineLayout(-0.3f);
    }

    /**
     * Must run before resetDate or setDate: it creates dateLabel and then calls resetDate, which
     * needs the label to exist.
     */
    private void addNamePanel(CustomPanel panel, String providerName) {
        CustomLabel providerNameLabel = UIName.set(new CustomLabel(providerName),
                "RatingHeaderCell.1");

        providerNameLabel.setColorSchemeGetter(PROVIDER_NAME_SCHEME);
        providerNameLabel.setFontSettings(FontSettings.DEFAULT_FONT_SETTINGS);

        dateLabel = UIName.set(new CustomLabel(),
                "RatingHeaderCell.2");
        dateLabel.setColorSchemeGetter(DATE_UPDATED_SCHEME);
        dateLabel.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        resetDate();

        panel.add(providerNameLabel);
        panel.add(dateLabel);
    }

    public void resetDate() {
        dateLabel.setText(NO_DATA);
    }

    /**
     * A date comes out as "Updated: MM/dd/yyyy" (the UPDATED_S pattern filled in); null comes out
     * as UNKNOWN_DATE, which differs from the NO_DATA shown by resetDate.
     */
    public void setDate(@Nullable Date date) {
        String dateAsString = date != null ? String.format(UPDATED_S, DATE_FORMAT.format(date)) : UNKNOWN_DATE;
        dateLabel.setText(dateAsString);
    }

    public static String getMarketEdgeTooltipHeader() {
        return MARKET_EDGE_RATING_OVERVIEW;
    }

    public static String getMarketEdgeTooltipText() {
        return EVERY_SECURITY_IN_THE_MARKET;
    }

    public static String getResearchTeamTooltipText() {
        return RESEARCH_TEAM_IS;
    }

    public String getProviderName() {
        return providerName;
    }
}
