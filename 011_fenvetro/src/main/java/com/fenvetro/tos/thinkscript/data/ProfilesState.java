/*
 * Keeps a script's chart profiles and runs their calculation around a script reset.
 * onCommonCalculateFrom validates the profiles, computes them from a bar, resets the script from
 * the earliest bar any profile returned, and for non-strategies recalculates the script and
 * computes the profiles again. While that reset runs, ignoreReset stops onReset from clearing the
 * profiles.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ProfilesState implements IProfilesState {
    private static final String NUMBER_OF_PROFILES_MUST_BE_POSITIVE = LocalizerHook.getString_u(
        "toschart.thinkscript.data.ProfilesState.NumberOfProfilesMustBePositive",
        "Number of profiles to be displayed must be positive.");
    private static final String OPACITY_MUST_BETWEEN_ZERO_AND_HUNDRED = LocalizerHook.getString_u(
        "toschart.thinkscript.data.ProfilesState.OpacityMustBetweenZeroAndHundred",
        "Opacity must be between 0 and 100.");

    /**
     * A HashSet, so adding an equal profile again adds nothing and iteration order is unspecified.
     */
    final Set<ChartProfile> profiles = new HashSet<>();

    boolean resetProfilesDataHolders = true;
    private boolean ignoreReset;

    @Override
    public Set<? extends IChartProfile> getProfiles() {
        return profiles;
    }

    public void onCommonCalculateFrom(int from, ThinkScriptBase script, boolean isStrategy) {
        if (!hasProfiles() || hasProfileError(script)) {
            return;
        }
        // The returned bar can only move earlier: from 50, profiles returning 40 and 55 give 40,
        // and the reset starts there.
        from = calculateProfiles(from, script);
        resetProfilesDataHolders = false;
        try {
            // Set inside the try so the finally clears it even if the reset throws; while it is
            // set, onReset returns without resetting profiles.
            ignoreReset = true;
            script.resetByPrimarySignal(from);
        } finally {
            ignoreReset = false;
        }
        if (!isStrategy) {
            script.calculateOnlyScript();
            secondCalculateProfiles(from, script);
        }
    }

    @Override
    public boolean hasProfiles() {
        return !profiles.isEmpty();
    }

    @Override
    public void secondCalculateProfiles(int from, ScriptPublicApi script) {
        calculateProfiles(from, script);
        resetProfilesDataHolders = true;
    }

    @Override
    public boolean hasProfileError(ScriptPublicApi script) {
        for (ChartProfile profile : profiles) {
            checkForProfileErrors(profile, script);
            // Errors are checked after each profile, so validation stops at the first profile
            // after which the script has runtime errors, including errors recorded before this
            // call.
            if (script.hasRuntimeErrors()) {
                return true;
            }
        }
        return false;
    }

    int calculateProfiles(int from, ScriptPublicApi script) {
        int result = from;
        for (ChartProfile profile : profiles) {
            try {
                // The data amount is read on each iteration; when from is at or beyond it, no
                // profile is calculated and from is returned.
                for (int i = from; i < script.getScriptDataAccessApi().getDataAmount(); i++) {
                    result = Math.min(profile.calculate(i), result);
                }
            } catch (ThinkScriptArgumentException e) {
                // A failing profile is reported at from and the loop moves on to the other
                // profiles, keeping any minimum already found.
                script.handleRuntimeError(from, e);
            }
        }
        return result;
    }

    public static void checkForProfileErrors(IChartProfile profile, @NotNull ScriptPublicApi script) {
        if (profile.getSize() < 0) {
            script.handleInitError(new ThinkScriptArgumentException(NUMBER_OF_PROFILES_MUST_BE_POSITIVE));
        }
        if (profile.getOpacity() < 0 || profile.getOpacity() > 100) {
            script.handleInitError(new ThinkScriptArgumentException(OPACITY_MUST_BETWEEN_ZERO_AND_HUNDRED));
        }
    }

    public void registerProfile(ChartProfile profile) {
        profiles.add(profile);
    }

    public void onReset(int from) {
        // Profiles are cleared only by a reset from bar 0 or earlier, and never while
        // onCommonCalculateFrom holds ignoreReset.
        if (from > 0 || ignoreReset) {
            return;
        }
        for (ChartProfile profile : profiles) {
            profile.reset();
        }
    }
}
