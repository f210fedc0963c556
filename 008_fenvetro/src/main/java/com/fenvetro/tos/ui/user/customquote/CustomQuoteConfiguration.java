/*
 * Per-context holder for custom quote formulas. initActualVersions binds a private context key and
 * stores an instance under it, which lookup then returns. save parses a formula string that
 * carries its aggregation period and stores the parts in the context's custom quotes central under
 * the key's index. It then sets COLUMNS_UPDATED.
 */
package com.fenvetro.tos.ui.user.customquote;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesCentral;
import com.dxfeed.event.candle.CandleSession;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CustomQuoteConfiguration {

    public static final PropertyKey<Object> CUSTOM_FORMULA_KEY =
        new AlwaysFirePropertyKey<Object>(false);

    private static final PropertyKey<CustomQuoteConfiguration> KEY = new PropertyKey<>();

    public static final PropertyKey<Object> COLUMNS_UPDATED =
        new AlwaysFirePropertyKey<Object>(false);

    private final ContextDescriptor cd;

    public CustomQuoteConfiguration(@NotNull ContextDescriptor cd) {
        this.cd = Objects.requireNonNull(cd, "cd");
    }

    public static CustomQuoteConfiguration lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public static void save(ContextDescriptor cd, CustomQuoteKey key, String newFormulaAndAp, String newName, int curVer) {
        ThinkScriptRequest parsedFormula = ThinkScriptRequest.parse(newFormulaAndAp);
        CustomQuotesCentral central = CustomQuotesCentral.KEY.getValue(cd);
        central.save(key.getIndex(), newName, parsedFormula.getFormula(),
            parsedFormula.getAggregationPeriod().getPeriod(), parsedFormula.getPriceType(),
            parsedFormula.withExtendedSession() ? CandleSession.DEFAULT: CandleSession.REGULAR, curVer);
        // A new object on each save, so the value always differs from the previous one.
        COLUMNS_UPDATED.setValue(cd, new Object());
    }

    public static void initActualVersions(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, new CustomQuoteConfiguration(cd));
    }

    /**
     * Returns the currently known version of a custom script or 0 if it is not known.
     */
    public int getKnownVersion(int index) {
        // Reads the central from this instance's context on every call rather than keeping a copy.
        CustomQuotesCentral customQuotesCentral = CustomQuotesCentral.KEY.getValue(cd);
        CustomQuote customQuote = customQuotesCentral.get(index);
        return customQuote == null ? 0 : customQuote.getVersion();
    }
}
