/*
 * Supplies the color scheme getters for price values: up, down and neutral for steady values, the
 * update variants of those three, and a stale one, each resolving per dark or bright look and
 * feel.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public interface PriceValueSchemeGetters {
    ResourceGetter<ComponentColorScheme> getUpColorSchemeGetter();
    ResourceGetter<ComponentColorScheme> getDownColorSchemeGetter();
    ResourceGetter<ComponentColorScheme> getNeutralColorSchemeGetter();
    ResourceGetter<ComponentColorScheme> getStaleColorSchemeGetter();
    ResourceGetter<ComponentColorScheme> getUpdateUpColorSchemeGetter();
    ResourceGetter<ComponentColorScheme> getUpdateDownColorSchemeGetter();
    ResourceGetter<ComponentColorScheme> getUpdateNeutralColorSchemeGetter();
}
