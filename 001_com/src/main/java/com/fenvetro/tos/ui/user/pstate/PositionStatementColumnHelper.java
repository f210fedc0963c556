/*
 * Static helpers that build the text for the margin and BP effect columns of position header rows.
 * A value is converted and formatted by ExtCommonFormatters, and " (Split Position)" is appended
 * when the row is a split position. The icon variants also check whether intraday futures
 * margining applies to any position under the header, recursing into the active positions of
 * product groupings; when it does, the text is paired with the intraday-margin icon. A separate
 * public check works on a single position through its position marginings.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.mrp.FuturesMarginProfilePriorityResolver;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;
import com.fenvetro.tos.data.mrp.TosMarginLimits;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.MarginingContextProperty;
import com.fenvetro.tos.ui.user.pstate.grouping.ProductPosition;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.SymbolUtil;

public class PositionStatementColumnHelper {
    /**
     * The private constructor prevents instances; all members are static.
     */
    private PositionStatementColumnHelper() {}

    public static String getMarginAsString(ContextDescriptor cd, PositionHeaderEntity phe) {
        return convertAndFormatMarginAndBP(phe.getMargin(cd), cd, phe);
    }

    /**
     * The return type is Object because the result is either an IconWithTextValue or a plain
     * String, and callers must handle both.
     */
    public static Object getMarginAsStringWithIcon(ContextDescriptor cd, PositionHeaderEntity phe) {
        String marginString = convertAndFormatMarginAndBP(phe.getMargin(cd), cd, phe);
        if (isIntradayFuturesMarginingApplied(cd, phe)) {
            return new IconWithTextValue(SeahorseIconsCache.getIcon(IconFontCharacter.INTRADAY_MARGIN), marginString);
        }
        return marginString;
    }

    public static String getBPEffectAsString(ContextDescriptor cd, PositionHeaderEntity phe) {
        return convertAndFormatMarginAndBP(phe.getBPEffect(cd), cd, phe);
    }

    public static Object getBPEffectAsStringWithIcon(ContextDescriptor cd, PositionHeaderEntity phe) {
        String bpEffectString = convertAndFormatMarginAndBP(phe.getBPEffect(cd), cd, phe);
        if (isIntradayFuturesMarginingApplied(cd, phe)) {
            return new IconWithTextValue(SeahorseIconsCache.getIcon(IconFontCharacter.INTRADAY_MARGIN), bpEffectString);
        }
        return bpEffectString;
    }

    /**
     * The %s placeholder receives the already formatted value, so "X" becomes "X (Split
     * Position)".
     */
    private static final String SPLIT_POSITION = LocalizerHook.getString_u(
        "userbase.pstate.PositionStatementColumnHelper.SSplitPosition", "%s (Split Position)");


    private static boolean isIntradayFuturesMarginingApplied(ContextDescriptor cd, PositionHeaderEntity phe) {
        // Total rows never get the icon, and neither do rows whose symbol is non-null and not a
        // futures symbol; a null symbol goes on to the per-position checks.
        if (phe.getType().isTotal() || !isValidSymbol(phe)) {
            return false;
        }
        Account account = phe.getAccount(cd);
        if (account == null) {
            return false;
        }
        GlobalParameters gp = GlobalParametersProperty.getGlobalParameters(cd);
        TosMarginingContext ctx = MarginingContextProperty.getMarginingContext(cd);
        // In this path the margin limits come from the global parameters, while the resolver is
        // built from the margining context.
        TosMarginLimits marginLimits = gp.getMarginLimits();
        FuturesMarginProfilePriorityResolver resolver =
            MarginingHelper.createFuturesMarginProfilePriorityResolver(account, ctx);
        // The resolver, limits and flag are computed once here and shared by every position
        // checked in the loop below.
        boolean tdaml = MarginingHelper.isFuturesMarginingTdaml(account.getIdentity());

        // The loop stops at the first position that qualifies; an empty position list gives false.
        for (Position position : phe.getPositions())
            if (isIntradayFuturesMarginingApplied(position, account, resolver, marginLimits, tdaml)) {
                return true;
            }
        return false;
    }

    private static boolean isValidSymbol(PositionHeaderEntity phe) {
        return phe.getSymbol() == null || SymbolUtil.isFuturesSymbol(phe.getSymbol());
    }

    private static boolean isIntradayFuturesMarginingApplied(Position position, Account account,
        FuturesMarginProfilePriorityResolver resolver, TosMarginLimits marginLimits, boolean tdaml)
    {
        // For a product grouping, only its active positions are checked, recursively, and any one
        // that qualifies is enough.
        if (position instanceof ProductPosition) {
            ProductPosition productPosition = (ProductPosition) position;
            for (Position pos : productPosition.getActivePositions()) {
                if (isIntradayFuturesMarginingApplied(pos, account, resolver, marginLimits, tdaml)) {
                    return true;
                }
            }
            return false;
        } else {
            TosFuturesMarginProfileParameters fmpp = resolver.calculateAllParameters(position.getUnderlyingSymbol());
            // Both the account-level rule for the symbol's profile and the position-level rule
            // must pass, using the shared coerced-strike calculator instance.
            return MarginingHelper.isIntradayFuturesMarginingApplied(account.getSummary(), fmpp, marginLimits, tdaml) &&
                MarginingHelper.isIntradayFuturesMarginingApplied(position, CoercedStrikeCalculatorProvider.INSTANCE);
        }
    }

    /**
     * Only the position margining whose underlying matches the position's own underlying is used,
     * and the first match decides; with no match the result is false.
     */
    public static boolean isIntradayFuturesMarginingApplied(Position position) {
        String underlyingSymbol = position.getUnderlyingSymbol();
        for (PositionMargining pm : position.getPositionMarginings()) {
            if (underlyingSymbol.equals(pm.getUnderlyingSymbol())) {
                return MarginingHelper.isIntradayFuturesMarginingApplied(pm, CoercedStrikeCalculatorProvider.INSTANCE);
            }
        }
        return false;
    }

    private static String convertAndFormatMarginAndBP(double value, ContextDescriptor cd, PositionHeaderEntity phe) {
        // Conversion and base formatting happen first, and the split-position marker is then added
        // to the finished string.
        return formatValue(ExtCommonFormatters.convertAndFormatBP(value, cd, phe), cd, phe);
    }

    private static String formatValue(String value, ContextDescriptor cd, PositionHeaderEntity phe) {
        if (phe.isSplittedPosition(cd))
            return String.format(SPLIT_POSITION, value);
        else
            return value;
    }
}
