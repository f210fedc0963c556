/*
 * Declares a script's profile state: whether it has profiles or a profile error, a second
 * calculation pass from a given index, and access to the profiles.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;

import java.util.Set;

public interface IProfilesState {
  boolean hasProfiles();

  boolean hasProfileError(ScriptPublicApi scriptCoreAccessApi);

  void secondCalculateProfiles(int from, ScriptPublicApi scriptCoreApi);

  Set<? extends IChartProfile> getProfiles();
}
