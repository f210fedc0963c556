/*
 * Static helpers that let table code treat thinkscript-backed columns in one way. There are two
 * kinds. Custom columns report isCustom(), are identified by a custom quote index taken from the
 * undecorated column name, and are subscribed per user, index and version. Predefined ones
 * implement ConfigurableThinkscript and are subscribed by symbol plus formula and aggregation
 * period. getSubscriptionString builds the key for either kind. getPredefinedScriptValue reads a
 * predefined result from the context's script calculator and rounds numeric results to the
 * symbol's price increment.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityColumnDecorator;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteConfiguration;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.toschart.utils.UiUtils;

/**
 * Helper class to use easy with the value columns which are defined in thinkscript
 */
public class ThinkScriptColumnsHelper {

    private ThinkScriptColumnsHelper() {
        // private constructor
    }

    /**
     * @return the current value of the corresponding script for the given symbol, a loading or limit exceeded
     *         message, or {@code NaN} if the symbol is composite or no calculator is available
     */
    public static Comparable<?> getPredefinedScriptValue(ContextDescriptor cd, FullQuote fullQuote,
        String formulaAndAggregationPeriod)
    {
        // The explicit check makes a null context fail here. Otherwise a composite symbol would
        // return before cd is ever used.
        if (cd == null) {
            throw new NullPointerException();
        }
        // The composite check comes before the calculator lookup, so such symbols yield NaN even
        // when a calculator exists.
        if (SymbolValidator.COMPOSITE.verifySymbol(fullQuote.getSymbol()) != null) {
            return Double.NaN;
        }
        ScriptCalculatorCentral scc = ScriptCalculatorCentral.lookup(cd);
        if (scc == null) {
            return Double.NaN;
        }

        // The symbol is normalized the same way as in getSubscriptionString, so both build the
        // same subscription key for a given formula.
        String symbol = ScriptCalculatorAgent.getNormalized(fullQuote.getSymbol());
        String subscription = ThinkScriptRequest.getPredefinedScriptSubscription(symbol, formulaAndAggregationPeriod);
        Comparable<?> value = scc.getValueOrMessage(subscription,
                ScriptCalculatorCentral.CUSTOM_EXPRESSION_SUBSCRIPTION_LIMIT_EXCEEDED,
                ScriptCalculatorCentral.CUSTOM_EXPRESSION_LOADING
        );
        if (value instanceof Double) {
            // Only Double results are rounded to the symbol's price increment. The loading and
            // limit messages pass through unchanged.
            value = UiUtils.roundBy((Double) value, fullQuote.getPriceIncrement());
        }
        return value;
    }

    public static StudiesGroups getPredefinedScripts() {
        return ThinkScriptCompilingHelper.CUSTOM_COLUMNS_STUDY_INSPECTOR;
    }


    /**
     * Returns null when the symbol normalizes to null, when a custom column's context has no
     * configuration, or when the column is neither custom nor ConfigurableThinkscript.
     */
    public static String getSubscriptionString(ContextDescriptor cd, EntityColumn<?> column, String symbol) {
        symbol = ScriptCalculatorAgent.getNormalized(symbol);
        if (symbol == null) {
            return null;
        }
        String subscriptionString;
        // The custom test runs first, so a custom column that also implements
        // ConfigurableThinkscript is subscribed as a custom column.
        if (column.isCustom()) {
            CustomQuoteKey key = getCustomQuoteIndex(column);
            int userId = CurrentUserProperty.KEY.getUserId(cd);
            CustomQuoteConfiguration configuration = CustomQuoteConfiguration.lookup(cd);
            if (configuration == null) {
                return null;
            }
            // Putting the known version into the key means a new version of a custom column yields
            // a different subscription string.
            int version = configuration.getKnownVersion(key.getIndex());
            subscriptionString =
                    ThinkScriptRequest.getCustomColumnSubscription(
                            symbol, userId, key.getIndex(), version
                    );

        } else if (column instanceof ConfigurableThinkscript) {
            subscriptionString =
                    ThinkScriptRequest.getPredefinedScriptSubscription(
                            symbol, ((ConfigurableThinkscript) column).getFormulaAndAggregationPeriod()
                    );

        } else {
            subscriptionString = null;
        }
        return subscriptionString;
    }

    public static boolean isCustom(EntityColumn<?> column) {
        return column.isCustom();
    }

    public static CustomQuoteKey getCustomQuoteIndex(EntityColumn<?> column) {
        // Decorations are removed first, so a decorated column maps to the same index as its plain
        // name.
        String undecoratedName = EntityColumnDecorator.undecorateName(column.getName());
        return CustomQuoteKey.getCustomQuoteIndex(undecoratedName);
    }

    public static boolean isThinkscript(EntityColumn<?> column) {
        // Uses the same split as getSubscriptionString. It is true for exactly the columns that
        // method can build a subscription for, given a valid symbol and an existing configuration.
        return column.isCustom() || column instanceof ConfigurableThinkscript;
    }
}
