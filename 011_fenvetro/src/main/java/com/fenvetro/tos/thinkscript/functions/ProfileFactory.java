/*
 * Builds chart profile objects for thinkScript profile functions: plain monkey, monkey with
 * volume, expanded monkey, time, volume and data profiles. Each public method checks its arguments
 * and throws ThinkScriptArgumentException with a localized message on the first bad one. It then
 * wraps the startNewProfile holder and the data access API in a new ChartProfileDivider and
 * constructs the profile. Before returning, it registers the profile with the profiles state of
 * the shared ArrayCreator. Time and volume profiles read the HIGH and LOW symbol plots, and data
 * profiles pass the user's data holder as both bounds; these three share createProfile, while the
 * two monkey methods build their objects directly.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.ArrayCreator;
import com.fenvetro.tos.thinkscript.data.ChartProfile;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.MonkeyProfile;
import com.fenvetro.tos.thinkscript.data.MonkeyProfileExpanded;
import com.fenvetro.tos.thinkscript.data.MonkeyProfileWithVolume;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.SymbolType;
import com.fenvetro.tos.thinkscript.data.profile.ChartProfileDivider;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultDoubleValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterComment;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

import org.jetbrains.annotations.NotNull;

public class ProfileFactory {
    /**
     * Messages are resolved once, at class initialization, from a localization key with an English
     * fallback; the show-style message is a format string whose three positional placeholders are
     * filled in monkeyProfile.
     */
    private static final String VALUE_AREA_PERCENT_MUST_BETWEEN_ZERO_AND_ONE_HUNDRED = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.ProfileFactory.ValueAreaPercentMustBetweenZeroAndOneHundred",
        "The value area percent must be between 0 and 100.");
    private static final String WRONG_VALUE_FOR_VOLUME_PROFILE_SHOW_STYLE = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.ProfileFactory.WrongValueForVolumeProfileShowStyle",
        "Wrong value for \"volumeProfileShowStyle\" parameter. Legal values are \"%1$s\", \"%2$s\" and \"%3$s\"");
    private static final String PLAYGROUND_PERCENT_MUST_BETWEEN_ZERO_AND_ONE_HUNDRED = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.ProfileFactory.PlaygroundPercentMustBetweenZeroAndOneHundred",
        "The playground percent must be between 0 and 100.");
    private static final String VOLUME_PERCENT_VA_MUST_BETWEEN_ZERO_AND_ONE_HUNDRED = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.ProfileFactory.VolumePercentVaMustBetweenZeroAndOneHundred",
        "volumePercentVA must be between 0 and 100.");
    private static final String INITIAL_BALANCE_RANGE_MUST_BE_POSITIVE = LocalizerHook.getString_u(
        "toschart.thinkscript.functions.ProfileFactory.InitialBalanceRangeMustBePositive",
        "Initial balance range must be positive.");

    /**
     * Handed to every profile constructor, and also the owner of the profiles state where each new
     * profile is registered.
     */
    private final ArrayCreator script;

    public ProfileFactory(ArrayCreator script, ExpressionState state) {
        this.script = script;
    }

    /**
     * The annotations define the script-visible parameter names, defaults and renderer types;
     * onExpansion is received as an int but shown as a boolean. Checks run in order: show style,
     * playground percent, volumePercentVA, then initialBalanceRange, and the first failing one
     * throws.
     */
    public ChartProfile monkeyProfile(
        ScriptDataAccessApi sdaa,
        @FunctionParameterName("timeInterval") IDataHolder startNewTimeInterval,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterComment("getSymbol()") SymbolType symbol,
        @FunctionParameterName("pricePerRow") @DefaultThinkScriptConstantValue(family = "PricePerRow", name = "AUTOMATIC") double step,
        @FunctionParameterComment("all chart") @FunctionParameterName("startNewProfile") IDataHolder period,
        @TypeForRenderer(boolean.class) @FunctionParameterName("onExpansion") @DefaultBooleanValue(true) int onExpansionInt,
        @FunctionParameterComment("\"all\"") @FunctionParameterName("numberOfProfiles") @DefaultIntValue(Integer.MAX_VALUE) int numberOfProfiles,
        @FunctionParameterName("the playground percent") @DefaultDoubleValue(70) double playgroundPercent,
        @FunctionParameterName("emphasize first digit") @DefaultBooleanValue(false) boolean emphasize1stDigit,
        @FunctionParameterName("volumeProfileShowStyle") @DefaultThinkScriptConstantValue(family = "MonkeyVolumeShowStyle", name = "NONE") String volumeProfileShowStyle,
        @FunctionParameterName("volumePercentVA") @DefaultDoubleValue(70) double volumePercentVA,
        @FunctionParameterName("show initial balance") @DefaultBooleanValue(true) boolean showInitialBalance,
        @FunctionParameterName("initial balance range") @DefaultIntValue(3) int initialBalanceRange
    ) throws ThinkScriptArgumentException{
        // Turns the int flag into a boolean with InternalFunctions.double2boolean before it drives
        // the profile count and the constructor argument.
        boolean onExpansion = InternalFunctions.double2boolean(onExpansionInt);
        // With onExpansion on, the caller's count is ignored; the default Integer.MAX_VALUE
        // ("all") becomes 1.
        numberOfProfiles = onExpansion ? 1 : numberOfProfiles;
        // An unknown style name gives null here, and the error message lists the ids of NONE, LAST
        // and ALL as the legal choices.
        if (MonkeyVolumeShowStyle.findByName(volumeProfileShowStyle) == null) {
            throw new ThinkScriptArgumentException(
                String.format(WRONG_VALUE_FOR_VOLUME_PROFILE_SHOW_STYLE,
                    MonkeyVolumeShowStyle.NONE.getId(),
                    MonkeyVolumeShowStyle.LAST.getId(),
                    MonkeyVolumeShowStyle.ALL.getId()
                )
            );
        }
        // Both bounds are inclusive, so 0 and 100 pass and 100.5 is rejected; the default is 70.
        if (playgroundPercent < 0 || playgroundPercent > 100) {
            throw new ThinkScriptArgumentException(PLAYGROUND_PERCENT_MUST_BETWEEN_ZERO_AND_ONE_HUNDRED);
        }
        if (volumePercentVA < 0 || volumePercentVA > 100) {
            throw new ThinkScriptArgumentException(VOLUME_PERCENT_VA_MUST_BETWEEN_ZERO_AND_ONE_HUNDRED);
        }
        // Zero is rejected as well as negatives; the default is 3.
        if (initialBalanceRange <= 0) {
            throw new ThinkScriptArgumentException(INITIAL_BALANCE_RANGE_MUST_BE_POSITIVE);
        }
        // A style equal to "NONE" in any letter case picks MonkeyProfile. Any other style that
        // passed the check picks MonkeyProfileWithVolume, which also receives the style string and
        // volumePercentVA. Each branch builds its own divider, and period is passed both inside
        // the divider and on its own.
        ChartProfile chartProfile = "NONE".equalsIgnoreCase(volumeProfileShowStyle) ?
            new MonkeyProfile(startNewTimeInterval, new ChartProfileDivider(period, sdaa), symbol.getSymbol(), step,
                numberOfProfiles, onExpansion, script, period, playgroundPercent, emphasize1stDigit, showInitialBalance, initialBalanceRange) :
            new MonkeyProfileWithVolume(startNewTimeInterval, new ChartProfileDivider(period, sdaa), symbol.getSymbol(), step, numberOfProfiles,
                onExpansion, script, period, playgroundPercent, emphasize1stDigit, showInitialBalance, initialBalanceRange,
                volumeProfileShowStyle, volumePercentVA);
        // The registered instance is the same object returned to the caller.
        script.getProfilesState().registerProfile(chartProfile);
        return chartProfile;
    }

    /**
     * Unlike monkeyProfile, this method does no range checks and has no onExpansion input, so
     * numberOfProfiles reaches the constructor unchanged.
     */
    public ChartProfile monkeyProfileExpanded(
        ScriptDataAccessApi sdaa,
        @FunctionParameterName("timeInterval") IDataHolder startNewTimeInterval,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterComment("getSymbol()") SymbolType symbol,
        @FunctionParameterName("pricePerRow") @DefaultThinkScriptConstantValue(family = "PricePerRow", name = "AUTOMATIC") double step,
        @FunctionParameterComment("all chart") @FunctionParameterName("startNewProfile") IDataHolder period,
        @FunctionParameterComment("\"all\"") @FunctionParameterName("numberOfProfiles") @DefaultIntValue(Integer.MAX_VALUE) int numberOfProfiles,
        @FunctionParameterName("the playground percent") @DefaultDoubleValue(70) double playgroundPercent,
        @FunctionParameterName("emphasize first digit") @DefaultIntValue(0) boolean emphasize1stDigit
    ) {
        ChartProfile result = new MonkeyProfileExpanded(startNewTimeInterval, new ChartProfileDivider(period, sdaa), symbol.getSymbol(), step,
            numberOfProfiles, script, period, playgroundPercent, emphasize1stDigit);
        script.getProfilesState().registerProfile(result);
        return result;
    }

    /**
     * Shared builder for the TIME, VOLUME and DATA kinds. The high and low holders go to
     * ChartProfile unchanged, and a new divider is made from period and sdaa.
     */
    private ChartProfile createProfile(
        @NotNull ProfileType profileType,
        SymbolType symbol,
        double step,
        IDataHolder period,
        int numberOfProfiles,
        int onExpansionInt,
        double valueAreaPercent,
        ScriptDataAccessApi sdaa,
        IDataHolder high,
        IDataHolder low
    ) throws ThinkScriptArgumentException{
        // Same expansion rule as monkeyProfile: a true flag forces exactly one profile.
        boolean onExpansion = InternalFunctions.double2boolean(onExpansionInt);
        numberOfProfiles = onExpansion ? 1 : numberOfProfiles;
        // Inclusive range, so 0 and 100 are accepted and a value such as -1 or 101 throws before
        // anything is constructed or registered.
        if (valueAreaPercent < 0 || valueAreaPercent > 100) {
            throw new ThinkScriptArgumentException(VALUE_AREA_PERCENT_MUST_BETWEEN_ZERO_AND_ONE_HUNDRED);
        }
        ChartProfile result = new ChartProfile(
            profileType,
            new ChartProfileDivider(period, sdaa),
            symbol.getSymbol(),
            step,
            numberOfProfiles,
            onExpansion,
            script,
            period,
            valueAreaPercent,
            high,
            low
        );
        script.getProfilesState().registerProfile(result);
        return result;
    }

    /**
     * Takes the bounds from the symbol's HIGH and LOW plots and delegates with ProfileType.TIME.
     */
    public ChartProfile timeProfile(
        ScriptDataAccessApi sdaa,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterComment("getSymbol()") SymbolType symbol,
        @FunctionParameterName("pricePerRow") @DefaultThinkScriptConstantValue(family = "PricePerRow", name = "AUTOMATIC") double step,
        @FunctionParameterComment("all chart") @FunctionParameterName("startNewProfile") IDataHolder period,
        @TypeForRenderer(boolean.class) @FunctionParameterName("onExpansion") @DefaultBooleanValue(true) int onExpansionInt,
        @FunctionParameterComment("\"all\"") @FunctionParameterName("numberOfProfiles") @DefaultIntValue(Integer.MAX_VALUE) int numberOfProfiles,
        @FunctionParameterName("value area percent") @DefaultDoubleValue(70.0) double valueAreaPercent
    ) throws ThinkScriptArgumentException{
        IDataHolder high = sdaa.getSymbolPlot(FundamentalType.HIGH);
        IDataHolder low = sdaa.getSymbolPlot(FundamentalType.LOW);
        return createProfile(ProfileType.TIME, symbol, step, period, numberOfProfiles, onExpansionInt, valueAreaPercent, sdaa, high, low);
    }

    /**
     * Identical to timeProfile apart from passing ProfileType.VOLUME.
     */
    public ChartProfile volumeProfile(
        ScriptDataAccessApi sdaa,
        @FunctionParameterName("symbol") @DefaultStringValue("\"<currently selected symbol>\"") @FunctionParameterComment("getSymbol()") SymbolType symbol,
        @FunctionParameterName("pricePerRow") @DefaultThinkScriptConstantValue(family = "PricePerRow", name = "AUTOMATIC") double step,
        @FunctionParameterComment("all chart") @FunctionParameterName("startNewProfile") IDataHolder period,
        @TypeForRenderer(boolean.class) @FunctionParameterName("onExpansion") @DefaultBooleanValue(true) int onExpansionInt,
        @FunctionParameterComment("\"all\"") @FunctionParameterName("numberOfProfiles") @DefaultIntValue(Integer.MAX_VALUE) int numberOfProfiles,
        @FunctionParameterName("value area percent") @DefaultDoubleValue(70.0) double valueAreaPercent
    ) throws ThinkScriptArgumentException{
            IDataHolder high = sdaa.getSymbolPlot(FundamentalType.HIGH);
            IDataHolder low = sdaa.getSymbolPlot(FundamentalType.LOW);
        return createProfile(ProfileType.VOLUME, symbol, step, period, numberOfProfiles, onExpansionInt, valueAreaPercent, sdaa, high,
            low);
    }

    /**
     * Takes no symbol parameter; the script's data series is used in place of both price bounds.
     */
    public ChartProfile dataProfile(
        ScriptDataAccessApi sdaa,
        @FunctionParameterName("data") IDataHolder data,
        @FunctionParameterName("pricePerRow") @DefaultThinkScriptConstantValue(family = "PricePerRow", name = "AUTOMATIC") double step,
        @FunctionParameterComment("all chart") @FunctionParameterName("startNewProfile") IDataHolder period,
        @TypeForRenderer(boolean.class) @FunctionParameterName("onExpansion") @DefaultBooleanValue(true) int onExpansionInt,
        @FunctionParameterComment("\"all\"") @FunctionParameterName("numberOfProfiles") @DefaultIntValue(Integer.MAX_VALUE) int numberOfProfiles,
        @FunctionParameterName("value area percent") @DefaultDoubleValue(70.0) double valueAreaPercent
    ) throws ThinkScriptArgumentException{
        // The symbol is built from the same literal text that the other methods show as their
        // symbol default, and data is passed as both high and low.
        return createProfile(ProfileType.DATA, SymbolType.string2Symbol("\"<currently selected symbol>\""),
                step, period, numberOfProfiles, onExpansionInt, valueAreaPercent, sdaa, data, data);
    }
}
