/*
 * Holds shared placeholder texts: markers for an empty value and an empty list, an off state and a
 * loading notice. Each is resolved once through LocalizerHook.getString_u when the class
 * initializes.
 */
package com.fenvetro.tos.ui.user.util.text;

import com.fenvetro.tos.localizer.LocalizerHook;

public class Constants {
    private Constants() {
    }

    public static final String EMPTY = LocalizerHook.getString_u("clientbase.util.Constants.Empty", "<empty>");
    public static final String EMPTY_LIST =
            LocalizerHook.getString_u("clientbase.util.Constants.EmptyList", "<empty_list>");
    public static final String OFF = LocalizerHook.getString_u("clientbase.util.Constants.Off", "Off");
    public static final String LOADING = LocalizerHook.getString_u("clientbase.util.Constants.Loading", "Loading...");
}
