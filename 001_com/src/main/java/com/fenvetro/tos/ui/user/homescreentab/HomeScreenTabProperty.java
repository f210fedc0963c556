/*
 * Singleton boolean context-property key; the private constructor allows only KEY.
 */
package com.fenvetro.tos.ui.user.homescreentab;

import com.fenvetro.pcontext.BooleanKey;

public final class HomeScreenTabProperty extends BooleanKey {
    public static final HomeScreenTabProperty KEY = new HomeScreenTabProperty();

    private HomeScreenTabProperty() {}
}
