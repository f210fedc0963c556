/*
 * Extends the scenario-based margin panel for SPAN so that it can add intraday futures margin
 * footnotes. When an account is present and the underlying is a futures symbol, it resolves the
 * account's futures margin profile parameters. If intraday margining applies, it puts two labels,
 * one with the intraday hours and one with the intraday rate, above the margin disclaimer.
 * Accounts flagged as TDAML futures margining read a separate set of start, end and rate
 * parameters.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfilePriorityResolver;
import com.fenvetro.tos.data.mrp.FuturesMarginHelper;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.util.SymbolUtil;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;

public class SpanMarginPanel extends ScenarioBasedMarginPanel {

    protected SpanMarginPanel(ContextDescriptor cd, ExplainMarginType type, boolean isDetailed) {
        super(cd, type, isDetailed);
    }

    /**
     * Same two-step build as the base create: construct, then init, which calls this class's
     * addFootnoteLabels override.
     */
    public static SpanMarginPanel create(ContextDescriptor parentCD,
        Collection<ExplainMarginEntity> rbmResults, ExplainMarginType type, boolean isDetailed)
    {
        SpanMarginPanel instance = UIName.set(
            new SpanMarginPanel(parentCD, type, isDetailed),
            "SpanMarginPanel.1"
        );
        instance.init(rbmResults);
        return instance;
    }

    /**
     * Positional arguments: %1$s is the formatted start time and %2$s the end time.
     */
    private static final String INTRADAY_MARGIN_HOURS_TITLE_FORMAT = LocalizerHook.getString_u(
        "userbase.margingroups.SpanMarginPanel.IntradayMarginHoursTitleFormat",
        "Intraday Margin Hours: from %1$s to %2$s CST"
    );
    private static final String INTRADAY_MARGIN_RATE_FORMAT = LocalizerHook.getString_u(
        "userbase.margingroups.SpanMarginPanel.IntradayMarginRateFormat",
        "Intraday Margin Rate: %s"
    );

    @Override
    protected void addFootnoteLabels(List<JLabel> footnoteLabels, Account account, TosMarginingContext marginingContext,
        PositionMargining positionMargining, AbstractScenariosTableModel<? extends MarginingResult> model)
    {
        // Without an account no profile can be resolved, so only the base disclaimer is shown.
        if (account == null) {
            return;
        }

        String symbol = positionMargining.getUnderlyingSymbol();
        if (SymbolUtil.isFuturesSymbol(symbol)) {
            FuturesMarginProfilePriorityResolver resolver =
                MarginingHelper.createFuturesMarginProfilePriorityResolver(account, marginingContext);
            TosFuturesMarginProfileParameters fmpp = resolver.calculateAllParameters(symbol);
            TosMarginLimits ml = marginingContext.getMarginLimits();
            // Picks which parameter variant is read for start time, end time and rate below.
            boolean tdaml = MarginingHelper.isFuturesMarginingTdaml(account.getIdentity());
            if (isIntradayFuturesMarginingApplied(account, positionMargining, fmpp, ml, tdaml)) {
                Date startTime = getTime(fmpp, tdaml ? FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME_TDAML :
                    FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME);
                Date endTime = getTime(fmpp, tdaml ? FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME_TDAML :
                    FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME);
                double rate = fmpp.getValue(tdaml ? FuturesMarginProfileParameter.FUTURES_INTRADAY_MARGIN_TDAML :
                    FuturesMarginProfileParameter.FUTURES_INTRADAY_MARGIN);

                CustomLabel intradayMarginHoursLabel = UIName.set(
                    new CustomLabel(createIntradayMarginHoursTitle(startTime, endTime), JLabel.LEFT),
                    "ScenarioBasedMarginPanel.9"
                );
                CustomLabel intradayMarginRateLabel = UIName.set(
                    new CustomLabel(createIntradayMarginRate(rate), JLabel.LEFT),
                    "ScenarioBasedMarginPanel.5"
                );
                // Both labels share one fixed layout size scheme, built once per entity.
                FixedResourceGetter<LayoutSizeScheme> labelSize =
                    new FixedResourceGetter<>(new LayoutSizeSchemeImpl(new FontSizeDimension(null, 1f)));
                intradayMarginHoursLabel.setLayoutSizeSchemeGetter(labelSize);
                intradayMarginRateLabel.setLayoutSizeSchemeGetter(labelSize);

                // Inserted at indices 0 and 1, so the final order is hours, rate, then the
                // disclaimer the base class added.
                footnoteLabels.add(0, intradayMarginHoursLabel);
                footnoteLabels.add(1, intradayMarginRateLabel);
            }
        }
    }

    /**
     * Both conditions must hold. The position's regular and current margin must differ under
     * TosMath.equals, and the helper must report intraday margining for the account summary. If
     * the two margins are equal, the helper is not called.
     */
    private boolean isIntradayFuturesMarginingApplied(Account account, PositionMargining positionMargining,
        TosFuturesMarginProfileParameters fmpp, TosMarginLimits ml, boolean tdaml)
    {
        double regularMargin = positionMargining.getRegularMargin(coercedStrikeCalculator);
        double intradayMargin = positionMargining.getMargin(coercedStrikeCalculator);
        return !TosMath.equals(regularMargin, intradayMargin) &&
            MarginingHelper.isIntradayFuturesMarginingApplied(account.getSummary(), fmpp, ml, tdaml);
    }

    /**
     * Falls back to the parameter's default time when the profile holds no value for it.
     */
    private static Date getTime(TosFuturesMarginProfileParameters fmpp, FuturesMarginProfileParameter parameter) {
        Date timeValue = fmpp.getTimeValue(parameter);
        return timeValue != null ? timeValue : parameter.getDefaultValue().getTime();
    }

    private static String createIntradayMarginHoursTitle(Date startTime, Date endTime) {
        DateFormat dateFormat = FuturesMarginHelper.getTimeFormat();
        return String.format(INTRADAY_MARGIN_HOURS_TITLE_FORMAT, dateFormat.format(startTime), dateFormat.format(endTime));
    }

    /**
     * The rate is a fraction shown as a percentage rounded to one decimal: 0.255 becomes 25.5%.
     * NaN is shown as "NaN" with no percent sign.
     */
    private static String createIntradayMarginRate(double rate) {
        String roundedRate = Double.isNaN(rate) ? String.valueOf(Double.NaN) :
            TosMath.round(rate * 100, 1) + "%";
        return String.format(INTRADAY_MARGIN_RATE_FORMAT, roundedRate);
    }
}
